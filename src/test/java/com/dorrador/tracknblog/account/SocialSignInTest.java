/*
 * Signs in with Facebook, Google and Twitter from the login screen and checks what the api object
 * then records for the user, their social account and their tracker. For Facebook, the SDK's
 * background work is held in facebookWork rather than run; facebookSignIn hands back a login
 * result by hand, then digs the Graph "me" request out of that held work and answers it directly.
 * New accounts pass the privacy policy alert and, when the social profile lacks data, the social
 * sign-up form that signUp completes. Known accounts go straight to the main screen.
 */
package com.dorrador.tracknblog.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.ui.activities.LoginActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.login.SignUpSocialFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginActivityResults;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sign-in and first-time sign-up. Facebook is the real SDK: its login activity's
 * result is handed back as the SDK's own activity does, and the Graph "me" request it then sends
 * (there is no network) is answered with a Graph response. Twitter and Google+ are the sign-in
 * stand-ins of stubs/lib.
 */
public class SocialSignInTest extends AccountTestCase {

    /** The SDK's background work, kept instead of run: it would go to Facebook's servers. */
    private final List<Runnable> facebookWork = new ArrayList<>();
    /**
     * Counts Facebook logins in a test so each one gets a distinct token; the first gives a suffix
     * of 1, the next 2.
     */
    private int logins;

    @Before
    public void holdFacebookWork() {
        // Every task the SDK hands its executor is only added to facebookWork, never run.
        FacebookSdk.setExecutor(facebookWork::add);
    }

