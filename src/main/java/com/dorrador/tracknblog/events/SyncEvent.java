package com.dorrador.tracknblog.events;

import com.dorrador.tracknblog.db.models.Track;

/**
 * Asks OfflineSyncExecutor to sync one track, or every offline track when track is null.
 * deleteAfter also sends the track data and drops the local copy once all is synced;
 * showNotifications shows a progress notification while photos upload.
 */
public class SyncEvent {

    public final Track track;
    public final boolean deleteAfter;
    public final boolean showNotifications;

    public SyncEvent(Track track, boolean deleteAfter, boolean showNotifications) {
        this.track = track;
        this.deleteAfter = deleteAfter;
        this.showNotifications = showNotifications;
    }

    /**
     * With the upload notification shown.
     */
    public SyncEvent(Track track, boolean deleteAfter) {
        this(track, deleteAfter, true);
    }
}
