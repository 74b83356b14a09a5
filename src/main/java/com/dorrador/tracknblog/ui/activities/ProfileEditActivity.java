/*
 * Screen for editing the profile, built like the password editor. ProfileEditFragment is added on
 * first creation. The action button calls onActionClick, which forwards to the fragment's
 * changeProfile.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.user.ProfileEditFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class ProfileEditActivity extends EditActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, ProfileEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ProfileEditFragment fr = ProfileEditFragment.newInstance();
            // Added on first create only, and not placed on the back stack.
            FragmentResolver.changeFragment(fr, false, ProfileEditActivity.this);
        }
    }

    @Override
    void onActionClick() {
        // Looks up the hosted fragment; only a ProfileEditFragment gets the click.
        Fragment f = FragmentResolver.findFragment(this);
        if (f != null && f instanceof ProfileEditFragment) {
            ProfileEditFragment fr = (ProfileEditFragment) f;
            fr.changeProfile();
        }
    }
}
