/* Stand-in for Google auth's GoogleAuthUtil: no OAuth. getToken() gives the token of the Google test
 * account of standin.TestAccounts, and fails for any other account, as for an unknown account. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

import standin.TestAccounts;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException {
        if (!TestAccounts.GOOGLE_EMAIL.equals(accountName)) {
            throw new IOException("Unknown account: " + accountName);
        }
        return TestAccounts.GOOGLE_TOKEN;
    }
}
