/*
 * Holds a circle decoded from JSON: a radius and a center given as latitude and longitude, with
 * setters for building one in code. XCPath carries it as its "circuit_gap" field.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class XCCircle {
    @SerializedName("radius")
    @Expose
    double radius;
    @SerializedName("lat")
    @Expose
    double centerLat;
    @SerializedName("lon")
    @Expose
    double centerLon;

    public double getRadius() {
        return radius;
    }

    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLon() {
        return centerLon;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setCenterLat(double centerLat) {
        this.centerLat = centerLat;
    }

    public void setCenterLon(double centerLon) {
        this.centerLon = centerLon;
    }
}
