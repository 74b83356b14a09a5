/*
 * Models this device's tracker registration as exchanged in JSON and keeps one copy in the app's
 * default SharedPreferences. saveInPref stores the object as the string TempSaver.getJson
 * produces, getTrackerPref rebuilds it through TempSaver.getObject, and clearTracker drops it.
 * genDeviceID clears the stored tracker before returning a fresh random UUID, so each new device
 * id discards the saved registration.
 */
package com.dorrador.tracknblog.models;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Model of tracker
 */
public class Tracker {

    public static final String APP13 = "app13";
    private static final String TOKEN_PREF = "trackerObj";

    @SerializedName("device_type")
    @Expose
    String deviceType;

    @SerializedName("id")
    @Expose
    String trackerId;

    @SerializedName("device_id")
    @Expose
    String deviceId;

    @SerializedName("name")
    @Expose
    String name;

    /**
     * A boxed Long, so it stays null when the JSON has no "user" value.
     */
    @SerializedName("user")
    @Expose
    Long owner;

    @SerializedName("notification_id")
    @Expose
    String pushID;

    @SerializedName("model")
    @Expose
    String model;

    @SerializedName("version")
    @Expose
    String version;

    /**
     * commit writes the change to storage before returning, unlike apply.
     */
    public static void saveInPref(Tracker tracker) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        String trackerStr = TempSaver.getJson(tracker);
        editor.putString(TOKEN_PREF, trackerStr);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved or after clearTracker; otherwise an object rebuilt from
     * the stored string.
     */
    public static Tracker getTrackerPref() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        String trackerStr = preferences.getString(TOKEN_PREF, null);
        if (trackerStr != null) {
            Tracker tracker = TempSaver.getObject(trackerStr, Tracker.class);
            return tracker;
        }
        return null;
    }

    public static void clearTracker() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit();
        // Putting a null string removes the key, so getTrackerPref then returns null.
        editor.putString(TOKEN_PREF, null);
        editor.commit();
    }

    /**
     * Because clearing comes first, getTrackerPref returns null until a tracker is saved again for
     * the new id.
     */
    public static String genDeviceID() {
        clearTracker();
        String deviceID = UUID.randomUUID().toString();
        return deviceID;
    }

    /**
     * Prefixes the id with APP13 and a dash: id "42" gives "app13-42".
     */
    public static String genTrackerId(String id) {
        return new StringBuilder().append(APP13).append("-").append(id).toString();
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTrackerId() {
        return this.trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
