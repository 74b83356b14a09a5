/*
 * Starts the stand-ins for the app's two servers, once per JVM: the REST API server (ApiStandIn,
 * 127.0.0.1:8080, RunConfiguration.apiUrl) and the live-tracking server (TrackingStandIn,
 * 127.0.0.1:10001), the tracks of the second becoming trainings on the first. Tests call
 * startOnce(); main() runs both until the process is stopped.
 */
package com.dorrador.tracknblog.server;

import java.io.IOException;

public final class StandInServers {

    private static ApiStandIn api;
    private static TrackingStandIn tracking;

    private StandInServers() {
    }

    public static synchronized void startOnce() {
        if (api != null) {
            return;
        }
        try {
            tracking = new TrackingStandIn().start(TrackingStandIn.PORT);
            api = new ApiStandIn().start(ApiStandIn.PORT);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in servers could not start", e);
        }
        api.setTracking(tracking);
    }

    public static synchronized ApiStandIn api() {
        startOnce();
        return api;
    }

    public static synchronized TrackingStandIn tracking() {
        startOnce();
        return tracking;
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("REST API stand-in on http://127.0.0.1:" + ApiStandIn.PORT + "/api, live tracking on 127.0.0.1:"
                + TrackingStandIn.PORT + ". Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
