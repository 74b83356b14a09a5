package com.dorrador.tracknblog.db.models;

import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One accepted GPS fix of a track, stored by trackID for the statistics and the path drawn later.
 */
@DatabaseTable
public class TrackPoint {

    @DatabaseField(generatedId = true)
    Long id;
    @DatabaseField
    String trackID;
    @DatabaseField
    double latitude;
    @DatabaseField
    double longitude;
    @DatabaseField
    double altitude;
    /**
     * Fix time in epoch milliseconds.
     */
    @DatabaseField
    long time;
    /**
     * Speeds as LocationWithSpeed gives them: horizontal in km/h, vertical in tenths of m/s.
     */
    @DatabaseField
    int hspeed;
    @DatabaseField
    int vspeed;
    /**
     * Metres from the previous fix.
     */
    @DatabaseField
    double distance;

    /**
     * For ORMLite.
     */
    TrackPoint() {
    }

    public TrackPoint(String trackID, LocationWithSpeed location) {
        this.trackID = trackID;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        time = location.getTime();
        hspeed = location.getHSpeed();
        vspeed = location.getVSpeed();
        distance = location.getDistance();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public long getTime() {
        return time;
    }

    public int getHspeed() {
        return hspeed;
    }

    public int getVspeed() {
        return vspeed;
    }

    public double getDistance() {
        return distance;
    }
}
