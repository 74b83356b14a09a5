/*
 * Stores a training summary JSON object as a string in the "Temp" shared preferences. It reads the
 * string back as an Integer-to-Integer map via JsonParser.getMap, and gives an empty map when
 * nothing has been saved.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.api.json.JsonParser;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class TempPref {
    public static void saveStats(JsonObject jo) {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Temp", Context.MODE_APPEND);
        prefs.edit().putString("training_summary", jo.toString()).commit();
    }

    public static Map<Integer, Integer> loadStats() {
        SharedPreferences prefs = App.getContext().getSharedPreferences("Temp", Context.MODE_APPEND);
        String st = prefs.getString("training_summary", null);
        return st == null ? new HashMap<>() : JsonParser.getMap(st);
    }
}
