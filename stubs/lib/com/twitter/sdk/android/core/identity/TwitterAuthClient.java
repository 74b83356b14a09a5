/* Stand-in for Twitter Kit's TwitterAuthClient: no OAuth and no browser. authorize() signs in the
 * Twitter test account of standin.TestAccounts, makes it the active session and reports success. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.TestAccounts;

public class TwitterAuthClient {
    /** The request code the real client uses for its authorization activity. */
    private static final int REQUEST_CODE = 140;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            callback.failure(new TwitterException("Activity must not be null"));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(TestAccounts.TWITTER_TOKEN, TestAccounts.TWITTER_SECRET),
                TestAccounts.TWITTER_USER_ID, TestAccounts.TWITTER_SCREEN_NAME);
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** No authorization activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
