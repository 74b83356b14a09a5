package com.dorrador.tracknblog.tracking;

import android.location.Location;
import android.location.LocationManager;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.TrackEventProto.TrackEvent;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.server.TrackingStandIn;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.utils.CurveUtils;
import com.dorrador.tracknblog.widget.AltWidget;
import com.dorrador.tracknblog.widget.AvgSpeedWidget;
import com.dorrador.tracknblog.widget.DistanceOtherWidget;
import com.dorrador.tracknblog.widget.HeartRateWidget;
import com.dorrador.tracknblog.widget.MaxAslWidget;
import com.dorrador.tracknblog.widget.MaxVSpeedWidget;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** StatsCalculatorService and the rules the jobs rest on: widget values, the frame queue. */
public class TrackingRulesTest extends AppTestCase {

    /**
     * Base time, in seconds, of the stored fixes; fix() uses the same instant in milliseconds.
     */
    private static final long T = 1700000000L;

    /** StatsCalculatorService computes a stored training's stats from its stored points. */
    @Test
    public void runningStatsFromThePoints() throws Exception {
        User user = signIn("rider@example.com");
        // A weight of 70 kg is saved to the profile because the calories below depend on it; the
        // paragliding test saves none and expects null calories.
        UserRegister weight = new UserRegister();
        weight.setWeight(70d);
        new ChangeProfileRequest(weight, String.valueOf(user.getUserId()), null).execute();
        // two minutes, 111 m a minute, up 10 m then down 5 m
        store("t-run", Sport.RUNNING, 0.0);
        Stat stat = recompute("t-run");
        // 120 s from the first fix to the last.
        assertEquals(120, (int) stat.getDuration());
        // Each step is 0.001° of latitude, about 111 m, so two steps make about 0.222 km.
        assertEquals(0.222, stat.getDistance(), 0.001);
        // About 0.222 km in 2 min, that is 0.222 km over 1/30 h, is about 6.67 km/h.
        assertEquals(6.67, stat.getAvgSpeed(), 0.01);
        assertEquals(6, stat.getMaxSpeed(), 0);
        // The highest and lowest of 500, 510 and 505 m.
        assertEquals(510, stat.getMaxAsl(), 0);
        assertEquals(500, stat.getMinAsl(), 0);
        // as the calories widget counts the same fixes, the climb at its speed: 10.12 + 8.23 for 70 kg
        assertEquals(18, (int) stat.getCalories());
    }

    @Test
    public void paraglidingKeepsItsDistanceAndNoWeightNoCalories() throws Exception {
        signIn("pilot@example.com");
        // paragliding has no distance calculator: the distance stored from the flight stays
        store("t-fly", Sport.PARAGLIDING, 1.5);
        Stat stat = recompute("t-fly");
        assertEquals(1.5, stat.getDistance(), 0);
        // 1.5 km over the points' 120 s, that is 1.5 km over 1/30 h, gives 45 km/h.
        assertEquals(45.0, stat.getAvgSpeed(), 0.01);
        assertNull(stat.getCalories());
    }

