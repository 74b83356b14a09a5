/* Stand-in for jcoord's LatLng (uk.me.jstott.jcoord): a WGS84 latitude/longitude in degrees that
 * converts itself to UTM with the standard transverse Mercator series. Only what the app calls. */
package uk.me.jstott.jcoord;

public class LatLng {
    /** WGS84 semi-major axis in metres. */
    private static final double A = 6378137.0;
    /** WGS84 flattening. */
    private static final double F = 1 / 298.257223563;
    /** First eccentricity squared. */
    private static final double E2 = F * (2 - F);
    /** Second eccentricity squared. */
    private static final double EP2 = E2 / (1 - E2);
    /** UTM central meridian scale factor. */
    private static final double K0 = 0.9996;
    private static final double FALSE_EASTING = 500000.0;
    private static final double FALSE_NORTHING_SOUTH = 10000000.0;

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Zone and band follow the UTM grid, including the wider zones of south-west Norway (32V)
     * and Svalbard (31X, 33X, 35X, 37X). Latitudes outside 80°S..84°N, where UTM is not
     * defined, are still projected and get band C or X.
     */
    public UTMRef toUTMRef() {
        double lon = longitude;
        // normalise to -180 <= lon < 180
        lon = ((lon + 180) % 360 + 360) % 360 - 180;
        int zone = (int) Math.floor((lon + 180) / 6) + 1;
        if (zone > 60) {
            zone = 60;
        }
        if (latitude >= 56 && latitude < 64 && lon >= 3 && lon < 12) {
            zone = 32;
        }
        if (latitude >= 72 && latitude < 84) {
            if (lon >= 0 && lon < 9) {
                zone = 31;
            } else if (lon >= 9 && lon < 21) {
                zone = 33;
            } else if (lon >= 21 && lon < 33) {
                zone = 35;
            } else if (lon >= 33 && lon < 42) {
                zone = 37;
            }
        }
        double lon0 = Math.toRadians((zone - 1) * 6 - 180 + 3);

        double phi = Math.toRadians(latitude);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double tan = Math.tan(phi);

        double n = A / Math.sqrt(1 - E2 * sin * sin);
        double t = tan * tan;
        double c = EP2 * cos * cos;
        double a = cos * (Math.toRadians(lon) - lon0);

        double e4 = E2 * E2;
        double e6 = e4 * E2;
        double m = A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));

        double a2 = a * a;
        double a3 = a2 * a;
        double a4 = a3 * a;
        double a5 = a4 * a;
        double a6 = a5 * a;

        double easting = K0 * n * (a + (1 - t + c) * a3 / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * a5 / 120) + FALSE_EASTING;
        double northing = K0 * (m + n * tan * (a2 / 2
                + (5 - t + 9 * c + 4 * c * c) * a4 / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * a6 / 720));
        if (latitude < 0) {
            northing += FALSE_NORTHING_SOUTH;
        }
        return new UTMRef(zone, UTMRef.getUTMLatitudeZoneLetter(latitude), easting, northing);
    }
}
