/* Stand-in for jcoord's UTMRef (uk.me.jstott.jcoord): a UTM grid reference (zone number, latitude
 * band letter, easting and northing in metres), as made by LatLng.toUTMRef(). Only what the app
 * calls. */
package uk.me.jstott.jcoord;

public class UTMRef {
    /** Latitude bands of 8° from 80°S; I and O are not used, X spans 72°N..84°N. */
    private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private final int lngZone;
    private final char latZone;
    private final double easting;
    private final double northing;

    public UTMRef(int lngZone, char latZone, double easting, double northing) {
        this.lngZone = lngZone;
        this.latZone = latZone;
        this.easting = easting;
        this.northing = northing;
    }

    /** Band letter for a latitude, e.g. 48.86 gives 'U'; clamped to C and X outside UTM. */
    static char getUTMLatitudeZoneLetter(double latitude) {
        int index = (int) Math.floor((latitude + 80) / 8);
        if (index < 0) {
            index = 0;
        }
        if (index >= BANDS.length()) {
            index = BANDS.length() - 1;
        }
        return BANDS.charAt(index);
    }

    public int getLngZone() {
        return lngZone;
    }

    public char getLatZone() {
        return latZone;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }
}
