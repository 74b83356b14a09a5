package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one point of an XCPath.
 */
public class Loc {
    @SerializedName("lat")
    @Expose
    double lat;
    @SerializedName("lon")
    @Expose
    double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
