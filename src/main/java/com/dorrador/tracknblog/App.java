/*
 * Sets up process-wide services when the app starts and caches Google Analytics trackers for later
 * use. MultiDex is installed in attachBaseContext, which the platform runs before onCreate.
 * onCreate then stores the application context in a static field, starts Fabric with Twitter,
 * applies the production run configuration and reads the screen names. It then configures logging
 * below Android M and creates the database helper, image loader, message sender and EGM96 loader.
 * getTracker builds each tracker on its first request and returns the cached one after that.
 */
package com.dorrador.tracknblog;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.utils.BitmapUtils;
import com.dorrador.tracknblog.utils.Logger;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.gps.EGM96;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class App extends Application {

    public App() {
        mTrackers = new HashMap<TrackerName, Tracker>();
    }

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    /**
     * Shared through getContext; it stays null until onCreate has run.
     */
    static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that every step below, and any other class calling App.getContext(),
        // sees a non-null context.
        context = getApplicationContext();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(authConfig));

        RunConfiguration.setProductionConfig();
        ScreenNames.read();

        // Logger.configure runs only on API levels below 23 (M).
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            Logger.configure();
        }

        new DatabaseHelper(context);
        BitmapUtils.initImageLoader(context);
        MessageSender.getInstance();
        EGM96.loadOffsetFileAsync();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from the secondary dex files can be
        // loaded in every onCreate step.
        MultiDex.install(this);
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER // Tracker used only in this app.
    }

    HashMap<TrackerName, Tracker> mTrackers;

    /**
     * Synchronized, so concurrent first calls for the same id create only one tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (mTrackers.get(trackerId) == null) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            GoogleAnalytics.getInstance(this).getLogger().setLogLevel(0);
            Tracker t = null;
            // Only APP_TRACKER has a tracker config, so any other id stores null, and the check
            // above makes a new attempt on the next call.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
