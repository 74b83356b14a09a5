/*
 * Turns one leaderboard entry, decoded from JSON as distance, goal flag, status code and time,
 * into a display line. Status codes map to readable labels through a static table filled once at
 * class load. getStatusText picks a goal line or a progress line from the goal flag.
 */
package com.dorrador.tracknblog.models;

import com.dorrador.tracknblog.utils.DateFormat;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LeaderBoard {

    public static final String ON_GROUND = "on_ground";
    public static final String LANDED = "landed";
    public static final String REPORTED_BACK = "reported_back";
    public static final String PICKED_UP = "picked_up";
    public static final String RETURNED = "returned";
    public static final String ON_START = "on_start";
    public static final String ABSENT = "absent";
    public static final String GOAL = "goal";
    public static final String DID_NOT_FLY = "did_not_fly";
    public static final String FLY = "fly";

    /**
     * Shared by every instance and keyed by the status constants above; getStatusText looks labels
     * up here.
     */
    static Map<String, String> values = new HashMap<>();
    static {
        values.put(ON_GROUND, "On the ground");
        values.put(FLY, "Fly");
        values.put(LANDED, "Landed");
        values.put(REPORTED_BACK, "Reported back");
        values.put(PICKED_UP, "Picked up");
        values.put(RETURNED, "Returned");
        values.put(ON_START, "On start");
        values.put(ABSENT, "Absent");
        values.put(GOAL, "GOAL");
        values.put(DID_NOT_FLY, "Did not fly");
    }

    @SerializedName("distance")
    @Expose
    int distance;

    @SerializedName("goal")
    @Expose
    boolean goal;

    @SerializedName("status")
    @Expose
    String status;

    @SerializedName("time")
    @Expose
    int time;

    /**
     * With goal set, the text starts with "GOAL " and the time formatted by DateFormat.getTimeDiff
     * from time times 1000, then adds the label in parentheses unless status is itself "goal".
     * Otherwise it is the label, followed by the distance only when it passes 5 km: a landed entry
     * with distance 7500 gives "Landed, 7.50 km done", while 5000 adds nothing. A null status
     * yields an empty string.
     */
    public String getStatusText() {
        String text = "";
        if (status == null) {
            return text;
        }
        StringBuilder textBuilder = new StringBuilder();
        if (goal) {
            textBuilder.append("GOAL");
            textBuilder.append(" ");
            textBuilder.append(DateFormat.getTimeDiff(time * 1000));

            if (status.equals(GOAL)) {
                return textBuilder.toString();
            }
            textBuilder.append(" (");
            textBuilder.append(values.get(status));
            textBuilder.append(")");
        }
        else {
            textBuilder.append(values.get(status));
            if (distance > 0) {
                double kmDist = distance / 1000.0;
                if (kmDist > 5.0) {
                    String num = String.format("%.2f", kmDist);
                    textBuilder.append(", ");
                    textBuilder.append(num);
                    textBuilder.append(" km done");
                }
            }
        }
        text = textBuilder.toString();
        return text;
    }

    public String getStatus() {
        return status;
    }
}
