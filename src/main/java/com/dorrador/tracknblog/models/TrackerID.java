/*
 * Wraps a tracker id so Gson serializes it as a JSON object with a single "tracker_id" field.
 */
package com.dorrador.tracknblog.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TrackerID {
    @SerializedName("tracker_id")
    @Expose
    String trackerID;

    public TrackerID(String trackerID) {
        this.trackerID = trackerID;
    }
}
