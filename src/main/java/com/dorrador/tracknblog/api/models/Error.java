/*
 * Gson model for an error response, exposing the server's "msg" text.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Error {

    @Expose
    @SerializedName("msg")
    String msg;

    public String getMsg() {
        return msg;
    }
}
