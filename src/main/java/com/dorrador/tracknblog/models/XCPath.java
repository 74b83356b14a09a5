/*
 * Holds a path decoded from JSON as an array of points plus a circle read from "circuit_gap", and
 * converts the points for map use.
 */
package com.dorrador.tracknblog.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class XCPath {
    @SerializedName("points")
    @Expose
    Loc[] points;

    @SerializedName("circuit_gap")
    @Expose
    XCCircle xcCircle;

    public XCCircle getXcCircle() {
        return xcCircle;
    }

    public void setXcCircle(XCCircle xcCircle) {
        this.xcCircle = xcCircle;
    }

    public Loc[] getPoints() {
        return points;
    }
    public void setPoints(Loc[] points) {
        this.points = points;
    }

    /**
     * Converts the points into LatLng values in array order. It returns a new list on each call,
     * and an empty list when points is null.
     */
    public List<LatLng> getConvertedPoints() {
        List<LatLng> latLngList = new ArrayList<>();
        if (points != null) {
            for (Loc point : points) {
                latLngList.add(new LatLng(point.getLat(), point.getLon()));
            }
        }
        return latLngList;
    }
}
