/*
 * Drives MainActivity's competitions tab under Robolectric. Each test signs in, builds the
 * activity and acts on its views, dialogs and services, then checks both the screen text and what
 * reached api or tracking. The waits and inputs come from superclass helpers: await,
 * awaitWithFixes, gpsFix, pressAlert and runService. refreshedMain waits until the daily contest
 * refresh has finished. openContestScreen builds on it to reach contest 1's ContestFragment after
 * a check-in. Tests that depend on the task schedule fix Joda time with DateTimeUtils before
 * opening the screen, because the countdown and the task state are read from that clock.
 */
package com.dorrador.tracknblog.contests;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.CheckInService;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.contest.ChatFragment;
import com.dorrador.tracknblog.ui.fragments.contest.CheckInFragment;
import com.dorrador.tracknblog.ui.fragments.contest.ContestFragment;
import com.dorrador.tracknblog.ui.fragments.contest.LiveTrackerInstructionsFragment;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contest jobs, driven through MainActivity's competitions tab against the server stand-ins
 * (contests from stubs/server/contests.json: contest 1 runs from yesterday with a task today, its
 * take-off at 46.2469, 13.5892; contest 2 starts in ten days).
 */
public class ContestsTest extends ContestTestCase {

    /**
     * A point a few metres from contest 1's take-off, close enough for a check-in to be accepted.
     * The same point is the source of the UTM and decimal text asserted in reportBackAndChat.
     */
    private static final double TAKE_OFF_LAT = 46.2470, TAKE_OFF_LON = 13.5890;

