/* Stand-in for Google+'s Account API: the account name of the signed-in (test) account. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

import standin.TestAccounts;

public class Account {
    Account() {
    }

    public String getAccountName(GoogleApiClient client) {
        return TestAccounts.GOOGLE_EMAIL;
    }
}
