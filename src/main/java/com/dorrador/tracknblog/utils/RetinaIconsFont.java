/*
 * Loads the icon typeface from assets once and caches it.
 */
package com.dorrador.tracknblog.utils;

import android.graphics.Typeface;

import com.dorrador.tracknblog.App;

/**
 * The icon font (assets/fonts/retinaicons.ttf), loaded once.
 */
public class RetinaIconsFont {

    private static Typeface typeface;

    /**
     * Synchronized, so threads that call this at the same time still create the font only once.
     */
    public static synchronized Typeface getInstance() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/retinaicons.ttf");
        }
        return typeface;
    }
}
