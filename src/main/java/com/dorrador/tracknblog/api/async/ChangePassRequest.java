/*
 * Sends a password change and, when a token comes back, stores it via saveInPref; the token, which
 * may be null, is returned.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.api.models.Token;

public class ChangePassRequest extends ServerRequest<Token> {

    ChangePass changePass;

    public ChangePassRequest(ChangePass changePass) {
        this.changePass = changePass;
    }

    @Override
    public Token execute() {
        Token res = ApiRequest.getService().changePass(changePass);
        if(res != null)
            res.saveInPref();
        return res;
    }
}
