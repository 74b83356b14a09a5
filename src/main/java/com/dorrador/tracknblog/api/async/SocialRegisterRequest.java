/*
 * Signs a user in through a social provider. execute posts the registration to the token endpoint
 * picked by backend, stores the returned token, then fetches the profile and saves the user id and
 * user record locally, returning the user or null.
 */
package com.dorrador.tracknblog.api.async;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;

public class SocialRegisterRequest extends ServerRequest<User>{
	String backend;
	SocialUserRegister userRegister;

	public SocialRegisterRequest(SocialUserRegister userRegister,
			String backend) {
		this.userRegister = userRegister;
		this.backend = backend;
	}

	@Override
	public User execute() {
		Token token = null;
		// Only "facebook", "google-plus" and "twitter" are handled; any other backend leaves token
		// null, so execute returns null without calling the server.
		switch (backend) {
		case "facebook":
			token = ApiRequest.getService().postFacebookToken(userRegister);
			break;
		case "google-plus":
			token = ApiRequest.getService().postGoogleToken(userRegister);
			break;
		case "twitter":
			token = ApiRequest.getService().postTwitterToken(userRegister);
			break;
		}
		if (token != null){
			token.saveInPref();
			User user = ApiRequest.getService().getMyProfile();
			if (user!=null) {
				User.saveUserID(user.getUserId());
				UserRepo.getInstance().save(user);
				return user;
			}
		}
		return null;
	}
	
	public String getBackend() {
		return backend;
	}
}