    /** A stored training and its points, as a recording leaves them. */
    private static void store(String trackId, int sport, double distance) {
        // Training id 1 and stat id 2 are preset, together with the distance that the paragliding
        // case expects to keep.
        OfflineTrack track = new OfflineTrack();
        track.setTrackID(trackId);
        track.setSport(sport);
        track.setTrainingID(1L);
        Stat stat = new Stat();
        stat.setStatID(2L);
        stat.setDistance(distance);
        track.setStats(stat);
        TrainingRepo.getInstance().saveTraining(track);
        LocationWithSpeed previous = null;
        // Each row is a latitude, an altitude in metres and seconds after T; the longitude stays
        // 7.0.
        double[][] fixes = {{46.0, 500, 0}, {46.001, 510, 60}, {46.002, 505, 120}};
        for (double[] f : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f[0]);
            l.setLongitude(7.0);
            l.setAltitude(f[1]);
            l.setTime((T + (long) f[2]) * 1000);
            // Each fix is built with the one before it, as a recording chains them; the first has
            // none.
            previous = new LocationWithSpeed(l, previous);
            TrackPointRepo.getInstance().save(new TrackPoint(trackId, previous));
        }
    }

    private static Stat recompute(String trackId) {
        // Handles the start intent on the test thread, so the stats are stored by the time they
        // are read back.
        Robolectric.buildIntentService(StatsCalculatorService.class,
                StatsCalculatorService.getStartIntent(RuntimeEnvironment.getApplication(), trackId)).create().handleIntent();
        return TrainingRepo.getInstance().getOffline(trackId).getStats();
    }

    @After
    public void systemClock() {
        // Puts the Joda clock back after the tests that fixed or offset it.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** The live widgets' values and the calculator that runs them. */
    @Test
    public void everyStartedWidgetHearsTheFixesUntilStopped() throws Exception {
        DistanceOtherWidget distance = new DistanceOtherWidget();
        AltWidget altitude = new AltWidget();
        // startWidget subscribes the widget to the EventBus; the fixes are posted only after both
        // widgets have started.
        distance.startWidget();
        altitude.startWidget();
        LocationWithSpeed a = fix(46.0, 500, 0, null);
        LocationWithSpeed b = fix(46.001, 520, 10, a);
        EventBus.getBus().post(new LocationEvent(a));
        // the same fix again (the service's producer hands the last one to each new subscriber)
        EventBus.getBus().post(new LocationEvent(a));
        EventBus.getBus().post(new LocationEvent(b));
        // a started widget recomputes on its own timer
        await("the values", () -> "0.11 km".equals(distance.getValue()) && "520 m".equals(altitude.getValue()));

        distance.stopWidget();
        // The distance widget is stopped, so only the altitude widget hears this 530 m fix.
        EventBus.getBus().post(new LocationEvent(fix(46.002, 530, 20, b)));
        await("the altitude", () -> "530 m".equals(altitude.getValue()));
        // Recomputed by hand: the stopped widget's value stays 0.11 km because it never received
        // the last fix.
        distance.calculateValue();
        assertEquals("0.11 km", distance.getValue());
        altitude.stopWidget();
    }

    @Test
    public void averageSpeedCountsFromItsOwnStart() {
        AvgSpeedWidget average = new AvgSpeedWidget();
        average.setLocation(fix(46.0, 500, 0, null));
        // 0.0095° of latitude, about 1056 m, covered in 100 s: about 10.56 m/s, which is 38 km/h.
        average.setLocation(fix(46.0095, 500, 100, null));
        // Moves the clock 100 s ahead, matching the time between the two fixes.
        DateTimeUtils.setCurrentMillisOffset(100000);
        // the sports tab and the tracker make new ones while a training runs
        new AvgSpeedWidget();
        average.calculateValue();
        assertEquals("38 km/h", average.getValue());
    }

    @Test
    public void maximaShowTheirHighestValueSoFar() {
        MaxAslWidget maxAltitude = new MaxAslWidget();
        MaxVSpeedWidget maxClimb = new MaxVSpeedWidget();
        LocationWithSpeed a = fix(46.0, 500, 0, null);
        LocationWithSpeed b = fix(46.001, 520, 10, a);
        // lower and sinking afterwards
        for (LocationWithSpeed fix : new LocationWithSpeed[]{a, b, fix(46.002, 510, 20, b)}) {
            maxAltitude.setLocation(fix);
            maxAltitude.calculateValue();
            maxClimb.setLocation(fix);
            maxClimb.calculateValue();
        }
        assertEquals("520 m", maxAltitude.getValue());
        assertEquals("2.0 m/s", maxClimb.getValue());
    }

    @Test
    public void minimumsOfFixesMinutesApartAreSoughtFixByFix() {
        // down and up again, two minutes between the fixes
        List<Location> fixes = Arrays.asList(fix(46.0, 900, 0, null).getLocation(),
                fix(46.01, 850, 120, null).getLocation(), fix(46.02, 900, 240, null).getLocation());
        // The 850 m dip between two 900 m fixes gives a count of 0 here.
        assertEquals(0, CurveUtils.getMinimums(fixes));
    }

    @Test
    public void heartRateShowsOnlyWhileTheSensorIsConnected() {
        HeartRateWidget heart = new HeartRateWidget();
        // With no sensor event received yet, the widget is in error and shows the no_ble_found
        // text.
        heart.calculateValue();
        assertTrue(heart.isError());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_ble_found), heart.getErrorSpannable().toString());
        heart.onHeartRateEvent(new HeartRateEvent(72, HeartRateWidget.CONNECTED));
        heart.calculateValue();
        assertFalse(heart.isError());
        assertEquals("72 bpm", heart.getSpannableValue().toString());
        // a lost sensor shows the message again; its last reading is kept for when it is back
        heart.onHeartRateEvent(new HeartRateEvent(null, HeartRateWidget.NOT_CONNECTED));
        heart.calculateValue();
        assertTrue(heart.isError());
        // A connected event with no value keeps the last reading, so 72 is shown again.
        heart.onHeartRateEvent(new HeartRateEvent(null, HeartRateWidget.CONNECTED));
        heart.calculateValue();
        assertEquals("72", heart.getRealValue());
    }

    @Test
    public void calculatorResumesItsTrainingsWidgetsOnly() throws Exception {
        ServiceController<WidgetCalculatorService> first = calculator("t-1");
        // Shifts the clock 90 s ahead, so widget 4 must reach at least 90.
        DateTimeUtils.setCurrentMillisOffset(90000);
        await("a tick", () -> (Integer) first.get().getValueOfWidget(4) >= 90);
        // the calculator stops (the system may end it) and starts again for the same training
        first.destroy();
        // The clock is still 90 s ahead, so a fresh count would start near 0; reaching at least 90
        // shows the value was resumed for t-1.
        ServiceController<WidgetCalculatorService> again = calculator("t-1");
        await("the duration resumed", () -> (Integer) again.get().getValueOfWidget(4) >= 90);
        again.destroy();
        // another training starts from zero
        ServiceController<WidgetCalculatorService> other = calculator("t-2");
        // A different track id starts counting anew: under 5 despite the shifted clock.
        await("a new duration", () -> (Integer) other.get().getValueOfWidget(4) < 5);
        other.destroy();
    }

    private static ServiceController<WidgetCalculatorService> calculator(String trackId) {
        // The service is created and then told the sport and track id; startAll is what starts the
        // widgets.
        ServiceController<WidgetCalculatorService> controller = Robolectric.buildService(WidgetCalculatorService.class).create();
        controller.get().startAll(Sport.RUNNING, trackId);
        return controller;
    }

    private static LocationWithSpeed fix(double lat, double alt, int second, LocationWithSpeed previous) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(7.0);
        l.setAltitude(alt);
        // Same instant as T, in milliseconds, plus the given seconds.
        l.setTime(1700000000000L + second * 1000L);
        return new LocationWithSpeed(l, previous);
    }

    /** MessageSender keeps each frame stored until the live-tracking server has acknowledged it. */
    @Test
    public void framesWaitForTheServerAndGoInOrder() throws Exception {
        signIn("rider@example.com");
        String trackId;
        tracking.stop();
        try {
            trackId = TrackInfoSender.sendTrackEvent(TrackEvent.Event.TRACK_STARTED, Sport.RUNNING);
            TrackInfoSender.sendTrackEnd();
            // the sender tries once a second
            Thread.sleep(2500);
            // After about two retries, both frames, the start and the end, are still stored.
            assertEquals(2, CadrRepo.getInstance().getAll().size());
        } finally {
            // Restarted on the fixed port in finally, so the server is back even if an assertion
            // above fails.
            tracking.start(TrackingStandIn.PORT);
        }
        // CadrRepo emptying means every stored frame was sent and acknowledged.
        await("the frames acknowledged", () -> CadrRepo.getInstance().getAll().isEmpty());
        // The handshake carries the device id stored in the tracker preferences.
        assertEquals(Tracker.getTrackerPref().getDeviceId(), tracking.getDeviceIds().get(0));
        List<TrackEvent> events = tracking.getTrackEvents();
        // The start arrives before the end, in the order they were sent.
        assertEquals(Arrays.asList(TrackEvent.Event.TRACK_STARTED, TrackEvent.Event.TRACK_ENDED),
                Arrays.asList(events.get(0).getEvent(), events.get(1).getEvent()));
        assertTrue(tracking.getTrack(trackId).isEnded());
    }
}
