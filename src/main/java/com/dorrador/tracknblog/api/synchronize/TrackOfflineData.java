package com.dorrador.tracknblog.api.synchronize;

import com.dorrador.tracknblog.db.models.Track;

/**
 * Queue item that uploads one offline track: its data, images and pending image edits.
 */
public class TrackOfflineData extends OfflineData {
    Track track;

    public TrackOfflineData(Track track, boolean deleteAfter, boolean showNotifications) {
        super(deleteAfter, showNotifications);
        this.track = track;
    }
}
