/*
 * Gson request body with a nullable fitness flag; the offline sync sends it with false when
 * sharing to Facebook.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookFitness {

    @Expose
    @SerializedName("fitness")
    Boolean fitness;

    public FacebookFitness(Boolean fitness) {
        this.fitness = fitness;
    }

}
