/*
 * Tests a running training on the tracker screen, mostly after TrackingTestCase.startTraining,
 * whose first fix is at start. Each later fix is 0.001 degree north (about 111 m) and 10 s after
 * the one before, so two of them add 222 m. The tests cover the widgets and the stop with what is
 * stored, reopening from the main screen, what reaches the live-tracking server, privacy and the
 * public link in the start dialog, the map's following and type, and a photo taken while tracking.
 * Joda's clock offset stands in for the passing minute, and the base class's @After resets it.
 */
package com.dorrador.tracknblog.tracking;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.TrackEventProto.TrackEvent;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.server.TrackingStandIn;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerPathFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.utils.Prefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A training while it runs: the jobs of the tracker screen. */
public class TrainingTest extends TrackingTestCase {

    /** A running training from the slide to the training-done screen. */
    @Test
    public void slideCountdownFixesWidgetsStopAndDone() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        // Two fixes, 111 m apart each, after the start fix.
        fix(46.001, 7.0, 505, start + 10);
        fix(46.002, 7.0, 510, start + 20);
        ListView widgets = activity.findViewById(R.id.drag_widget_list);
        // every widget gets the fixes, the first one included: 2 x 111 m
        await("distance widget", () -> text(widgets, 2, R.id.txt_value).equals("0.22 km"));
        screenshot(activity, "tracking-running");

        // 61 s ahead on Joda's clock puts widget 4 past one minute, which the stop then records as
        // the duration.
        DateTimeUtils.setCurrentMillisOffset(61000);
        await("a minute", () -> (Integer) calculator.getValueOfWidget(4) > 60);
        stopTraining(activity);
        await("training done", () -> current(activity) instanceof TrainingDoneFragment);
        screenshot(activity, "tracking-done");

