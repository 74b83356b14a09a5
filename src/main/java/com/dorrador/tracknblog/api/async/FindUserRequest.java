/*
 * Reports whether an account already exists, checking the email first when one is given and
 * otherwise, or when that finds nothing, the backend and ID pair. The callback and backend are
 * only carried for the listener to read back.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.ui.fragments.login.SocialLoginFragment;

public class FindUserRequest extends ServerRequest<Boolean> {

    SocialLoginFragment.SocialCallback callback;
    String backend, id, email;

    public FindUserRequest(String backend, String id, String email, SocialLoginFragment.SocialCallback callback) {
        this.backend = backend;
        this.id = id;
        this.email = email;
        this.callback = callback;
    }

    @Override
    public Boolean execute() {
        // A non-zero email match short-circuits, so the second lookup runs only when it is needed.
        if(email != null && ApiRequest.getService().findUser(email).getCount() != 0) return true;
        return ApiRequest.getService().findUser(backend, id).getCount() != 0;
    }

    public SocialLoginFragment.SocialCallback getCallback() {
        return callback;
    }

    public String getBackend() {
        return backend;
    }
}
