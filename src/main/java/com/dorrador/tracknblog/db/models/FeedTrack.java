/*
 * Track kept in its own table for the feed. It adds the posting user and an id, taken from the
 * JSON "id", that serves as both the primary key and the FeedAction training id.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * FeedTrack
 */
@DatabaseTable
public class FeedTrack extends Track implements FeedAction {
    @Expose
    @SerializedName("user")
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * The JSON "id" lands here, and the overridden getter and setter below use this field.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long trainingID;

    @Override
    public Long getTrainingID() {
        return trainingID;
    }

    @Override
    public void setTrainingID(Long trainingID) {
        this.trainingID = trainingID;
    }
}
