package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A photo taken or picked on the device and not uploaded yet. It belongs to its track by trackID.
 */
@DatabaseTable
public class OfflineImage extends TrackImage {

    @DatabaseField(generatedId = true)
    Long id;

    public Long getId() {
        return id;
    }
}