    @Test
    public void competitionsTabShowsTheRefreshedList() throws Exception {
        signIn("pilot@example.com");
        // This morning's refresh stored a contest the organisers have dropped since.
        List<Contest> stored = ApiRequest.getService().listContest();
        // The second listed contest gets an id and title that a fresh listing does not contain.
        // The pull below can then prove that stale entries are dropped, not merged.
        stored.get(1).setContestId(3L);
        stored.get(1).setTitle("Cancelled Cup");
        ContestRepo.getInstance().saveContests(stored);
        SharedPreferences requests = RuntimeEnvironment.getApplication().getSharedPreferences("requests", Context.MODE_PRIVATE);
        // Recording the contest request as made just now keeps the activity from refreshing on
        // start. The tab therefore first shows the stored list, which includes Cancelled Cup.
        requests.edit().putLong("contest", System.currentTimeMillis()).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.tabCompetition.performClick();
        String shown = screen(main);
        assertTrue(shown, shown.contains("Cancelled Cup") && shown.contains("Kobarid, Slovenia"));

        // A pull on the swipe layout starts the refresh that replaces the stored list with the
        // server's.
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipe));
        await("the refreshed list", () -> screen(main).contains("Stand-in Alpine Cup"));
        assertFalse(screen(main).contains("Cancelled Cup"));
        // The badge counts the two refreshed contests, because no check-in is stored that would
        // replace the count with the check-in mark.
        assertEquals("2", main.badgeComp.getText().toString());
        screenshot(main, "contests-1-list");

        // a contest starting in ten days opens its check-in screen with the days left
        ListView list = (ListView) main.findViewById(R.id.contest_list);
        // Position 1 is the contest that starts in ten days. The pattern accepts 10 or 11 days
        // left, so the assertion holds whichever way the remaining part of today is counted.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shown = screen(main);
        assertTrue(main.getCurrentFragment() instanceof CheckInFragment);
        assertTrue(shown, shown.contains("Stand-in Alpine Cup") && shown.matches("(?s).*\\n1[01] days left\\n.*"));
        main.findViewById(R.id.btn_check_in).performClick();
        // Ten days ahead is outside the three-day check-in window, so pressing the button only
        // raises this alert.
        assertEquals("Check-in opens three days before the contest starts.", alert());
    }

    @Test
    public void checkInFromTheTakeOff() throws Exception {
        signIn("pilot@example.com");
        // With no check-in stored, the badge is the contest count, 2.
        MainActivity main = refreshedMain("2");
        main.tabCompetition.performClick();
        screen(main);
        ListView list = (ListView) main.findViewById(R.id.contest_list);
        // Position 0 is contest 1, which is running now, so its check-in can go ahead.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screenshot(main, "contests-2-check-in");

        // no GPS fix within the two minutes the check-in waits
        runService(CheckInService.class);
        main.findViewById(R.id.btn_check_in).performClick();
        // TimeOutTask is a private inner class of CheckInFragment. Building it by reflection with
        // the current fragment as its outer instance, then running it at once, replaces waiting
        // two minutes for the real timer.
        Constructor<?> timeout = Class.forName(CheckInFragment.class.getName() + "$TimeOutTask")
                .getDeclaredConstructor(CheckInFragment.class);
        timeout.setAccessible(true);
        ((TimerTask) timeout.newInstance(main.getCurrentFragment())).run();
        assertEquals("No GPS fix yet", alert());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // 27 km from the take-off
        runService(CheckInService.class);
        main.findViewById(R.id.btn_check_in).performClick();
        // Latitude 46.0 at the take-off's longitude is about 0.247 degrees, roughly 27 km, south
        // of the take-off. awaitWithFixes keeps feeding this fix until the distance alert appears.
        awaitWithFixes("the distance error", 46.0, TAKE_OFF_LON, () -> alert() != null && alert().startsWith("You are too far"));
        String status = api.checkIns().get(0).get("checkin_status").getAsString();
        assertTrue(status, status.startsWith("too_far:27"));
        // The status is "too_far:" followed by metres, and substring(8) removes that 8-character
        // prefix. For example, "too_far:27468" gives 27.468 km, which the distance_error format
        // must reproduce exactly in the alert.
        assertEquals(String.format(main.getString(R.string.distance_error), Double.parseDouble(status.substring(8)) / 1000),
                alert());
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // A fix at the take-off with accuracy 8 is in place before the service runs, so this
        // attempt starts from a good position.
        gpsFix(TAKE_OFF_LAT, TAKE_OFF_LON, 8);
        runService(CheckInService.class);
        main.findViewById(R.id.btn_check_in).performClick();
        awaitWithFixes("the check-in", TAKE_OFF_LAT, TAKE_OFF_LON, () -> "You are checked in.".equals(alert()));
        JsonObject checkIn = api.checkIns().get(0);
        assertEquals("checked_in", checkIn.get("checkin_status").getAsString());
        // The check-in sent to api names this phone's tracker id.
        assertEquals(com.dorrador.tracknblog.models.Tracker.getTrackerPref().getTrackerId(), checkIn.get("tracker_id").getAsString());
        // A successful check-in also sends the position to tracking, so the last path chunk must
        // carry the take-off latitude.
        Pathchunk.PathCunk last = tracking.getPathChunks().get(tracking.getPathChunks().size() - 1);
        assertEquals(TAKE_OFF_LAT, last.getLatBase(), 1e-4);
        // The check-in is stored locally against contest 1.
        assertEquals(1L, (long) ContestRepo.getInstance().getCheckIn().getContestId());

        // Contest services are started before the check-in alert is confirmed. Confirming it then
        // leads to the ContestFragment with its checked-in status.
        runContestServices();
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.getCurrentFragment() instanceof ContestFragment);
        String shown = screen(main);
        assertTrue(shown, shown.contains("Stand-in Paragliding Open") && shown.contains("Checked in"));
    }

    @Test
    public void contestScreenRunsTheLiveTracker() throws Exception {
        // half an hour before the start of today's task (12:30 in the contest's time)
        DateTimeUtils.setCurrentMillisFixed(contestTime(12, 0));
        MainActivity main = openContestScreen();
        await("today's task and countdown", () -> screen(main).contains("-00:30:00"));
        String shown = screen(main);
        assertTrue(shown, shown.contains("Task 2") && shown.contains("Start time") && shown.contains("On the ground"));
        screenshot(main, "contests-3-contest");

        main.findViewById(R.id.btn_leaderboard).performClick();
        // The leaderboard opens in another app through an ACTION_VIEW intent, which is read back
        // from the shadow instead of being launched.
        Intent leaderboard = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, leaderboard.getAction());
        // the contest's day, while the phone's date is the day before
        assertEquals(Uri.parse("http://127.0.0.1:8080/leaderboard/1/" + contestDay()), leaderboard.getData());

        // the live tracker on: competition mode, the phone's state and positions reach the tracking server
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        // Chunks are counted before tracking starts, so the wait below only detects chunks sent by
        // this session. The index chunks is the first new one.
        int chunks = tracking.getPathChunks().size();
        gpsFix(46.30, 13.60, 8);
        main.findViewById(R.id.btn_switch_tracking).performClick();
        assertEquals("Start the live tracker?", alert());
        // ParaglidingService is running before the alert is accepted. Accepting flips the button
        // to its stop label and puts BaseLocationService into competition mode.
        runService(ParaglidingService.class);
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Stop tracking", ((TextView) main.findViewById(R.id.btn_switch_tracking)).getText().toString());
        assertEquals(BaseLocationService.COMPETITION_MODE, BaseLocationService.getCurrentMode());
        awaitWithFixes("a position on the tracking server", 46.30, 13.60, () -> tracking.getPathChunks().size() > chunks);
        assertEquals(46.30, tracking.getPathChunks().get(chunks).getLatBase(), 1e-4);
        // The 80% level from the sticky battery broadcast above must appear in the latest state
        // info sent to tracking.
        assertEquals(80, tracking.getStateInfos().get(tracking.getStateInfos().size() - 1).getBatt());

        main.findViewById(R.id.btn_switch_tracking).performClick();
        assertEquals("Stop the live tracker?", alert());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Start tracking", ((TextView) main.findViewById(R.id.btn_switch_tracking)).getText().toString());

        // The instructions open on top of ContestFragment, and back returns to it.
        main.findViewById(R.id.instructions).performClick();
        screen(main);
        assertTrue(main.getCurrentFragment() instanceof LiveTrackerInstructionsFragment);
        main.onBackPressed();
        screen(main);
        assertTrue(main.getCurrentFragment() instanceof ContestFragment);

        // past the task's deadline (19:00)
        DateTimeUtils.setCurrentMillisFixed(contestTime(20, 0));
        // No view is touched here; await polls until the screen reflects the moved clock and shows
        // the task complete.
        await("the task complete", () -> screen(main).contains("Task 2 Complete"));
    }

    @Test
    public void dayPhotoWithItsCaption() throws Exception {
        // noon in the contest's time, while the phone's date is the day before
        DateTimeUtils.setCurrentMillisFixed(contestTime(12, 0));
        MainActivity main = openContestScreen();
        gpsFix(TAKE_OFF_LAT, TAKE_OFF_LON, 8);
        // With a fix at the take-off and no flight recorded, the pilot's status reads On the
        // ground.
        await("the pilot's confirmation", () -> screen(main).contains("On the ground"));
        // in the air since 11:00: the status of the contest's day, as a pull refreshes it
        api.addTraining(User.loadUserID(), "flight", Sport.PARAGLIDING, contestTime(11, 0) / 1000);
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipe));
        await("the pilot's status", () -> screen(main).contains("Fly"));

        main.findViewById(R.id.btn_take_photo).performClick();
        // The take-photo button starts the camera for a result, and the shadow hands back the
        // intent instead of opening an app.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app's part: a photo written where the app's FileProvider URI points (its "cache"
        // root is the external cache; Robolectric cannot close provider file descriptors on this JDK)
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.dorrador.tracknblog.provider/cache/temp/tmp_image.jpg", output.toString());
        // An 800x600 JPEG at quality 90 is written to the external cache's temp folder, filling
        // the file that the provider URI maps to.
        try (OutputStream out = new FileOutputStream(new File(main.getExternalCacheDir(), "temp/tmp_image.jpg"))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data makes the app read the photo from the file it chose, then ask for
        // a caption in a dialog.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        screen(main);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("Take-off at dawn");
        pressAlert(DialogInterface.BUTTON_POSITIVE);

        // The upload ends with a Thank you alert. The stored photo carries the caption and the
        // contest's day, not the phone's date.
        await("the upload", () -> "Thank you".equals(alert()));
        JsonObject photo = api.dayPhotos().get(0);
        assertEquals("Take-off at dawn", photo.get("description").getAsString());
        assertEquals(contestDay().toString(), photo.get("date").getAsString());
    }

    @Test
    public void reportBackAndChat() throws Exception {
        MainActivity main = openContestScreen();
        // the organisers' welcome is unread
        await("the unread count", () -> screen(main).contains("Task 2")
                && "1".equals(((TextView) main.findViewById(R.id.message_count)).getText().toString()));

        // GPS off: the alert, and no fix timeout left to alert again later
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.report_back).performClick();
        // Item 1 of the report-back list is the retrieve request, which needs a fix, so with GPS
        // off it alerts instead.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Turn on GPS in the location settings.", alert());
        Timer timeout = ReflectionHelpers.getField(main.getCurrentFragment(), "locFixTimeoutTimer");
        // Timer.schedule throws IllegalStateException once the Timer is cancelled. This shows that
        // the fragment cancelled its fix timeout instead of leaving it to alert later.
        assertThrows(IllegalStateException.class, () -> timeout.schedule(new TimerTask() { public void run() { } }, 0));
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        main.findViewById(R.id.report_back).performClick();
        android.app.AlertDialog templates = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 of the list carries the unread count, which is 1 for the organisers' welcome.
        assertEquals("Chat(1)", templates.getListView().getAdapter().getItem(3).toString());
        shadowOf(templates).clickOnItem(1); // need retrieve, with the location
        awaitWithFixes("the report", TAKE_OFF_LAT, TAKE_OFF_LON, () -> ShadowToast.showedToast("Success"));
        JsonObject report = api.chatMessages().get(1);
        // Index 1, because the welcome is message 0. The body is the template text followed by the
        // fix as UTM and as decimal degrees to six places, and the sender marks it as coming from
        // the app.
        assertEquals("I need a retrieve\nUTM: 33T 391230 5122458\nDD: 46.247000, 13.589000", report.get("body").getAsString());
        assertEquals("mobile_app", report.get("sender").getAsString());

        main.findViewById(R.id.report_back).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        await("the chat", () -> screen(main).contains("I need a retrieve"));
        assertTrue(main.getCurrentFragment() instanceof ChatFragment);
        String shown = screen(main);
        assertTrue(shown, shown.contains("Welcome to the Stand-in Paragliding Open"));
        ListView chat = (ListView) main.findViewById(R.id.chat_list);
        // The chat holds two rows: the welcome and the report.
        assertEquals(2, chat.getCount());
        assertNull(chat.getItemAtPosition(chat.getCount()));
        screenshot(main, "contests-4-chat");

        ((EditText) main.findViewById(R.id.edit_message)).setText("Landed in Tolmin");
        main.findViewById(R.id.btn_send).performClick();
        // Sending adds the third row once api has the message, and it clears the input field.
        await("the sent message in the chat", () -> chat.getCount() == 3);
        assertEquals("Landed in Tolmin", api.chatMessages().get(2).get("body").getAsString());
        assertEquals("", ((EditText) main.findViewById(R.id.edit_message)).getText().toString());
        main.onBackPressed();
        // Leaving the chat counts every message as read, so the unread count view is hidden.
        await("no unread message", () -> !main.findViewById(R.id.message_count).isShown());
    }

    /**
     * The main screen once its daily refresh of the contests has ended (it stores the check-in
     * before the contests): the competitions tab's badge shows the number of contests, or the
     * check-in mark.
     */
    private static MainActivity refreshedMain(String badge) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh finishes after setup returns, so await polls until the badge is visible with
        // the expected text.
        await("the daily refresh", () -> main.badgeComp.isShown() && badge.equals(main.badgeComp.getText().toString()));
        return main;
    }

    /** The contest screen of contest 1, checked in from its take-off, as the competitions tab opens it. */
    private MainActivity openContestScreen() throws Exception {
        signIn("pilot@example.com");
        // checkedIn stores a check-in to contest 1 at the take-off, so the badge shows the
        // font_action_accept mark instead of a count.
        checkedIn(1, TAKE_OFF_LAT, TAKE_OFF_LON);
        MainActivity main = refreshedMain(RuntimeEnvironment.getApplication().getString(R.string.font_action_accept));
        main.tabCompetition.performClick();
        screen(main);
        ListView list = (ListView) main.findViewById(R.id.contest_list);
        // Contest services are started before contest 1 is opened, so they are running when
        // ContestFragment appears.
        runContestServices();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen(main);
        assertTrue(main.getCurrentFragment() instanceof ContestFragment);
        return main;
    }
}
