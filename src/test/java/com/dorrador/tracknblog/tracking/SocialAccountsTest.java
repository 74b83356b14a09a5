package com.dorrador.tracknblog.tracking;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.social.SocialAccountFragment;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginActivityResults;
import com.facebook.login.LoginManager;
import com.google.gson.JsonElement;
import com.twitter.sdk.android.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.TestAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: connecting and disconnecting Facebook, Twitter and Google in the social accounts screen. */
public class SocialAccountsTest extends TrackingTestCase {

    /** The Facebook SDK's background work is dropped: it would go to Facebook's servers. */
    @Before
    public void holdFacebookWork() {
        FacebookSdk.setExecutor(work -> { });
    }

    @After
    public void releaseFacebook() {
        LoginManager.getInstance().logOut();
        FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Test
    public void connectAndDisconnectEachNetwork() throws Exception {
        signIn("rider@example.com");
        installPlayServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, 2);
        await("the accounts", () -> current(main) instanceof SocialAccountFragment);
        ListView list = main.findViewById(R.id.list_social);

        // Facebook: its login answers with a token that may publish, as the app asks
        toggle(list, 0);
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        Set<String> granted = new HashSet<>(LoginActivityResults.permissions(login));
        granted.add("publish_actions");
        AccessToken token = new AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "2001", granted, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, LoginActivityResults.success(login, token));
        // each row shows the account's name once the server has it
        await("facebook", () -> text(list, 0, R.id.txt_name).equals("fb-token-ann"));
        toggle(list, 1);
        await("twitter", () -> text(list, 1, R.id.txt_name).equals(TestAccounts.TWITTER_SCREEN_NAME));
        toggle(list, 2);
        await("google", () -> text(list, 2, R.id.txt_name).equals(TestAccounts.GOOGLE_GIVEN_NAME + " " + TestAccounts.GOOGLE_FAMILY_NAME));
        assertEquals(Arrays.asList("facebook", "twitter", "google-plus"), backends());
        screenshot(main, "tracking-social-accounts");

        String[] titles = {main.getString(R.string.widget_facebook), main.getString(R.string.widget_twitter),
                main.getString(R.string.widget_google)};
        for (int row = 0; row < 3; row++) {
            int at = row;
            toggle(list, row);
            await("disconnected " + row, () -> text(list, at, R.id.txt_name).equals(titles[at]) && backends().size() == 2 - at);
        }
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(Twitter.getSessionManager().getActiveSession());
    }

    private static void toggle(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.checkbox).performClick();
    }

    /** The networks connected to the account on the server. */
    private static List<String> backends() {
        List<String> backends = new ArrayList<>();
        for (JsonElement account : api.users().get(0).getAsJsonArray("social_accounts")) {
            backends.add(account.getAsJsonObject().get("backend").getAsString());
        }
        return backends;
    }
}