        // The done screen gives the same 222 m in meters, while the stored stats below hold
        // kilometers.
        assertEquals("222 m", ((TextView) activity.findViewById(R.id.txt_training_distance)).getText().toString());
        OfflineTrack stored = TrainingRepo.getInstance().getOffline(trackId);
        assertNotNull(stored);
        assertEquals(0.222, stored.getStats().getDistance(), 0.002);
        // More than 60 s, because of the clock offset.
        assertTrue(stored.getStats().getDuration() > 60);
        assertEquals(2, TrackPointRepo.getInstance().getAll(trackId).size());
        boolean statsStarted = false;
        // Empties Robolectric's queue of started services. The |= keeps the flag true once any of
        // them is StatsCalculatorService, and intents without a component are skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            statsStarted |= i.getComponent() != null && i.getComponent().getClassName().equals(StatsCalculatorService.class.getName());
        }
        assertTrue(statsStarted);
    }

    /** The main screen brings back the running training, its widgets going on live. */
    @Test
    public void mainScreenReopensTheRunningTrainingWithItsLiveWidgets() throws Exception {
        signIn("rider@example.com");
        startTraining(Sport.RUNNING);
        fix(46.001, 7.0, 505, start + 10);
        // Built while the training runs, MainActivity starts the tracker itself, and a second
        // TrackerActivity is built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrackerActivity again = Robolectric.buildActivity(TrackerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A fix that arrives only after the reopening still reaches the new screen's widgets,
        // taking distance from 111 m to 0.22 km.
        fix(46.002, 7.0, 510, start + 20);
        ListView widgets = again.findViewById(R.id.drag_widget_list);
        await("distance widget", () -> text(widgets, 2, R.id.txt_value).equals("0.22 km"));
    }

    /** A training reaches the live-tracking server while it runs. */
    @Test
    public void handshakeChunksEventsAndBatteryReachTheServer() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        fix(46.001, 7.0, 505, start + 10);
        fix(46.002, 7.0, 510, start + 20);
        // the first chunk goes 30 s after the tracker started
        awaitSeconds("a path chunk", 40, () -> !tracking.getPathChunks().isEmpty());
        // The start fix and the two later ones.
        assertEquals(3, tracking.getTrack(trackId).getPoints().size());

        DateTimeUtils.setCurrentMillisOffset(61000);
        await("a minute", () -> (Integer) calculator.getValueOfWidget(4) > 60);
        stopTraining(activity);
        await("training done", () -> current(activity) instanceof TrainingDoneFragment);
        // After the stop, the track must be marked ended and CadrRepo must have nothing left.
        await("track end and empty queue", () -> tracking.getTrack(trackId).isEnded() && CadrRepo.getInstance().getAll().isEmpty());

        // The handshake carries the device id kept in the tracker prefs.
        assertEquals(Tracker.getTrackerPref().getDeviceId(), tracking.getDeviceIds().get(0));
        // 80 is the battery level sent by phone()'s sticky broadcast.
        assertEquals(80, tracking.getStateInfos().get(0).getBatt());
        List<TrackEvent> events = tracking.getTrackEvents();
        // The first two events must be the start and then the end.
        assertEquals(Arrays.asList(TrackEvent.Event.TRACK_STARTED, TrackEvent.Event.TRACK_ENDED),
                Arrays.asList(events.get(0).getEvent(), events.get(1).getEvent()));
        assertEquals(Sport.RUNNING, events.get(0).getSport());
        TrackingStandIn.Track track = tracking.getTrack(trackId);
        // Point 2 is the last fix fed, 46.002.
        assertEquals(46.002, track.getPoints().get(2).getLat(), 1e-4);
        JsonObject training = api.trainings().get(0);
        assertEquals(trackId, training.get("track_id").getAsString());
        assertTrue(training.get("is_finished").getAsBoolean());
    }

    /** Privacy and the public link, in the dialog the start of a training shows. */
    @Test
    public void privateTrainingAndLinkCopiedAndShared() throws Exception {
        // The signed-in user's id is part of the public link checked below.
        User user = signIn("rider@example.com");
        TrackerActivity activity = openTracker(Sport.RUNNING);
        TextView title = activity.findViewById(R.id.action_bar_title);
        // Before any change, the title ends with the public marker.
        assertTrue(title.getText().toString().endsWith(activity.getString(R.string.font_public)));
        // The steps of startTraining up to the slide, stopping before OK so that the dialog can be
        // examined while open.
        tracker = host(ParaglidingService.class);
        calculator = host(WidgetCalculatorService.class);
        slide(activity);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .getWindow().getDecorView();
        ListView widgets = dialog.findViewById(R.id.list);
        ((SwitchCompat) widgets.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(title.getText().toString().endsWith(activity.getString(R.string.font_private)));

        dialog.findViewById(R.id.btnCopy).performClick();
        String link = "127.0.0.1/" + user.getUserId();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.coppied), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_link_text, link), share.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        // start was never set on this path, so the first fix is stamped with the current time.
        fix(46.0, 7.0, 500, System.currentTimeMillis() / 1000);
        await("the training", () -> TrackInfoSender.getTrackId() != null && !calculator.getAllWidgets().isEmpty());
        // The choice made in the dialog is kept on the stored training.
        assertTrue(TrainingRepo.getInstance().getOffline(TrackInfoSender.getTrackId()).getPrivateMode());
    }

    /** The map of a running training. */
    @Test
    public void pathMarkersZoomFollowAndMapType() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        fix(46.001, 7.0, 505, start + 10);
        // The Map action replaces the content with TrackerPathFragment.
        clickAction(activity, "Map");
        await("the map", () -> current(activity) instanceof TrackerPathFragment);
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapview)).getMapAsync(map -> maps[0] = map);
        ShadowLooper.idleMainLooper();
        GoogleMap map = maps[0];

        fix(46.002, 7.0, 510, start + 20);
        // The polyline holds the start, 46.001 and 46.002, while the markers are only the start
        // and the latest position.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(46.0, 7.0), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(46.002, 7.0), map.getMarkers().get(1).getPosition());
        assertEquals(new LatLng(46.002, 7.0), map.getCameraPosition().target);
        // While following, the camera sits on the latest fix at zoom 17.
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        screenshot(activity, "tracking-map");

        // zooming stops following the position
        activity.findViewById(R.id.btn_zoom_in).performClick();
        // Zoom in adds one level, from 17 to 18.
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        fix(46.003, 7.0, 515, start + 30);
        assertEquals(new LatLng(46.003, 7.0), map.getMarkers().get(1).getPosition());
        // The marker moves to 46.003, but the camera stays on 46.002.
        assertEquals(new LatLng(46.002, 7.0), map.getCameraPosition().target);
        // until follow is chosen again
        activity.findViewById(R.id.select_options_type).performClick();
        activity.findViewById(R.id.option_follow).performClick();
        fix(46.004, 7.0, 520, start + 40);
        // Once follow is chosen again, the next fix moves the camera to 46.004.
        assertEquals(new LatLng(46.004, 7.0), map.getCameraPosition().target);

        activity.findViewById(R.id.select_map_type).performClick();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 of the map type dialog is satellite, and it is both applied and saved in
        // Prefs.
        types.getListView().performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Prefs.getMapType());
    }

    /** A photo taken while tracking is kept with the training and reaches the server. */
    @Test
    public void photoStoredWithTrainingAndUploaded() throws Exception {
        signIn("rider@example.com");
        // Without a resolver for ACTION_IMAGE_CAPTURE the photo button's intent has no camera to
        // open.
        installCamera();
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        // The photo is taken only once api holds the training.
        await("the training on the server", () -> !api.trainings().isEmpty());

        activity.findViewById(R.id.btn_take_photo).performClick();
        shoot(activity, new File(activity.getExternalCacheDir(), "temp/tmp_image.jpg"));

        List<TrackImage> images = TrainingRepo.getInstance().getTrackImages(trackId);
        assertEquals(1, images.size());
        // The stored local URI points to a file that exists on disk.
        assertTrue(new File(android.net.Uri.parse(images.get(0).getLocalUri()).getPath()).exists());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_photo_count)).getText().toString());
        // the camera opens again for the next shot
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() != null);
        await("the photo on the server", () -> api.photos().size() == 1);
        // The only fix fed is the start fix at 46.0, which is what the photo's latitude matches.
        assertEquals(46.0, api.photos().get(0).get("lat").getAsDouble(), 1e-4);
    }
}
