/*
 * Requests a password reset by sending a UserRegister with only the email set; the result is
 * always null.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.UserRegister;

public class PassResetRequest extends ServerRequest<Void> {

    String email;

    public PassResetRequest(String email) {
        this.email = email;
    }

    @Override
    public Void execute() {
        UserRegister userRegister = new UserRegister();
        userRegister.setEmail(email);
        ApiRequest.getService().resetPassword(userRegister);
        return null;
    }
}
