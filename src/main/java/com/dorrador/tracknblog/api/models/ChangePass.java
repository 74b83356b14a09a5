package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /user/change_password: the account's email, its current password and the new one.
 */
public class ChangePass {

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("current_password")
    public String currPass;

    @Expose
    @SerializedName("password")
    public String pass;
}
