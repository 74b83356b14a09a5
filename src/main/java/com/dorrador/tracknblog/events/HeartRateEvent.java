package com.dorrador.tracknblog.events;

/**
 * A reading of the heart rate monitor with its connection status (SmartBluetooth's status).
 * heartRate is null when the monitor gave no value.
 */
public class HeartRateEvent {

    public final Integer heartRate;
    public final int status;

    public HeartRateEvent(Integer heartRate, int status) {
        this.heartRate = heartRate;
        this.status = status;
    }
}
