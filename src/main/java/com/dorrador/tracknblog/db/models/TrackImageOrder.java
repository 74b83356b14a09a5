/*
 * Stores a pending reorder as the photo's id, its track's id and the target position pos, under a
 * generated row id.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A new position of an online photo, kept until the server has it.
 */
@DatabaseTable
public class TrackImageOrder {

    /**
     * imageID is not a key, so moving one photo twice leaves two rows unless the caller removes
     * the first.
     */
    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    String trackID;
    @DatabaseField
    Long imageID;
    @DatabaseField
    int pos;

    public void setTrackID(String trackID) {
        this.trackID = trackID;
    }

    public Long getImageID() {
        return imageID;
    }

    public void setImageID(Long imageID) {
        this.imageID = imageID;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
