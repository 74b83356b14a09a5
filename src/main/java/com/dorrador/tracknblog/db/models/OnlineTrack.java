/*
 * Track whose primary key is the training id taken from the JSON "id", reached through the
 * overridden getter and setter.
 */
package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * OnlineTrack
 */
public class OnlineTrack extends Track {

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
