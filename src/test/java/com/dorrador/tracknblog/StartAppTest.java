package com.dorrador.tracknblog;

import android.app.Activity;
import android.content.Intent;

import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as a phone does it: the launcher opens SplashActivity, which routes to the
 * login screen on a fresh install or to the main screen once a user and a tracker are stored.
 * Each screen reached is drawn to target/screens/. The README's start command runs this class.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity next = launch("1-splash");
        assertEquals(LoginActivity.class, next.getClass());
        screenshot(next, "2-login");
    }

    @Test
    public void storedSignInOpensMain() throws Exception {
        signIn("rider@example.com");
        Activity next = launch("3-splash-signed-in");
        assertEquals(MainActivity.class, next.getClass());
        screenshot(next, "4-main");
    }

    /** Starts the launcher activity and the one it routes to. */
    private Activity launch(String splashScreen) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(splash, splashScreen);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(target, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }
}
