/*
 * Registers a new account and, given a token, stores it before fetching the profile, then saves
 * the user's ID and record locally; null from either call gives a null result.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class RegisterRequest extends ServerRequest<User> {

    UserRegister userRegister;

    public RegisterRequest(UserRegister userRegister) {
        this.userRegister = userRegister;
    }

    @Override
    public User execute() {
        Token res = ApiRequest.getService().register(userRegister);
        if(res != null) {
            res.saveInPref();
            User user = ApiRequest.getService().getMyProfile();
            if(user != null) {
                User.saveUserID(user.getUserId());
                UserRepo.getInstance().save(user);
                return user;
            }
        }
        return null;
    }
}
