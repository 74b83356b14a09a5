/*
 * Drives LoginActivity as a user would, typing into fields and clicking buttons through
 * AccountTestCase's helpers, then checks what reached the server (api's users, trackers and
 * password resets) and what the app stored (the tracker preference). Background requests post back
 * to the main looper, so results are read through await or awaitStarted, which keep idling it.
 * Each test begins with an empty server and fresh app singletons from AppTestCase, so accounts are
 * added per test.
 */
package com.dorrador.tracknblog.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.db.DatabaseHelper;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.login.LoginEmailFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: email sign-in, sign-up and password recovery through LoginActivity's fragments. */
public class EmailAccountTest extends AccountTestCase {

    @Test
    public void emailSignInTakesOverTheTrackerLeftOnThePhone() throws Exception {
        signIn("ann@example.com");
        // The tracker id saved in preferences by the first sign-in's TrackerSetter; the second
        // account must end up with this same id.
        String phoneTracker = Tracker.getTrackerPref().getTrackerId();
        // Ann logs out: the database and token go, the phone keeps its tracker.
        new DatabaseHelper(App.getContext()).clearAll();
        Token.clearToken();
        api.addUser("bob@example.com", PASSWORD, "Bob", "Rider");

        LoginActivity login = startLogin();
        // Play services were registered by AccountTestCase's @Before, so the login screen must
        // show no alert.
        assertNull("no Play services alert", alert());
        click(login, R.id.btnLoginEmail);
        type(login, R.id.etUsername, "bob@example.com");
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.btnLogin);
        awaitStarted(login, MainActivity.class);

        // Still one tracker on the server, with the phone's id and now owned by the second
        // account: the sign-in reassigns the existing tracker instead of adding another.
        assertEquals(1, api.trackers().size());
        JsonObject tracker = api.trackers().get(0);
        assertEquals(phoneTracker, tracker.get("id").getAsString());
        assertEquals(user("bob@example.com").get("id"), tracker.get("user"));
        assertEquals(phoneTracker, Tracker.getTrackerPref().getTrackerId());
    }

    /** The sign-up path too: the new account's tracker is registered on the server. */
    @Test
    public void emailSignUpEndsOnMainWithTheWelcomeAndTheTrackerRegistered() throws Exception {
        LoginActivity login = startLogin();
        click(login, R.id.btnSignUp);
        type(login, R.id.etFirstName, "Cleo");
        type(login, R.id.etLastName, "Climber");
        type(login, R.id.etEmail, "cleo@example.com");
        type(login, R.id.etPassword, PASSWORD);
        click(login, R.id.txtBirthdate);
        ((DatePickerDialog) alert()).updateDate(1990, 4, 17);
        answer(DialogInterface.BUTTON_POSITIVE);
        Spinner countries = login.findViewById(R.id.spinnerCountry);
        // Selects by the visible label; with no "Austria" entry the spinner keeps its default and
        // the country code check below fails.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Austria".equals(countries.getItemAtPosition(i))) countries.setSelection(i);
        }
        screenshot(login, "account-sign-up");
        click(login, R.id.btnSignUp);
        // The second positive answer accepts the privacy policy dialog that sign-up shows before
        // sending.
        answer(DialogInterface.BUTTON_POSITIVE); // the privacy policy

        Activity main = awaitStarted(login, MainActivity.class);
        // The welcome alert is the latest open dialog once MainActivity has started, which is what
        // alertText reads.
        assertEquals(login.getString(R.string.welcome_message), alertText());
        JsonObject cleo = user("cleo@example.com");
        assertEquals("1990-05-17", cleo.get("birthdate").getAsString());
        assertEquals("AT", cleo.getAsJsonObject("country").get("code").getAsString());
        assertEquals(1, api.trackers().size());
        assertEquals(cleo.get("id"), api.trackers().get(0).get("user"));
        assertEquals(api.trackers().get(0).get("id").getAsString(), Tracker.getTrackerPref().getTrackerId());
        screenshot(main, "account-signed-up");
    }

    @Test
    public void passwordRecoveryAsksTheServerAndReturnsToEmailSignIn() throws Exception {
        api.addUser("dan@example.com", PASSWORD, "Dan", "Rider");
        LoginActivity login = startLogin();
        click(login, R.id.btnLoginEmail);
        click(login, R.id.btnPasswordRecovery);
        type(login, R.id.etUsername, "dan@example.com");
        click(login, R.id.btnRestore);

        // The restore request runs in the background; the success alert appears only after its
        // reply is posted to the main looper.
        await("reset alert", () -> login.getString(R.string.success_pass_reset).equals(alertText()));
        assertEquals(1, api.passwordResets().size());
        assertEquals("dan@example.com", api.passwordResets().get(0));
        assertTrue(login.getCurrentFragment() instanceof LoginEmailFragment);
    }

    @Test
    public void emailFormsShowWhatIsMissingAndTheServersMessage() throws Exception {
        api.addUser("eve@example.com", PASSWORD, "Eve", "Rider");
        LoginActivity login = startLogin();
        click(login, R.id.btnLoginEmail);
        click(login, R.id.btnLogin);
        // Submitting the empty form sets errors on both fields locally, without a request.
        assertEquals(login.getString(R.string.email_required), error(login, R.id.etUsername));
        assertEquals(login.getString(R.string.password_required), error(login, R.id.etPassword));
        screenshot(login, "account-sign-in-email");

        type(login, R.id.etUsername, "eve@example.com");
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The alert shows the server's error text as sent, so the test matches it word for word.
        await("server message", () -> "Unable to log in with provided credentials.".equals(alertText()));
        answer(DialogInterface.BUTTON_POSITIVE);

        click(login, R.id.btnPasswordRecovery);
        type(login, R.id.etUsername, "nobody@example.com");
        click(login, R.id.btnRestore);
        await("server message", () -> "User with this email address does not exist.".equals(alertText()));

        // No failure path may start another activity, register a tracker or record a reset.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(api.trackers().isEmpty() && api.passwordResets().isEmpty());
    }

    /**
     * setup() takes the activity through create, start and resume, so its views can be found and
     * clicked.
     */
    static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String error(Activity activity, int id) {
        // getError is null when the field has no error, and the helper passes that on as null.
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}
