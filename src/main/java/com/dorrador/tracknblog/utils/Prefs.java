package com.dorrador.tracknblog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;
import com.google.android.gms.maps.GoogleMap;

/**
 * Small user settings kept in the app's "Pref" preferences.
 */
public class Prefs {
    private static final String PREFS_NAME = "Pref";
    private static final String KEY_MAP_TYPE = "map_type";

    private Prefs() {
    }

    /**
     * The GoogleMap.MAP_TYPE_ constant the maps open with; the normal map until one is saved.
     */
    public static int getMapType() {
        return getPreferences().getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void saveMapType(int mapType) {
        getPreferences().edit().putInt(KEY_MAP_TYPE, mapType).apply();
    }

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
