/*
 * Wraps an Android Location as one track point. When built from a previous point, it derives the
 * distance from that point and horizontal and vertical speeds. Distance comes from a haversine
 * formula on the two coordinates. The time that getTime reports can be overridden through setTime
 * or updateTime, and the speed constructor subtracts the previous point's getTime.
 */
package com.dorrador.tracknblog.models;

import android.location.Location;
import android.util.Log;

import java.util.Date;

import org.apache.log4j.Logger;

public class LocationWithSpeed implements Cloneable {

    private static final int R_KM = 6371; // Radius of the earth in km
    private static final float TIME_DIV = 3.6f; // for km/h

    private final Logger log = Logger.getLogger(LocationWithSpeed.class.getSimpleName());

    private static final String LOG_TAG = LocationWithSpeed.class.getSimpleName();
    private int vSpeed;
    private int hSpeed;
    private double distance;
    /**
     * Values of zero or below mean no override, so getTime falls back to the location's own fix
     * time.
     */
    private long currentTime = -1;
    private Location location;

    public LocationWithSpeed(Location location) {
        this.location = location;
        vSpeed = 0;
        hSpeed = 0;
    }

    /**
     * Location times are in milliseconds, so hSpeed comes out in km/h (100 m over 10000 ms gives
     * 36) and vSpeed in tenths of a meter per second (a 5 m climb over 10000 ms gives 5). With no
     * previous point, both speeds and the distance stay 0.
     */
    public LocationWithSpeed(Location location, LocationWithSpeed old) {
        this.location = location;
        if (old != null) {
            distance = distance(this.location, old.getLocation());
            float timeDiff = this.location.getTime() - old.getTime();
            hSpeed = (int) (distance * 3600.0 / timeDiff);
            vSpeed = (int) ((this.location.getAltitude() - old.getAltitude()) * 10000.0 / timeDiff);

            Log.d(LOG_TAG, "distance: " + distance + " time: " + timeDiff
                    + " hspeed: " + hSpeed + " vspeed: " + vSpeed);
        } else {
            hSpeed = 0;
            vSpeed = 0;
        }
    }

    public double getLongitude() {
        return this.location.getLongitude();
    }

    public double getLatitude() {
        return this.location.getLatitude();
    }

    public double getAltitude() {
        return this.location.getAltitude();
    }

    public long getTime() {
        if (currentTime <= 0) {
            return this.location.getTime();
        }
        else {
            return currentTime;
        }
    }

    public int getHSpeed() {
        return hSpeed;
    }

    public int getVSpeed() {
        return vSpeed;
    }

    public void setTime(long time) {
        currentTime = time;
    }

    public void updateTime() {
        currentTime = (new Date()).getTime();
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * Returns the Location.distanceTo result in meters, or -1 when no location is given.
     */
    public float getDistanceTo(Location loc) {
        if (loc != null) {
            return this.location.distanceTo(loc);
        }
        return -1;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares the same Location; on failure it
     * returns null.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Haversine great-circle distance on a sphere of radius R_KM, returned in meters; points one
     * degree of latitude apart on one meridian give about 111195.
     */
    public static double distance(Location prevLocation, Location location) {
        double lon1 = prevLocation.getLongitude();
        double lat1 = prevLocation.getLatitude();
        double lat2 = location.getLatitude();
        double lon2 = location.getLongitude();

        Double dLat = deg2rad(lat2 - lat1);  // deg2rad below
        Double dLon = deg2rad(lon2 - lon1);
        Double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2)
                ;
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        Double d = R_KM * c * 1000; // meters
        return d;
    }

    private static double deg2rad(double deg) {
        return deg * Math.PI / 180;
    }
}
