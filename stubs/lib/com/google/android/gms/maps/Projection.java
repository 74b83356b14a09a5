/* Stand-in for the Google Maps Android SDK's Projection: only the visible region, worked out
 * from the camera and the map view's size (Web Mercator, 256 dp world at zoom 0). A map view
 * not laid out yet sees just the camera target. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = 256 * density * Math.pow(2, camera.zoom);
        double halfLng = Math.min(180, widthPx / world * 360 / 2);
        double centerY = CameraUpdateFactory.mercatorY(camera.target.latitude);
        double halfY = heightPx / world * 2 * Math.PI / 2;
        // Clamped to one world: the plain LatLngBounds stand-in does not wrap at 180 degrees.
        LatLng southwest = new LatLng(latitude(centerY - halfY),
                Math.max(-180, camera.target.longitude - halfLng));
        LatLng northeast = new LatLng(latitude(centerY + halfY),
                Math.min(180 - 1e-9, camera.target.longitude + halfLng));
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
