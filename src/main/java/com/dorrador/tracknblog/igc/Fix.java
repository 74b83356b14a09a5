package com.dorrador.tracknblog.igc;

import java.util.Date;

/**
 * One position fix of an IGC flight log (a B record): when it was taken, where, and the GNSS
 * altitude in metres. BaseLocationService replays fixes as mock locations when testing.
 */
public class Fix {
    private final Date time;
    private final double latitude;
    private final double longitude;
    private final int gnssAltitude;

    public Fix(Date time, double latitude, double longitude, int gnssAltitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gnssAltitude = gnssAltitude;
    }

    public Date getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getGnssAltitude() {
        return gnssAltitude;
    }
}
