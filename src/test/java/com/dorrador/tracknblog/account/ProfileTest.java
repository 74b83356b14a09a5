/*
 * Drives the people search, profile, follows, sport filter, profile edit, password change and bug
 * report screens through Robolectric, checking both what the screens show and what the api object
 * records. Each test signs in first, builds its activities itself, and feeds results back by hand
 * wherever the app would start another activity. The private helpers open a profile, read a
 * follows list, press an edit screen's toolbar accept button, write a photo file and count list
 * rows. Many steps use await because the screens update only after their requests finish.
 */
package com.dorrador.tracknblog.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.BugTrackingActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.PasswordEditActivity;
import com.dorrador.tracknblog.ui.activities.ProfileEditActivity;
import com.dorrador.tracknblog.ui.activities.UserActivity;
import com.dorrador.tracknblog.ui.fragments.user.FollowsUserList;
import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-10: people search, profiles and follows; profile edit, password change, bug report. */
public class ProfileTest extends AccountTestCase {

    @Test
    public void peopleSearchPagesThroughTheResultsAndOpensAProfile() throws Exception {
        signIn("ann@example.com");
        // All 24 users share the last name Glider, so every one matches the search and the results
        // need more than one page.
        for (int i = 1; i <= 24; i++) {
            api.addUser("pilot" + i + "@example.com", PASSWORD, "Pilot" + i, "Glider");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tabSearchTab);
        ((EditText) main.findViewById(R.id.action_bar_search)).setText("glider");
        ListView list = main.findViewById(R.id.list_results);
        // The first page holds 20 rows; selecting row 19, the last of them, scrolls to the end and
        // makes the list load the remaining 4.
        await("first page", () -> rows(list) == 20);
        list.setSelection(19);
        await("second page", () -> rows(list) == 24);
        screenshot(main, "account-search");

        // The first row is expected to be pilot1, so its id must be the one the started
        // UserActivity receives.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // A missing extra reads as 0 and fails the comparison, so this also proves the extra is
        // set.
        assertEquals(user("pilot1@example.com").get("id").getAsLong(), profile.getLongExtra("userID", 0));
    }

    @Test
    public void followingFromAProfileUpdatesTheCountsAndBothLists() throws Exception {
        User ann = signIn("ann@example.com");
        api.addUser("bob@example.com", PASSWORD, "Bob", "Rider");
        long bob = user("bob@example.com").get("id").getAsLong();
        UserActivity bobs = profile(UserFragment.getBundle(bob, "Bob Rider"));
        // Another user's profile hides the edit button; the own profile below shows it and hides
        // follow instead.
        assertEquals(android.view.View.GONE, bobs.findViewById(R.id.btn_edit_profile).getVisibility());

        click(bobs, R.id.btn_follow);
        // The follow request finishes after the click, so the test waits for the follower count
        // text rather than reading it at once.
        await("followed", () -> "1".equals(text(bobs, R.id.txt_followers_count)));
        assertEquals(bobs.getString(R.string.following), text(bobs, R.id.txt_btn_follow));
        screenshot(bobs, "account-profile-followed");
        // Checks the follower count the api object records, looking Bob up by id.
        assertEquals(1, api.users().stream().filter(u -> u.get("id").getAsLong() == bob).findFirst().get()
                .get("follower_count").getAsInt());
        // Bob's followers list must name the signed-in user; listed pops the list again, so the
        // follow button is still there for the unfollow below.
        assertEquals("Ann Rider", listed(bobs, R.id.block_followers));

        UserActivity own = profile(UserFragment.getBundle(ann));
        await("own profile", () -> "1".equals(text(own, R.id.txt_follows_count)));
        assertEquals(android.view.View.VISIBLE, own.findViewById(R.id.btn_edit_profile).getVisibility());
        assertEquals(android.view.View.GONE, own.findViewById(R.id.btn_follow).getVisibility());
        assertEquals("Bob Rider", listed(own, R.id.block_following));

        // A second tap on the same button unfollows, and the count goes back to 0 both on screen
        // and in the api record.
        click(bobs, R.id.btn_follow);
        await("unfollowed", () -> "0".equals(text(bobs, R.id.txt_followers_count)));
        assertEquals(0, user("bob@example.com").get("follower_count").getAsInt());
    }

    @Test
    public void aSportChipTappedWhileTheListLoadsShowsThatSport() throws Exception {
        User ann = signIn("ann@example.com");
        // Epoch seconds; the trainings start two hours, ninety minutes and one hour ago.
        long now = System.currentTimeMillis() / 1000;
        api.addTraining(ann.getUserId(), "run-1", Sport.RUNNING, now - 7200);
        api.addTraining(ann.getUserId(), "run-2", Sport.RUNNING, now - 5400);
        api.addTraining(ann.getUserId(), "ride", Sport.BICYCLE, now - 3600);
        UserActivity own = profile(UserFragment.getBundle(ann));
        ViewGroup chips = own.findViewById(R.id.trainings_count_block);
        await("sport chips", () -> { // the app builds them 200 ms after the summary comes
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // One chip per sport: running and cycling.
            return chips.getChildCount() == 2;
        });

        // running (two trainings, so first), then cycling while the running list loads
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        ListView list = own.findViewById(R.id.list);
        // Only the single ride may remain once the list settles; if the running response arrived
        // late and replaced it, the count after the headers would be 2.
        await("the rides", () -> rows(list) - list.getHeaderViewsCount() == 1);
        assertEquals(Sport.BICYCLE, (int) ((Track) list.getItemAtPosition(list.getHeaderViewsCount())).getSport());
    }

