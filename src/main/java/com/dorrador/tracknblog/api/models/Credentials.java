/*
 * Holds one sign-in attempt's details, set once in the constructor, which Gson writes as the JSON
 * fields email and password.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Email and password posted to /user/auth.
 */
public class Credentials {

    @Expose
    @SerializedName("email")
    String email;

    @Expose
    @SerializedName("password")
    String password;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
