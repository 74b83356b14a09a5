package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * What Facebook's login activity hands back to the activity that started it, built with the SDK's
 * own (package-private) LoginClient classes: tests answer a login started by LoginManager with it,
 * since the real activity would sign in on Facebook's servers.
 */
public final class LoginActivityResults {

    private LoginActivityResults() {
    }

    /** The permissions LoginManager asked for in the login intent it started. */
    public static Set<String> permissions(Intent loginIntent) {
        return request(loginIntent).getPermissions();
    }

    /** The result data of a successful login with this token. */
    public static Intent success(Intent loginIntent, AccessToken token) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request(loginIntent), token));
    }

    private static LoginClient.Request request(Intent loginIntent) {
        return loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }
}
