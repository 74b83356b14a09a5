/*
 * Gson model of a participant's race record: check-in and confirmation status, an ID, the linked
 * mobile tracker and leaderboard data.
 */
package com.dorrador.tracknblog.api.models;

import com.dorrador.tracknblog.models.LeaderBoard;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Paraglider {

    @Expose
    @SerializedName("checkin_status")
    String checkInStatus;

    /**
     * Read from the JSON key "c".
     */
    @Expose
    @SerializedName("c")
    String paragliderID;

    @Expose
    @SerializedName("mobile_app")
    MobileTracker tracker;

    @Expose
    @SerializedName("confirmation_status")
    String confirmationStatus;

    @Expose
    @SerializedName("leaderbord_data")
    LeaderBoard leaderBoard;

    public class MobileTracker {

        @Expose
        @SerializedName("id")
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Unwraps the nested mobile_app object and returns its id, or null when the response had no
     * tracker.
     */
    public String getTracker() {
        if (tracker == null)
            return null;
        else
            return tracker.getId();
    }

    public String getCheckInStatus() {
        return checkInStatus;
    }

    public String getParagliderID() {
        return paragliderID;
    }

    /**
     * True only for the exact, case-sensitive value "confirmed".
     */
    public boolean isConfirmed() {
        return confirmationStatus.equals("confirmed");
    }

    public LeaderBoard getLeaderBoard() {
        return leaderBoard;
    }
}
