package com.dorrador.tracknblog;

import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.AuthRequest;
import com.dorrador.tracknblog.api.async.TrackerSetter;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.server.ApiStandIn;
import com.dorrador.tracknblog.server.StandInServers;
import com.dorrador.tracknblog.server.TrackingStandIn;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.twitter.sdk.android.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric against the server stand-ins (started once
 * per JVM: their ports are fixed). Each test starts with empty servers and fresh app singletons.
 * Every test shares one Robolectric configuration (robolectric.properties, and the native graphics
 * mode set by the pom), so one sandbox holds the servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public static final String PASSWORD = "secret12";

    protected static ApiStandIn api;
    protected static TrackingStandIn tracking;

    /**
     * GpsStatus listeners are still taken from apps that target API 28, as this one does, while
     * Robolectric refuses them above API 30 whatever the target.
     */
    protected static class Api28LocationManager extends LocationManager {
        public Api28LocationManager(Context context, LocationManager real) {
            super(context, ReflectionHelpers.getField(real, "mService"));
        }

        @Override
        public boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Override
        public void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    @BeforeClass
    public static void startServers() {
        StandInServers.startOnce();
        api = StandInServers.api();
        tracking = StandInServers.tracking();
    }

    @Before
    public void freshState() throws Exception {
        // A phone creates the providers of the manifest at start; Robolectric leaves it to the host.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.dorrador.tracknblog.FacebookInitProvider");
        api.clear();
        tracking.clear();
        // FileProvider caches the folders it resolved, which were the previous test's.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Each test has an application of its own, with its own folders, database and preferences,
        // but the app and the stand-ins keep singletons in static fields, which would hold the
        // earlier test's application, database, listeners and sessions: drop them so they are made
        // again on the new one.
        Class<?> sender = Class.forName("com.dorrador.tracknblog.proto.MessageSender");
        Object old = staticField(sender, "sender").get(null);
        if (old != null) {
            Timer timer = (Timer) field(sender, "timer").get(old);
            if (timer != null) timer.cancel();
        }
        // the earlier sync worker goes on polling its queue: it is left with nothing to do
        Class<?> sync = Class.forName("com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor");
        Object executor = staticField(sync, "executor").get(null);
        if (executor != null) {
            ((Collection<?>) field(sync, "queue").get(executor)).clear();
        }
        for (String name : new String[]{"db.CadrRepo", "db.ContactsRepo", "db.ContestRepo", "db.DevicesRepo",
                "db.SportsRepo", "db.TrackPointRepo", "db.TrainingRepo", "db.UserRepo", "db.WidgetRepo",
                "proto.MessageSender", "service.NetworkStatus", "events.EventBus", "ui.activities.MainActivity",
                "api.synchronize.OfflineSyncExecutor", "bluetooth.BLEScanner", "service.RacesGetterService",
                "com.google.android.gms.gcm.GoogleCloudMessaging", "com.twitter.sdk.android.Twitter"}) {
            Class<?> cls = Class.forName(name.startsWith("com.") ? name : "com.dorrador.tracknblog." + name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Twitter.getSessionManager().clearActiveSession();
        // nineoldandroids keeps running animators per thread; ones left spinning by an earlier test
        // (a refresh button) would stop new ones from getting frames on the fresh main looper.
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Ends the requests a test left on their way, as the end of the app's process would, so that
     * none ends in the next test's app (one that waits for a location waits 30 s).
     */
    @After
    public void requestsEnded() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AsyncRequestExecutor) {
                thread.interrupt();
                thread.join(5000);
            }
        }
    }

    /** Creates an account on the REST stand-in and signs in with it through the app's own requests. */
    protected User signIn(String email) throws Exception {
        api.addUser(email, PASSWORD, "Ann", "Rider");
        User user = new AuthRequest(new Credentials(email, PASSWORD)).execute();
        new TrackerSetter().execute();
        return user;
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Draws the activity's window to target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        assertTrue("window not laid out", decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Registers Google Play services and the Play Store in the package manager as a phone has them:
     * current, and signed with Google's certificate, which play-services-basement (17.6.0) keeps as
     * zzm.zzc and checks both packages against. GooglePlayServicesUtil then reports SUCCESS.
     */
    protected static void installPlayServices() throws Exception {
        Object google = staticField(Class.forName("com.google.android.gms.common.zzm"), "zzc").get(null);
        Method certificate = Class.forName("com.google.android.gms.common.zzk").getDeclaredMethod("zzc");
        certificate.setAccessible(true);
        Signature signature = new Signature((byte[]) certificate.invoke(google));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static Field staticField(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        return staticField(cls, name);
    }
}
