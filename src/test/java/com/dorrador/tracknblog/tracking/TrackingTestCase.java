package com.dorrador.tracknblog.tracking;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.widget.Widget;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around a training: GPS fixes through Robolectric's location manager, a battery, and the
 * system's part for the app's services (Robolectric creates none: each is created here, and its
 * binder is what the app's bindService calls get).
 */
public abstract class TrackingTestCase extends AppTestCase {

    protected Application app;
    protected ShadowLocationManager gps;
    protected ParaglidingService tracker;
    protected WidgetCalculatorService calculator;
    /** Time of the first fix, in seconds. */
    protected long start;
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = new Api28LocationManager(app, (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowOf(app).setSystemService(Context.LOCATION_SERVICE, locationManager);
        gps = shadowOf(locationManager);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // the phone plays the countdown's sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // what SplashActivity does at each start
        Widget.fillDB();
    }

    @After
    public void stopServices() {
        for (ServiceController<?> controller : services) {
            Service service = controller.get();
            if (service instanceof ParaglidingService && ReflectionHelpers.getField(service, "sendLocationTimer") != null) {
                ((ParaglidingService) service).stopLiveTracking();
            }
            controller.destroy();
        }
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Creates the service the app is about to start and bind, and hands its binder to those binds. */
    protected <T extends Service> T host(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
        return controller.get();
    }

    /**
     * Opens the tracker for a sport and starts a training as the user does: the slide, the social
     * dialog's OK, the first fix (at {@link #start}) and the countdown, until the widgets run.
     */
    protected TrackerActivity startTraining(int sport) throws Exception {
        return startTraining(openTracker(sport));
    }

    protected TrackerActivity startTraining(TrackerActivity activity) throws Exception {
        tracker = host(ParaglidingService.class);
        calculator = host(WidgetCalculatorService.class);
        slide(activity);
        DialogFragment social = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        social.getDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        start = System.currentTimeMillis() / 1000;
        fix(46.0, 7.0, 500, start);
        await("countdown and start", () -> TrackInfoSender.getTrackId() != null && !calculator.getAllWidgets().isEmpty());
        return activity;
    }

    /** The slide to stop and the confirmation. */
    protected static void stopTraining(TrackerActivity activity) {
        slide(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** As AppTestCase.await, for things that take longer (the 30 s path chunks). */
    protected static void awaitSeconds(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The tracker for a sport, as the sports screen opens it. */
    protected TrackerActivity openTracker(int sport) {
        return Robolectric.buildActivity(TrackerActivity.class, TrackerActivity.getStartIntent(app, sport)).setup().get();
    }

    /** A GPS fix; time in seconds. */
    protected void fix(double lat, double lon, double alt, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(alt);
        l.setAccuracy(5);
        l.setTime(time * 1000);
        l.setElapsedRealtimeNanos(time * 1000000000L);
        gps.simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    /** Drags the slide button's thumb from its start to the end of the track and lets go. */
    protected static void slide(Activity activity) {
        View button = activity.findViewById(R.id.btn_switch_tracking);
        float y = button.getHeight() / 2f;
        float start = button.getPaddingLeft();
        float end = button.getWidth() - button.getPaddingRight() / 2f;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int i = 1; i <= 4; i++) {
            button.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, start + (end - start) * i / 4, y, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, end, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The camera app, answering ACTION_IMAGE_CAPTURE. */
    protected void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera takes the photo the app asked for last: a JPEG in file, then RESULT_OK. */
    protected static void shoot(Activity activity, File file) throws Exception {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the toolbar's action with this title (the app's menu items). */
    protected static void clickAction(Activity activity, String title) {
        ViewGroup actions = activity.findViewById(R.id.block_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView button = actions.getChildAt(i).findViewById(R.id.btn_action);
            if (button.getText().toString().equals(title) && actions.getChildAt(i).isShown()) {
                actions.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no action " + title);
    }

    /** Clicks an entry of the main screen's side menu (LeftMenuFragment). */
    protected static void clickMenu(FragmentActivity main, int position) {
        ListView menu = main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        menu.performItemClick(menu.getChildAt(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** The text of a view found by id in a list row. */
    protected static String text(ListView list, int row, int id) {
        if (list.getChildCount() <= row) return "";
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    protected static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
