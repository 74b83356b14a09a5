/*
 * ORMLite table and Gson model of one race within a contest. It turns the type code into a display
 * label and gives a start time that falls back to the window opening. equals compares every stored
 * field, while hashCode is a constant.
 */
package com.dorrador.tracknblog.db.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Race
 */
@DatabaseTable
public class Race {

    /**
     * The three type codes getTypeText recognises. Matching is exact and case-sensitive.
     */
    public static final String RACETOGOAL = "racetogoal";
    public static final String OPENDISTANCE = "opendistance";
    public static final String SPEEDRUN = "speedrun";
    private static final String TXT_RACETOGOAL = "Race to goal";
    private static final String TXT_OPENDISTANCE = "Open distance";
    private static final String TXT_SPEEDRUN = "Speed run";

    @DatabaseField
    @Expose
    @SerializedName("type")
    String type;
    @DatabaseField
    @Expose
    @SerializedName("title")
    String title;
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long raceId;
    /**
     * Not read from JSON. It is set through setContestId to tie the race to its contest.
     */
    @DatabaseField
    Long contestId;
    @DatabaseField
    @Expose
    @SerializedName("optdistance")
    double optdistance;
    @DatabaseField
    @Expose
    @SerializedName("window_open")
    String windowOpen;
    @DatabaseField
    @Expose
    @SerializedName("start_time")
    String startTime;
    @DatabaseField
    @Expose
    @SerializedName("window_close")
    String windowClose;
    @DatabaseField
    @Expose
    @SerializedName("deadline")
    String deadline;

    public String getTypeText() {
        // type must be set before this is called, because equals is called on it. A code other
        // than the three above gives an empty string.
        if (type.equals(RACETOGOAL)) {
            return TXT_RACETOGOAL;
        } else if (type.equals(OPENDISTANCE)) {
            return TXT_OPENDISTANCE;
        } else if (type.equals(SPEEDRUN)) {
            return TXT_SPEEDRUN;
        } else {
            return "";
        }
    }

    /**
     * Returns the title unchanged.
     */
    public String getRaceText() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getContestId() {
        return contestId;
    }

    public void setContestId(Long contestId) {
        this.contestId = contestId;
    }

    public double getOptdistance() {
        return optdistance;
    }

    public void setOptdistance(double optdistance) {
        this.optdistance = optdistance;
    }

    public String getStartTime() {
        // When startTime is null or empty, the window opening time is returned instead.
        if (TextUtils.isEmpty(startTime)) {
            return windowOpen;
        } else {
            return startTime;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used, so an instance of a subclass is never equal to a plain Race.
        if (o == null || getClass() != o.getClass()) return false;

        Race race = (Race) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(race.optdistance, optdistance) != 0) return false;
        if (contestId != null ? !contestId.equals(race.contestId) : race.contestId != null) return false;
        if (deadline != null ? !deadline.equals(race.deadline) : race.deadline != null) return false;
        if (raceId != null ? !raceId.equals(race.raceId) : race.raceId != null) return false;
        if (startTime != null ? !startTime.equals(race.startTime) : race.startTime != null) return false;
        if (title != null ? !title.equals(race.title) : race.title != null) return false;
        if (type != null ? !type.equals(race.type) : race.type != null) return false;
        if (windowClose != null ? !windowClose.equals(race.windowClose) : race.windowClose != null) return false;
        return windowOpen != null ? windowOpen.equals(race.windowOpen) : race.windowOpen == null;
    }

    public String getWindowClose() {
        return windowClose;
    }

    public String getWindowOpen() {
        return windowOpen;
    }

    public String getDeadline() {
        return deadline;
    }

    @Override
    public int hashCode() {
        // Every Race hashes to 0. That stays consistent with equals whatever the field values are,
        // but all races share one bucket in hash-based collections.
        return 0;
    }
}
