/* Stand-in for the Google Maps Android SDK's CameraUpdateFactory. The camera maths is the Web
 * Mercator of the SDK: the world is 256 dp wide at zoom 0 and doubles with each zoom level.
 * Only what the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(current.target, current.zoom + 1, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((current, w, h, density) ->
                new CameraPosition(current.target, current.zoom - 1, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, w, h, density) -> position);
    }

    /**
     * Fits the bounds into the map view less padding pixels on each side. Like the SDK, moving
     * to it throws IllegalStateException while the map view has not been laid out.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not"
                        + " yet occured for the map view.");
            }
            return fit(bounds, w, h, padding, density);
        });
    }

    /**
     * Fits the bounds into a map of the given size, whatever the map view's own size.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate((current, w, h, density) -> fit(bounds, width, height, padding, density));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding,
                                      float density) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double worldAtZoom0 = 256 * density;
        double zoomX = zoomFor(width - 2 * padding, worldAtZoom0, lngFraction);
        double zoomY = zoomFor(height - 2 * padding, worldAtZoom0, latFraction);
        return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), 0, 0);
    }

    private static double zoomFor(int pixels, double worldAtZoom0, double fraction) {
        if (fraction <= 0) {
            return Double.MAX_VALUE;
        }
        return Math.log(Math.max(pixels, 1) / worldAtZoom0 / fraction) / Math.log(2);
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }
}
