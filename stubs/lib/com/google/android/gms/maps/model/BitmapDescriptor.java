/* Stand-in for the Google Maps Android SDK's BitmapDescriptor: here it simply holds the bitmap
 * a marker is drawn with, so tests can look at it. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
