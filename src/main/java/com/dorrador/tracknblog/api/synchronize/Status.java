package com.dorrador.tracknblog.api.synchronize;

/**
 * State of the sync worker and of each queued item.
 */
public enum Status {
    WAITING,
    IN_PROGRESS,
    SUCCESS,
    FAILED
}
