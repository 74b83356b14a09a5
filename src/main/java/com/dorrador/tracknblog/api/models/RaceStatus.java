/*
 * Wraps a race status code received under "status" and maps it to a display label through a static
 * table that is filled once, when the class loads.
 */
package com.dorrador.tracknblog.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RaceStatus {

    /**
     * Wire values of the status field; each one is also a key in the label table below.
     */
    public static final String ON_GROUND = "on_ground";

    public static final String FLY = "fly";
    public static final String LANDED = "landed";
    public static final String REPORTED_BACK = "reported_back";

    public static final String PICKED_UP = "picked_up";
    public static final String RETURNED = "returned";


    @Expose
    @SerializedName("status")
    String status;

    static Map<String, String> values = new HashMap<String, String>();

    static {
        values.put(ON_GROUND, "On the ground");
        values.put(FLY, "Fly");
        values.put(LANDED, "Landed");
        values.put(REPORTED_BACK, "Reported back");
        values.put(PICKED_UP, "Picked up");
        values.put(RETURNED, "Returned");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Looks the code up in the label table, so "fly" gives "Fly"; an unknown or null code yields
     * null.
     */
    public String getStatusMessage() {
        return values.get(status);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RaceStatus that = (RaceStatus) o;

        // Equality and the hash depend only on the status code, and two null codes count as equal.
        if (status != null ? !status.equals(that.status) : that.status != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return status != null ? status.hashCode() : 0;
    }
}
