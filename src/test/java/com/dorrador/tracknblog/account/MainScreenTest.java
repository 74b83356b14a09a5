/*
 * Exercises MainActivity after a sign-in made through the app's own requests: its tabs and drawer,
 * logging out, a stale token, the version check, shutting down and push messages. Tests act
 * through clicks, drawer positions, key events, dialog answers and the push service, then check
 * the fragment in content_frame, the intents the activity started, the stored token and user, and
 * the server's tracker records. Every helper idles the main looper after acting, because fragment
 * transactions and posted callbacks only take effect there; await keeps idling until a background
 * result lands.
 */
package com.dorrador.tracknblog.account;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.service.PushListenerService;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.activities.CoordinatesActivity;
import com.dorrador.tracknblog.ui.activities.ExitActivity;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.contest.BlankLoaderFragment;
import com.dorrador.tracknblog.ui.fragments.main.CurrentsSportsFragment;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.ui.fragments.main.FeedPagerFragment;
import com.dorrador.tracknblog.ui.fragments.main.SearchFragment;
import com.dorrador.tracknblog.ui.fragments.main.SendCoordinatesFragment;
import com.dorrador.tracknblog.ui.fragments.main.TrainingsFragment;
import com.dorrador.tracknblog.ui.fragments.other.BugReportFragment;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.dorrador.tracknblog.ui.fragments.track.TrackFragment;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.utils.RunConfiguration;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8: the main screen's tabs and drawer, log out, shut down and the update check, push. */
public class MainScreenTest extends AccountTestCase {

    @Test
    public void tabsAndDrawerOpenTheirScreensAndBackPops() throws Exception {
        signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no tab touched, the main screen opens on CurrentsSportsFragment.
        assertTrue(content(main) instanceof CurrentsSportsFragment);
        click(main, R.id.tabCompTab);
        // the competition tab loads the contests, then shows them
        await("contests", () -> main.tabCompetition.isSelected() && !(content(main) instanceof BlankLoaderFragment));
        // Pairs of tab id and the fragment class it must put in content_frame; each click also
        // checks the tab is marked selected.
        Object[][] tabs = {{R.id.tabLine, FeedPagerFragment.class}, {R.id.tabMyTrainings, TrainingsFragment.class},
                {R.id.tabSearchTab, SearchFragment.class}, {R.id.tabFreeFly, CurrentsSportsFragment.class}};
        for (Object[] tab : tabs) {
            click(main, (Integer) tab[0]);
            assertEquals(tab[1], content(main).getClass());
            assertTrue(main.findViewById((Integer) tab[0]).isSelected());
        }
        click(main, R.id.tabSearchTab);
        // Tapping Search while it is already shown must keep its search field in the action bar.
        click(main, R.id.tabSearchTab); // again while on Search: its search field stays
        assertNotNull(main.findViewById(R.id.action_bar_search));
        click(main, R.id.tabFreeFly);

        // Drawer positions used here: 0 profile, 1 devices, 2 social accounts, 3 bug report, 4
        // coordinates, 5 shut down, 6 log out.
        drawer(main, 1); // Devices
        assertTrue(content(main) instanceof DevicesListFragment);
        back(main);
        assertTrue(content(main) instanceof CurrentsSportsFragment);
        drawer(main, 2); // Social accounts
        assertTrue(content(main) instanceof SocialAccountFragment);
        screenshot(main, "account-social-accounts");
        back(main);
        assertTrue(content(main) instanceof CurrentsSportsFragment);
        // Each Back popped the drawer screen it followed, so no back stack entries remain.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // Positions 0, 3 and 4 start their own activities rather than replacing main's content;
        // opened starts each and content reads its fragment.
        assertTrue(content(opened(main, 0, UserActivity.class)) instanceof UserFragment);
        assertTrue(content(opened(main, 3, BugTrackingActivity.class)) instanceof BugReportFragment);
        assertTrue(content(opened(main, 4, CoordinatesActivity.class)) instanceof SendCoordinatesFragment);
    }

    @Test
    public void logOutFromTheDrawerReturnsToLoginWithNothingStored() throws Exception {
        User ann = signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Log out first asks for confirmation; only the positive answer signs out.
        drawer(main, 6);
        assertEquals("Do you want to log out?", alertText());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertLoggedOut(main, ann);
    }

    @Test
    public void noStoredUserOrAStaleTokenEndsOnTheLoginScreen() throws Exception {
        // Started with nobody signed in, it goes straight back to the login screen.
        MainActivity nobody = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored user, MainActivity starts LoginActivity and finishes itself during setup.
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nobody.isFinishing());

        User ann = signIn("ann@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the start-up push registration has reached the server, so only the search
        // below runs with the replaced token.
        await("tracker updated", () -> api.trackers().get(0).has("notification_id"));
        // The server knows no such token, so its next request is refused.
        new Token("revoked-on-the-server").saveInPref();
        click(main, R.id.tabSearchTab);
        ((EditText) main.findViewById(R.id.action_bar_search)).setText("bob");
        assertLoggedOut(main, ann);
    }

