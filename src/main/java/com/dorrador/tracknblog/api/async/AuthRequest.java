/*
 * Logs in by posting credentials for a token, saving it via saveInPref before fetching the user's
 * own profile, then storing that user's ID and record locally. Null from either call gives a null
 * result; exceptions propagate to the executor.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class AuthRequest extends ServerRequest<User> {

    Credentials credentials;

    public AuthRequest(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public User execute() {
        Token res = ApiRequest.getService().postCredentials(credentials);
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
