package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrador.tracknblog.ui.fragments.user.UserFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

/**
 * Profile page of one user. The extras are UserFragment's arguments, as UserFragment.getBundle
 * builds them.
 */
public class UserActivity extends PageActivity {

    public static Intent getStartIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Added on first create only, and not placed on the back stack.
            FragmentResolver.changeFragment(UserFragment.getInstance(getIntent().getExtras()), false, this);
        }
    }
}
