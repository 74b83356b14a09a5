/*
 * Shows the splash layout and fills the widget database on a background thread. After a one-second
 * delay it opens MainActivity when both a stored user and a tracker preference exist, or
 * LoginActivity otherwise, then finishes.
 */
package com.dorrador.tracknblog.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.widget.Widget;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the next screen is chosen.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private static final String BUGSENSE_KEY= "YOUR_BUGSENSE_KEY";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_splash);

        int debuggable = getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;

        // Runs alongside the delay and is not joined, so navigation does not wait for fillDB to
        // finish.
        Thread widgetDB = new Thread(() -> Widget.fillDB());
        widgetDB.start();

        new Handler().postDelayed(() -> {
            // The user and tracker are read when the delay ends, not in onCreate.
            User user = UserRepo.getInstance().getUser(User.loadUserID());
            Tracker tracker = Tracker.getTrackerPref();
            Intent i = user != null && tracker != null ? new Intent(SplashActivity.this, MainActivity.class) : new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }, SPLASH_DISPLAY_LENGTH);
    }
}
