/*
 * Gson request body carrying a single boolean, serialized under the key "delete".
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Delete {

    @Expose
    @SerializedName("delete")
    boolean delete;

    public Delete(boolean delete) {
        this.delete = delete;
    }
}
