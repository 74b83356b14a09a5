/* Stand-in for the Google Maps Android SDK's VisibleRegion: only the bounds of the visible
 * area, which android-maps-utils' cluster renderer reads. */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
