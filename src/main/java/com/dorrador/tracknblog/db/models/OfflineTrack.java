package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A training recorded on the device, or a local copy of an online one holding edits that are not
 * synced yet. Only the Track fields go to the server.
 */
@DatabaseTable
public class OfflineTrack extends Track {

    /**
     * The tracker sets it to the start time in milliseconds. A copy made by
     * TrainingRepo.createOffline leaves it null and gets a generated one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    Long trainingID;
    /**
     * Server id of the training once known.
     */
    @DatabaseField
    Long onlineTrainingID;
    /**
     * False for the hidden copies of online trainings, which track lists leave out.
     */
    @DatabaseField
    boolean visible = true;
    /**
     * Share on Facebook or Twitter once the training is synced.
     */
    @DatabaseField
    boolean facebook;
    @DatabaseField
    boolean twitter;

    @Override
    public Long getTrainingID() {
        return trainingID;
    }

    @Override
    public void setTrainingID(Long trainingID) {
        this.trainingID = trainingID;
    }

    public Long getOnlineTrainingID() {
        return onlineTrainingID;
    }

    public void setOnlineTrainingID(Long onlineTrainingID) {
        this.onlineTrainingID = onlineTrainingID;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isTwitter() {
        return twitter;
    }

    public void setTwitter(boolean twitter) {
        this.twitter = twitter;
    }

    /**
     * Puts the local edits held here onto another copy of the same training: the story, when one
     * was written, and the image list, in which TrainingRepo.getOffline merged the pending uploads,
     * deletions and reorders.
     */
    public void copyTo(Track track) {
        if (description != null)
            track.setDescription(description);
        track.setAllImages(getAllImages());
    }
}
