/* Stand-in for Twitter Kit's Twitter kit (not served by a registry): keeps its auth config; no network. */
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class Twitter extends Fabric.Kit {

    private static Twitter instance;
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onStart(Context context) {
        instance = this;
    }

    private static final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * The sessions TwitterAuthClient signs in, kept in memory.
     */
    public static SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
