package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth 1 token and its secret, as Twitter hands them out.
 */
public class OAuthToken {

    @Expose
    @SerializedName("token")
    String token;

    @Expose
    @SerializedName("secret")
    String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