    @Test
    public void profileEditSendsTheFieldsAndTheNewAvatar() throws Exception {
        User ann = signIn("ann@example.com");
        UserActivity own = profile(UserFragment.getBundle(ann));
        click(own, R.id.btn_edit_profile);
        // Robolectric starts no activity, so the edit screen is built from the intent the profile
        // screen asked to start.
        Activity edit = Robolectric.buildActivity(ProfileEditActivity.class,
                shadowOf(own).getNextStartedActivity()).setup().get();
        type(edit, R.id.etFirstName, "Anna");
        type(edit, R.id.etWeight, "61.5");
        screenshot(edit, "account-profile-edit");
        click(edit, R.id.btn_change_avatar);
        // Plays the image picker: the picture's file URI comes back as a successful result to the
        // request the avatar button started.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture("avatar.jpg")));
        accept(edit);

        // Saving ends by finishing the screen with RESULT_OK, which happens only after the save
        // request completes.
        await("saved", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JsonObject anna = user("ann@example.com");
        assertEquals("Anna", anna.get("first_name").getAsString());
        // A delta of 0 demands exactly 61.5.
        assertEquals(61.5, anna.get("weight").getAsDouble(), 0);
        // The avatar upload is stored under the media/avatars/ prefix.
        assertTrue(anna.get("avatar").getAsString().startsWith("media/avatars/"));
    }

    @Test
    public void passwordChangeNeedsMatchingPasswordsAndKeepsTheUserSignedIn() throws Exception {
        User ann = signIn("ann@example.com");
        UserActivity own = profile(UserFragment.getBundle(ann));
        click(own, R.id.btn_edit_profile);
        Activity profileEdit = awaitStarted(own, ProfileEditActivity.class);
        click(profileEdit, R.id.btn_change_password);
        Activity edit = awaitStarted(profileEdit, PasswordEditActivity.class);
        type(edit, R.id.etCurPass, PASSWORD);
        type(edit, R.id.etNewPass, "newpass12");
        type(edit, R.id.etReNewPass, "newpass21");
        accept(edit);
        // Mismatched new passwords set an error on the repeat field, and it is read straight after
        // accept.
        assertEquals(edit.getString(R.string.passwords_not_equals), ((EditText) edit.findViewById(R.id.etReNewPass)).getError().toString());

        type(edit, R.id.etReNewPass, "newpass12");
        accept(edit);
        await("changed", () -> edit.getString(R.string.pass_success_changed).equals(alertText()));
        // After the change the saved token must still equal the api's token for this account, so
        // the user stays signed in.
        assertEquals(api.tokenOf("ann@example.com"), Token.getTokenPref());
        // Confirming the success alert closes the password screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void bugReportSendsTheTextAndTheScreenshot() throws Exception {
        signIn("ann@example.com");
        Activity report = Robolectric.buildActivity(BugTrackingActivity.class).setup().get();
        // An empty description stops the report with the fill_comment alert, which is dismissed
        // before the form is filled in.
        accept(report);
        assertEquals(report.getString(R.string.fill_comment), alertText());
        answer(DialogInterface.BUTTON_POSITIVE);

        type(report, R.id.txt_desc, "The map froze");
        screenshot(report, "account-bug-report");
        click(report, R.id.btn_add_screenshot);
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picture("screen.jpg")));
        accept(report);
        await("sent", () -> report.getString(R.string.bug_sent).equals(alertText()));
        assertEquals(1, api.reports().size());
        assertEquals("The map froze", api.reports().get(0).get("text").getAsString());
        // The screenshot picked above must reach the report as exactly one attachment.
        assertEquals(1, api.reports().get(0).get("screenshots").getAsInt());
    }

    private static UserActivity profile(android.os.Bundle args) {
        // Uses the activity's own start intent so the bundle reaches it as the app would pass it.
        UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                UserActivity.getStartIntent(App.getContext(), args)).setup().get();
        // Runs the work the activity posted while starting, so the profile has loaded before the
        // caller reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the follows list behind this block and gives the one name it shows. */
    private static String listed(UserActivity profile, int block) throws Exception {
        click(profile, block);
        // Tapping the block must replace the content with a FollowsUserList.
        assertTrue(MainScreenTest.content(profile) instanceof FollowsUserList);
        ListView list = profile.findViewById(R.id.list_results);
        // Waits until the adapter holds exactly one entry and that entry has been laid out as a
        // child view.
        await("list", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        String name = text(list.getChildAt(0), R.id.txt_user_name);
        // Goes back to the profile so the caller can keep using its views.
        profile.getSupportFragmentManager().popBackStackImmediate();
        return name;
    }

    /** Presses the accept button an edit screen has in its toolbar. */
    private static void accept(Activity edit) {
        ((ViewGroup) edit.findViewById(R.id.block_actions)).getChildAt(0).performClick();
        // Runs whatever the accept handler posted before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** A photo file as a gallery picker hands it back. */
    private static Uri picture(String name) throws Exception {
        // Written to the app's cache directory, where the app can read it back through the file
        // URI.
        File file = new File(App.getContext().getCacheDir(), name);
        // A small solid-colour bitmap is enough for a valid JPEG.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static int rows(ListView list) {
        // Footer views (such as a loading row) are not results, so they are subtracted; for
        // example, 21 adapter entries with one footer count as 20, and no adapter yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
