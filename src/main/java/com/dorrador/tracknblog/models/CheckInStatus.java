/*
 * Holds the check-in status string decoded from the "checkin_status" JSON field and classifies it
 * by prefix: a time-range or missing-point error, or a distance error whose text carries the
 * remaining distance.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckInStatus {

    public static final String NOT_IN_TIMERANGE = "not_in_timerange";
    public static final String POINT_NOT_FOUND = "point_not_found";
    public static final String CHECKED_IN = "checked_in";
    public static final String STATUS_NOT_CHECKED_IN = "not_checked_in";
    public static final String TOO_FAR = "too_far:";
    public static final String IN_PROGRESS = "in_progress";

    private final static int MIN_DISTANCE = 3000;

    @SerializedName("checkin_status")
    @Expose
    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Matches by prefix, so status must be non-null, set by deserialization or setStatus, before
     * any of these checks run.
     */
    public boolean isCheckInError() {
        return status.startsWith(NOT_IN_TIMERANGE) || status.startsWith(POINT_NOT_FOUND);
    }

    public boolean isDistanceError() {
        return status.startsWith(TOO_FAR);
    }

    /**
     * Strips the too-far prefix and reads the rest as meters, returning kilometers: "too_far:2500"
     * gives 2.5, and text that does not parse gives 0.0.
     */
    public double getNeedDistance() {
        String str = status.replace(TOO_FAR, "");
        double meters = 0.0;
        try {
            meters = Double.valueOf(Double.valueOf(str));
        }
        catch (NumberFormatException e) {
            // an unparsable distance counts as zero
        }
        return meters / 1000.0;
    }
}
