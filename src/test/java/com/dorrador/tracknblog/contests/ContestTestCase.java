package com.dorrador.tracknblog.contests;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.models.TrackerID;
import com.dorrador.tracknblog.proto.BufferParser;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.MessagesService;
import com.dorrador.tracknblog.service.RacesGetterService;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the contest and coordinates jobs: what the screen shows, GPS fixes, the phone's part for services. */
public abstract class ContestTestCase extends AppTestCase {

    private static final String PHONE_ZONE = "Pacific/Pago_Pago";
    private static final ZoneOffset CONTEST_ZONE = ZoneOffset.ofHours(2);

    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private final TimeZone machineZone = TimeZone.getDefault();

    @Before
    public void phone() {
        // The phone's zone is 13 hours behind the contests' (UTC+2): before 13:00 in the contest's
        // time, the phone's date is the day before the contest's.
        TimeZone.setDefault(TimeZone.getTimeZone(PHONE_ZONE));
        DateTimeZone.setDefault(DateTimeZone.forID(PHONE_ZONE));
        Application app = RuntimeEnvironment.getApplication();
        LocationManager gps = new Api28LocationManager(app, (LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        shadowOf(app).setSystemService(Context.LOCATION_SERVICE, gps);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Stops what the app left running, as a phone would end the process, so that it does not reach
     * into the next test's app: the services (RacesGetterService leaves its status timer running
     * when destroyed), the clock and the zone.
     */
    @After
    public void stopServices() throws Exception {
        for (ServiceController<? extends Service> controller : services) {
            if (ReflectionHelpers.getField(controller.get(), "mBase") == null) {
                continue; // never created
            }
            if (controller.get() instanceof BaseLocationService
                    && ReflectionHelpers.getField(controller.get(), "sendLocationTimer") != null) {
                ((BaseLocationService) controller.get()).stopLiveTracking();
            }
            if (controller.get() instanceof RacesGetterService
                    && ReflectionHelpers.getField(controller.get(), "checkStatusTimer") != null) {
                ((Timer) ReflectionHelpers.getField(controller.get(), "checkStatusTimer")).cancel();
            }
            controller.destroy();
        }
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(machineZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(machineZone));
    }

    /** The contest screen's services, as ContestFragment starts and binds them. */
    protected void runContestServices() {
        runService(RacesGetterService.class);
        runService(MessagesService.class);
    }

    /**
     * Checks the signed-in user in to a contest from lat, lon through the app's own check-in
     * request and tracking sender.
     */
    protected static void checkedIn(long contestId, double lat, double lon) throws Exception {
        String id = String.valueOf(contestId);
        ApiRequest.getService().postStartCheckIn(id, new TrackerID(Tracker.getTrackerPref().getTrackerId()));
        MessageSender sender = MessageSender.getInstance();
        sender.connect();
        sender.sendCadrs(BufferParser.createByteArrayFromLocation(Pathchunk.PathCunk.newBuilder()
                .setTimeBase((int) (System.currentTimeMillis() / 1000)).setTimeInterval(1)
                .setLatBase((float) lat).setLongBase((float) lon).setAltBase(700)));
        sender.disconnect();
        await("the check-in", () -> "checked_in".equals(ApiRequest.getService().getCheckIn(id).getStatus()));
    }

    /** Today's hour:minute in the stand-in contests' time (UTC+2), in epoch milliseconds. */
    protected static long contestTime(int hour, int minute) {
        return OffsetDateTime.of(contestDay(), LocalTime.of(hour, minute), CONTEST_ZONE).toInstant().toEpochMilli();
    }

    /** Today's date in the stand-in contests' time, which the server files their days under. */
    protected static LocalDate contestDay() {
        return LocalDate.now(CONTEST_ZONE);
    }

    /**
     * Does the phone's part for a service the app is about to start or bind (Robolectric creates
     * none) and hands its binder to the app's bindService. A location service is created when the
     * app connects to it, with the intent the app started it with, as its start makes it on a
     * phone, and gets the last GPS fix at once; the others are created now. Call just before the
     * action that starts it.
     */
    protected <T extends Service> T runService(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        services.add(controller);
        IBinder binder;
        if (controller.get() instanceof BaseLocationService) {
            binder = ((BaseLocationService) controller.get()).new LiveTrackerBinder() {
                boolean created;

                @Override
                public BaseLocationService getService() {
                    if (!created) {
                        created = true;
                        Intent started = intent;
                        for (Intent i : shadowOf(app).getAllStartedServices()) {
                            if (intent.filterEquals(i)) {
                                started = i;
                            }
                        }
                        controller.withIntent(started).create().startCommand(0, 1);
                        // a warm GPS hands its fix to the new listener at once
                        Location last = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (last != null) {
                            deliver(last.getLatitude(), last.getLongitude(), last.getAccuracy());
                        }
                    }
                    return super.getService();
                }
            };
        } else {
            binder = controller.create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
        return controller.get();
    }

    /** Waits up to 40 s (the live tracker sends every 30 s) with a GPS fix at lat, lon each second. */
    protected static void awaitWithFixes(String what, double lat, double lon, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        long next = 0;
        while (System.currentTimeMillis() < end) {
            if (System.currentTimeMillis() >= next) {
                gpsFix(lat, lon, 8);
                next = System.currentTimeMillis() + 1000;
            }
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * A GPS fix through the location manager, a second after the last one on the looper's clock
     * (the location manager drops fixes that come faster than asked for).
     */
    protected static void gpsFix(double lat, double lon, float accuracy) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deliver(lat, lon, accuracy);
    }

    /** A fix stamped now. */
    private static void deliver(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(700);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The texts the user sees in the activity's window, one per line, after a layout pass. */
    protected static String screen(Activity activity) {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        StringBuilder out = new StringBuilder();
        texts(decor, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The message of the dialog on top, or null when none is showing. */
    protected static String alert() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the alert on top. */
    protected static void pressAlert(int which) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The user's pull-to-refresh gesture. */
    protected static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
