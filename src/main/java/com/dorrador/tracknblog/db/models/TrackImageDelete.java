/*
 * Records a pending photo deletion as the image's server id and its track's id, under a generated
 * row id; toString prints all three fields.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An online photo deleted on the device whose deletion is not sent yet.
 */
@DatabaseTable
public class TrackImageDelete {

    /**
     * imageID is not a key, so queuing the same photo twice stores two rows.
     */
    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    String trackID;
    @DatabaseField
    Long imageID;

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public Long getImageID() {
        return imageID;
    }

    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    @Override
    public String toString() {
        return "TrackImageDelete{" +
                "id=" + id +
                ", trackID='" + trackID + '\'' +
                ", imageID=" + imageID +
                '}';
    }
}
