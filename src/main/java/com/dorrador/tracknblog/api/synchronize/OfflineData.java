package com.dorrador.tracknblog.api.synchronize;

/**
 * One item of OfflineSyncExecutor's queue. A new item is WAITING until the worker takes it.
 */
public abstract class OfflineData {
    /**
     * For a track: send its data and delete the local copy once everything is synced.
     */
    boolean deleteAfter;
    /**
     * Show a progress notification while images upload.
     */
    boolean showNotifications;
    Status status = Status.WAITING;

    public OfflineData(boolean deleteAfter, boolean showNotifications) {
        this.deleteAfter = deleteAfter;
        this.showNotifications = showNotifications;
    }
}
