package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A training deleted on the device whose deletion the server has not confirmed yet.
 */
@DatabaseTable
public class TrackDelete {

    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    String trackID;
    /**
     * Server id, when the training was known online; otherwise it is looked up by trackID.
     */
    @DatabaseField
    Long trainingID;

    public String getTrackID() {
        return trackID;
    }

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public Long getTrainingID() {
        return trainingID;
    }

    public void setTrainingID(Long trainingID) {
        this.trainingID = trainingID;
    }
}
