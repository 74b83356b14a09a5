package com.dorrador.tracknblog.api.synchronize;

/**
 * Queue item that retries every stored training deletion.
 */
public class TrackDeleteData extends OfflineData {

    public TrackDeleteData(boolean deleteAfter, boolean showNotifications) {
        super(deleteAfter, showNotifications);
    }
}
