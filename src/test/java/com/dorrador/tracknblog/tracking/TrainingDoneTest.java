/*
 * Drives one running training from the main screen to the sync. Twitter is connected first in the
 * social accounts screen, and the tracker is opened through MainActivity's request so that its
 * result can be handed back to main. The training is started, given one more fix, moved a minute
 * forward and stopped. On the done screen the test checks the average speed, types a description,
 * adds three photos with the camera, reorders and deletes them by dragging, and checks that
 * Twitter is on. Accept then finishes the tracker, and the test reads what api holds for the
 * training, the photos and the share.
 */
package com.dorrador.tracknblog.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.dorrador.tracknblog.widget.Widget;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.TestAccounts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training-done screen, and Accept handing the training to the sync. */
public class TrainingDoneTest extends TrackingTestCase {

    @Test
    public void storyPhotosPrivacyShareAndAccept() throws Exception {
        signIn("rider@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twitter connected beforehand, in the social accounts screen
        clickMenu(main, 2);
        // Side menu entry 2 opens SocialAccountFragment, and the accounts list is only read once
        // that fragment is current.
        await("the accounts", () -> current(main) instanceof SocialAccountFragment);
        ListView accounts = main.findViewById(R.id.list_social);
        // Row 1's checkbox connects Twitter, and the await holds until that row shows the
        // connected screen name.
        accounts.getChildAt(1).findViewById(R.id.checkbox).performClick();
        await("twitter", () -> text(accounts, 1, R.id.txt_name).equals(TestAccounts.TWITTER_SCREEN_NAME));
        // Started for result with REQUEST_TRACKER_ACTIVITY, so that the receiveResult call after
        // Accept reaches main under that request. Robolectric only records the intent, and the
        // next two lines take it and build the tracker from that same intent.
        main.startActivityForResult(TrackerActivity.getStartIntent(main, Sport.RUNNING), MainActivity.REQUEST_TRACKER_ACTIVITY);
        Intent trackerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        TrackerActivity activity = startTraining(Robolectric.buildActivity(TrackerActivity.class, trackerIntent).setup().get());
        // Everything stored locally and on the server is keyed by this id, so it is read right
        // after the start.
        String trackId = TrackInfoSender.getTrackId();
        // 0.001 degree north of the start fix (about 111 m), 10 s later and 5 m higher.
        fix(46.001, 7.0, 505, start + 10);
        // Moves Joda's clock 61 s ahead, so that widget 4, read as an Integer of seconds, passes
        // 60 without real waiting.
        DateTimeUtils.setCurrentMillisOffset(61000);
        await("a minute", () -> (Integer) calculator.getValueOfWidget(4) > 60);
        // the average speed's next tick (every 20 s) as its timer would run it
        int seconds = (Integer) calculator.getValueOfWidget(4);
        // Widget 6 is calculated once by hand, so its value already covers the shifted seconds
        // when the done screen reads it.
        for (Widget widget : calculator.getAllWidgets()) if (widget.getId() == 6) widget.calculateValue();
        stopTraining(activity);
        await("training done", () -> current(activity) instanceof TrainingDoneFragment);
        // Lets posts delayed by up to a second run before the stats are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the 111 m fed (0.001 degree of latitude) over those seconds, in km/h
        String average = ((TextView) activity.findViewById(R.id.txt_stat2)).getText().toString();
        // With seconds = 61: 111.15 / 61 * 3.6 ≈ 6.56 km/h, and the shown value must lie within
        // 0.3 of that.
        assertEquals(111.15 / seconds * 3.6, Double.parseDouble(average.replace(" km/h", "")), 0.3);

        ((EditText) activity.findViewById(R.id.txt_desc)).setText("Windy ride");
        GridView grid = activity.findViewById(R.id.grid);
        File shot = new File(activity.getExternalCacheDir(), "temp/tmp_image.jpg");
        for (int i = 1; i <= 3; i++) {
            // The grid's last cell is the add cell, and clicking it opens a dialog whose item 0
            // leads to the camera request that shoot answers.
            grid.getChildAt(grid.getChildCount() - 1).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            shoot(activity, shot);
            int count = i;
            // count is a final copy for the lambda, and the grid holds the photos plus the add
            // cell, so photo 1 gives 2 cells.
            await("photo " + i, () -> grid.getChildCount() == count + 1);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // The stored paths in capture order: index 0 is the first photo and index 2 is the third.
        List<String> paths = localPaths(trackId);
        // the third photo first, then the second deleted on the add cell
        drag(grid.getChildAt(2), grid.getChildAt(0));
        drag(grid.getChildAt(2), grid.getChildAt(3));
        // Two photos left, plus the add cell, give 3 cells.
        await("photos ordered", () -> localPaths(trackId).size() == 2 && grid.getChildCount() == 3);
        assertEquals(paths.get(2), localPaths(trackId).get(0));
        assertEquals(paths.get(0), localPaths(trackId).get(1));

        // shared on Twitter, which is on already
        ListView social = activity.findViewById(R.id.list_social);
        // The network rows appear after later work, so each check first runs the main looper 100
        // ms ahead.
        await("the networks", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return social.getChildCount() == 3;
        });
        assertEquals(TestAccounts.TWITTER_SCREEN_NAME, text(social, 2, R.id.txt_name));
        assertTrue(((SwitchCompat) social.getChildAt(2).findViewById(R.id.checkbox)).isChecked());
        screenshot(activity, "tracking-training-done");

        // Accept finishes the tracker, and its result intent is passed back to main under the
        // intent that started it, which leads to the sync.
        clickAction(activity, "Accept");
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(trackerIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The sync is done once no offline record remains for this training.
        await("the sync", () -> !TrainingRepo.getInstance().isOfflineExist(trackId));

        JsonObject training = api.trainings().get(0);
        assertEquals(trackId, training.get("track_id").getAsString());
        assertEquals("Windy ride", training.get("description").getAsString());
        // Privacy was never changed in this story, so the training is public.
        assertFalse(training.get("is_private").getAsBoolean());
        // uploaded in the order they were taken, each at its place after the reordering
        assertEquals(2, api.photos().size());
        // photos[0] is the first photo taken, now second (order 1), and photos[1] is the third,
        // now first (order 0).
        assertEquals(1, api.photos().get(0).get("order").getAsInt());
        assertEquals(0, api.photos().get(1).get("order").getAsInt());
        assertEquals("twitter", api.shares().get(0).get("backend").getAsString());
    }

    /**
     * Local paths of the training's stored images, in the order getTrackImages returns them.
     */
    private static List<String> localPaths(String trackId) {
        List<String> paths = new ArrayList<>();
        for (TrackImage image : TrainingRepo.getInstance().getTrackImages(trackId)) paths.add(image.getLocalPath());
        return paths;
    }

    /** A long press on a photo, then a move onto the target and a release there. */
    private static void drag(View from, View to) {
        // Both points are screen coordinates from getLocationOnScreen, dispatched to the source
        // view. The long click between down and move is what starts the drag.
        int[] a = center(from);
        int[] b = center(to);
        long t = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        from.performLongClick();
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        from.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, b[0], b[1], 0));
        ShadowLooper.idleMainLooper();
    }

    private static int[] center(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        // A view at screen (100, 200) sized 50 x 40 gives (125, 220).
        return new int[]{xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
    }
}
