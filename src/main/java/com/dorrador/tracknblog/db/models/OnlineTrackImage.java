package com.dorrador.tracknblog.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo of a training as the server holds it. The server id is the key.
 */
@DatabaseTable
public class OnlineTrackImage extends TrackImage {

    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    Long imageID;
    @DatabaseField
    @Expose
    @SerializedName("thumbnail")
    String thumbnail;

    public Long getImageID() {
        return imageID;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
