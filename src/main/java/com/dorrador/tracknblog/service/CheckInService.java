package com.dorrador.tracknblog.service;

/**
 * Tracker run during a contest check-in. It sends the points through the live-tracking sender
 * like any tracker and reports each sent chunk to the PointSenderListener, so the check-in screen
 * knows when to ask the server for its status. Chunks go out every few seconds instead of every
 * 30, because the check-in gives up after two minutes.
 */
public class CheckInService extends BaseLocationService {
    private static final int CHECK_IN_SEND_INTERVAL = 5; // seconds

    @Override
    protected int getSendInterval() {
        return CHECK_IN_SEND_INTERVAL;
    }
}
