package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.db.models.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a social sign-in (/user/auth/facebook, /twitter, /google-plus): the network's access
 * token, the token secret for Twitter, and for a first sign-in the profile of the new account. An
 * existing account signs in with the token alone, so secret and user may be null.
 */
public class SocialUserRegister {

    @Expose
    @SerializedName("token")
    String token;

    @Expose
    @SerializedName("secret")
    String secret;

    @Expose
    @SerializedName("user")
    User user;

    public SocialUserRegister(String token, String secret, User user) {
        this.token = token;
        this.secret = secret;
        this.user = user;
    }

    public SocialUserRegister(String token, User user) {
        this(token, null, user);
    }

    public User getUser() {
        return user;
    }
}
