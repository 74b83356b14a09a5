package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to connecting a social account (Facebook, Twitter or Google+) to the profile.
 */
public class FacebookRequestResult {

    @Expose
    @SerializedName("success")
    boolean success;

    public boolean isSuccess() {
        return success;
    }
}
