/* Stand-in for Twitter Kit's AccountService: verifyCredentials answers from the session itself
 * and the test account's display name (it has no profile image), without calling Twitter. */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import standin.TestAccounts;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public User verifyCredentials(Boolean includeEntities, Boolean skipStatus) {
        if (session == null) {
            throw new TwitterException("No active session");
        }
        return new User(session.getUserId(), TestAccounts.TWITTER_NAME, session.getUserName(), null);
    }
}
