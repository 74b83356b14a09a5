/* Stand-in for the Google Maps Android SDK's BitmapDescriptorFactory: wraps a bitmap as a
 * marker icon. Only what the app and android-maps-utils call. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
