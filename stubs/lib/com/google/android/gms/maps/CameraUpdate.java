/* Stand-in for the Google Maps Android SDK's CameraUpdate: a change of the camera, worked out
 * from the current camera and the map's size in pixels when GoogleMap moves or animates to it. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        /**
         * @param density pixels per dp of the map view
         */
        CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