    @After
    public void releaseFacebook() {
        // Logging out clears the SDK's current token; resetting the executor lets work run
        // normally again after this class's tests.
        LoginManager.getInstance().logOut();
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void firstFacebookSignInWithACompleteProfileSignsUpAtOnce() throws Exception {
        LoginActivity login = EmailAccountTest.startLogin();
        // Facebook gives the birthday as month/day/year and the gender as a word; the server
        // stores 1985-04-21 and F.
        facebookSignIn(login, new JSONObject().put("id", "1001").put("first_name", "Fay").put("last_name", "Flyer")
                .put("email", "fay@example.com").put("gender", "female").put("birthday", "04/21/1985"));
        // Even a complete profile passes the privacy policy alert before the account is made.
        await("privacy policy", () -> alert() != null);
        answer(DialogInterface.BUTTON_POSITIVE);

        awaitStarted(login, MainActivity.class);
        assertEquals(login.getString(R.string.welcome_message), alertText());
        JsonObject fay = user("fay@example.com");
        assertEquals("1985-04-21", fay.get("birthdate").getAsString());
        assertEquals("F", fay.get("gender").getAsString());
        assertEquals("facebook", fay.getAsJsonArray("social_accounts").get(0).getAsJsonObject().get("backend").getAsString());
        // The phone's tracker is registered to the new user.
        assertEquals(fay.get("id"), api.trackers().get(0).get("user"));
    }

    @Test
    public void facebookUserWithoutEmailCompletesTheProfileInSignUpSocialAndIsFoundAgainWithANewToken() throws Exception {
        // Without an email the app cannot sign up at once, so it opens the social sign-up form
        // filled in with the names it has.
        JSONObject finn = new JSONObject().put("id", "1002").put("first_name", "Finn").put("last_name", "Flyer");
        LoginActivity login = EmailAccountTest.startLogin();
        facebookSignIn(login, finn);
        await("privacy policy", () -> alert() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        await("social sign-up form", () -> login.getCurrentFragment() instanceof SignUpSocialFragment);
        assertEquals("Finn", ((EditText) login.findViewById(R.id.etFirstName)).getText().toString());
        type(login, R.id.etEmail, "finn@example.com");
        // Months count from 0, so 5 is June.
        signUp(login, 1990, 5, 1);
        awaitStarted(login, MainActivity.class);

        // the next Facebook login (another phone) gives another token for the same Facebook user
        LoginManager.getInstance().logOut();
        LoginActivity again = EmailAccountTest.startLogin();
        facebookSignIn(again, finn);
        awaitStarted(again, MainActivity.class);
        // The second token must be matched to the existing Facebook account; no second user is
        // made.
        assertEquals(1, api.users().size());
    }

    @Test
    public void firstGoogleSignInCompletesTheProfileInSignUpSocial() throws Exception {
        LoginActivity login = EmailAccountTest.startLogin();
        click(login, R.id.btnLoginGoogle);
        await("privacy policy", () -> alert() != null);
        answer(DialogInterface.BUTTON_POSITIVE);
        await("social sign-up form", () -> login.getCurrentFragment() instanceof SignUpSocialFragment);
        // The form is filled in from the Google account's name and email.
        assertEquals(TestAccounts.GOOGLE_GIVEN_NAME, ((EditText) login.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals(TestAccounts.GOOGLE_EMAIL, ((EditText) login.findViewById(R.id.etEmail)).getText().toString());

        screenshot(login, "account-sign-up-google");
        // Month 0 is January, hence the stored 1988-01-02.
        signUp(login, 1988, 0, 2);

        awaitStarted(login, MainActivity.class);
        assertEquals(login.getString(R.string.welcome_message), alertText());
        JsonObject gina = user(TestAccounts.GOOGLE_EMAIL);
        assertEquals("1988-01-02", gina.get("birthdate").getAsString());
        assertEquals("google-plus", gina.getAsJsonArray("social_accounts").get(0).getAsJsonObject().get("backend").getAsString());
        assertEquals(gina.get("id"), api.trackers().get(0).get("user"));
    }

    @Test
    public void twitterSignInOfAKnownAccountGoesStraightToMain() throws Exception {
        User profile = new User();
        profile.setFirstName("Tom");
        profile.setLastName("Tweeter");
        profile.setEmail("tom@example.com");
        // Registers the Twitter account through the app's own API service first, so the sign-in
        // below finds a known account.
        ApiRequest.getService().postTwitterToken(new SocialUserRegister(TestAccounts.TWITTER_TOKEN, TestAccounts.TWITTER_SECRET, profile));

        LoginActivity login = EmailAccountTest.startLogin();
        click(login, R.id.btnLoginTwitter);
        awaitStarted(login, MainActivity.class);
        // Only new accounts are greeted, so no dialog may be showing.
        assertNull("no welcome for a known account", alert());
        assertEquals(user("tom@example.com").get("id"), api.trackers().get(0).get("user"));
        // The sign-in must reuse Tom's account rather than add one.
        assertEquals(1, api.users().size());
    }

    /** Completes the social sign-up form with this birthdate (month from 0) and the first country, and signs up. */
    private static void signUp(LoginActivity login, int year, int month, int day) {
        // The birthdate field opens a date picker dialog, which becomes the latest alert.
        click(login, R.id.txtBirthdate);
        ((DatePickerDialog) alert()).updateDate(year, month, day);
        answer(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) login.findViewById(R.id.spinnerCountry)).setSelection(0);
        click(login, R.id.btnSignUp);
    }

    /**
     * Taps Facebook: its login answers with a new token, which Facebook tells the server is this
     * profile's, and the Graph "me" request with this profile.
     */
    private void facebookSignIn(LoginActivity login, JSONObject profile) throws Exception {
        // Clears work left by earlier sign-ins so only this one's Graph request can be found.
        facebookWork.clear();
        click(login, R.id.btnLoginFacebook);
        Intent facebookLogin = shadowOf(login).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebookLogin.getComponent().getClassName());
        // The app must ask Facebook for at least the email and birthday permissions.
        assertTrue(LoginActivityResults.permissions(facebookLogin).containsAll(Arrays.asList("email", "user_birthday")));
        // The token string joins the Facebook id with the login count, for example fb-token-1002-2
        // on the second login.
        AccessToken token = new AccessToken("fb-token-" + profile.getString("id") + "-" + ++logins, FacebookSdk.getApplicationId(),
                profile.getString("id"), LoginActivityResults.permissions(facebookLogin), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Tells the api object which Facebook user and name this token belongs to, as Facebook
        // would answer the server.
        api.addFacebookToken(token.getToken(), profile.getString("id"),
                profile.getString("first_name") + " " + profile.getString("last_name"));
        // Hands back the successful login result the SDK's own activity would return.
        shadowOf(login).receiveResult(facebookLogin, Activity.RESULT_OK, LoginActivityResults.success(facebookLogin, token));

        // The fields string must match the request's fields parameter exactly, order included.
        GraphRequest me = graphRequest("id,first_name,last_name,email,location,gender,birthday");
        assertEquals("me", me.getGraphPath());
        assertEquals(token, me.getAccessToken());
        // Nothing reaches the network, so the request's callback gets a response built from the
        // profile.
        me.getCallback().onCompleted(new GraphResponse(me, null, profile.toString(), profile));
    }

    /** The Graph request with these fields among the SDK's held work. */
    private GraphRequest graphRequest(String fields) throws Exception {
        // The batch a GraphRequestAsyncTask runs sits in its private requests field.
        Field requests = GraphRequestAsyncTask.class.getDeclaredField("requests");
        requests.setAccessible(true);
        for (Runnable work : facebookWork) {
            for (Field f : work.getClass().getDeclaredFields()) {
                try {
                    // Fields that cannot be opened by reflection throw a RuntimeException and are
                    // skipped.
                    f.setAccessible(true);
                } catch (RuntimeException notOpen) {
                    continue;
                }
                // an AsyncTask hands its executor a future that refers back to the task
                if (f.get(work) instanceof GraphRequestAsyncTask) {
                    for (GraphRequest r : (GraphRequestBatch) requests.get(f.get(work))) {
                        // Returns the first request in the batch whose fields parameter equals the
                        // wanted list.
                        if (fields.equals(r.getParameters().getString("fields"))) {
                            return r;
                        }
                    }
                }
            }
        }
        // Fails with the held work listed, so the message shows what the SDK did queue.
        throw new AssertionError("no Graph request for " + fields + " in " + facebookWork);
    }
}
