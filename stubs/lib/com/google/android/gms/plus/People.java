/* Stand-in for Google+'s People API: the profile of the signed-in (test) account. The test account
 * shows only its name, so image, birthday and gender are left for the sign-up form. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import standin.TestAccounts;

public class People {
    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return new Person(new Person.Name(TestAccounts.GOOGLE_GIVEN_NAME, TestAccounts.GOOGLE_FAMILY_NAME),
                null, null, null);
    }
}
