/*
 * Gson model of an auth token response that also persists the token and its created flag in the
 * app's default SharedPreferences. saveInPref writes both values. The static methods read them
 * back or reset them without needing an instance, always through App's global context.
 */
package com.dorrador.tracknblog.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {
    private static final String TOKEN_PREF = "token";
    private static final String CREATED_PREF = "created";

    @Expose
    @SerializedName("token")
    String token;

    @Expose
    @SerializedName("code")
    Integer code;

    @Expose
    @SerializedName("created")
    Boolean created;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getCode() {
        return code;
    }

    public void saveInPref() {
        Context context = App.getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(TOKEN_PREF, token);
        // A missing created field is stored as false.
        editor.putBoolean(CREATED_PREF, created != null ? created : false);

        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // reads in this process see the new values immediately.
        editor.apply();
    }

    public static boolean isCreated() {
        Context context = App.getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getBoolean(CREATED_PREF, false);
    }

    public static String getTokenPref() {
        Context context = App.getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns null when no token has been saved, and after clearToken.
        return settings.getString(TOKEN_PREF, null);
    }

    public static void clearToken() {
        Context context = App.getContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = settings.edit();

        // Putting null removes the key, so getTokenPref then falls back to its null default.
        editor.putString(TOKEN_PREF, null);
        editor.putBoolean(CREATED_PREF, false);

        editor.apply();
    }
}
