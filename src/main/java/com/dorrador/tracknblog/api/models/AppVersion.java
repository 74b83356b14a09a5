/*
 * Gson model holding a version string; getVersion parses it as an Integer and returns null when it
 * is missing or not numeric.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @Expose
    @SerializedName("version")
    String version;

    public Integer getVersion() {
        try {
            return Integer.valueOf(version);
        } catch (NumberFormatException exc) {
            return null;
        }
    }

}