    @Test
    public void aNewerVersionAsksToUpdateAndShutDownExits() throws Exception {
        signIn("ann@example.com");
        // 86 is above the build's version, so the start-up check must offer an update.
        api.setAppVersion(86); // the build is versionCode 85
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await("update dialog", () -> main.getString(R.string.new_app).equals(alertText()));
        // Declining the update leaves MainActivity open for the drawer.
        answer(DialogInterface.BUTTON_NEGATIVE);

        drawer(main, 5);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes ExitActivity replace the whole task, and ExitActivity
        // finishes as soon as it is set up, closing the app.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void theSameVersionAsksNothing() throws Exception {
        signIn("ann@example.com");
        api.setAppVersion(85);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isNeedUpdateRequest turns false once the version check has run; only after that is the
        // absence of an alert meaningful.
        await("version checked", () -> !com.dorrador.tracknblog.utils.Utils.isNeedUpdateRequest());
        // An equal version must show no dialog at all.
        assertNull(alert());
    }

    @Test
    public void pushRegistersWithTheTrackerAndNotificationsOpenWhatTheyAreAbout() throws Exception {
        User ann = signIn("ann@example.com");
        api.addUser("bob@example.com", PASSWORD, "Bob", "Rider");
        long bob = user("bob@example.com").get("id").getAsLong();
        // The training's start time is in seconds, 3600 s before now.
        long training = api.addTraining(ann.getUserId(), "track-1", 5, System.currentTimeMillis() / 1000 - 3600);
        // The controller is kept so notification intents can later be delivered to this same
        // activity through newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // The push id appears in the tracker preference only after registration has finished in
        // the background.
        await("push id on the tracker", () -> Tracker.getTrackerPref().getPushID() != null);
        // the id the app registered and stored is the one the server has for the tracker
        String registrationId = main.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(MainActivity.PROPERTY_REG_ID, null);
        // The registration id saved under LoginActivity's preferences must equal both the server's
        // notification_id and the tracker's push id.
        assertEquals(registrationId, str(api.trackers().get(0), "notification_id"));
        assertEquals(registrationId, Tracker.getTrackerPref().getPushID());

        // A follow message carries the follower's id; tapping it must open UserActivity with that
        // id in the userID extra.
        push("action", "follow", "user", String.valueOf(bob), "username", "Bob Rider", "message", "Bob Rider follows you");
        // The tap starts MainActivity again; newIntent hands that intent to the running activity,
        // which then starts the profile.
        controller.newIntent(tapNotification(main));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getLongExtra("userID", 0));

        // A like message carries the training id; tapping it must show TrackFragment inside main's
        // content frame instead of starting an activity.
        push("action", "like", "user", String.valueOf(bob), "training_id", String.valueOf(training), "message", "Bob Rider likes your training");
        controller.newIntent(tapNotification(main));
        await("the liked training", () -> content(main) instanceof TrackFragment);
    }

    /** Hands the app's push listener a message as GCM does: the data as strings under their keys. */
    private static void push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call builds a new service and passes the configured sender id with the data.
        Robolectric.setupService(PushListenerService.class).onMessageReceived(RunConfiguration.senderID, data);
    }

    /** Taps the notification shown: its PendingIntent starts the activity it holds. */
    private static Intent tapNotification(MainActivity main) throws Exception {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the PendingIntent of the first notification the manager lists, then returns the
        // activity intent it started.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertLoggedOut(MainActivity main, User user) throws Exception {
        Activity login = awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logging out must remove the stored token and the user's database row as well as open the
        // login screen.
        assertNull(Token.getTokenPref());
        assertNull(UserRepo.getInstance().getUser(user.getUserId()));
        assertTrue(login instanceof LoginActivity);
    }

    static Fragment content(FragmentActivity activity) {
        ShadowLooper.idleMainLooper();
        // content_frame holds main's current screen; the looper is idled first so pending
        // transactions have been applied.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks the drawer's menu entry at this position. */
    static void drawer(MainActivity main, int position) {
        // The drawer list only exists once the menu is shown.
        main.showMenu();
        ShadowLooper.idleMainLooper();
        ListView menu = main.findViewById(android.R.id.list);
        // getChildAt counts the rows on screen, so the position equals the entry index only while
        // the list sits at its top.
        menu.performItemClick(menu.getChildAt(position), position, menu.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** The activity a drawer entry starts, started. */
    private static FragmentActivity opened(MainActivity main, int position, Class<? extends FragmentActivity> expected) {
        drawer(main, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        FragmentActivity opened = Robolectric.buildActivity(expected, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    private static void back(Activity activity) {
        // A Back press is sent as a down then an up event, as a real key press delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String str(JsonObject o, String key) {
        // A missing key and a JSON null both yield null instead of throwing.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
