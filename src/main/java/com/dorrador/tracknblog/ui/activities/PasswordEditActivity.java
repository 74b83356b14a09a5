/*
 * Screen for changing the password. PasswordEditFragment is added on first creation. The action
 * button that EditActivity handles calls onActionClick, which passes the request to the fragment's
 * changePass.
 */
package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.ui.fragments.user.PasswordEditFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

public class PasswordEditActivity extends EditActivity{

    /**
     * No extras are needed; the fragment is created inside onCreate.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, PasswordEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PasswordEditFragment fr = PasswordEditFragment.newInstance();
            // Added on first create only, and not placed on the back stack.
            FragmentResolver.changeFragment(fr, false, PasswordEditActivity.this);
        }
    }

    @Override
    void onActionClick() {
        // Any other fragment, or an empty container, makes the click do nothing.
        Fragment f = FragmentResolver.findFragment(PasswordEditActivity.this);
        if (f != null && f instanceof PasswordEditFragment) {
            PasswordEditFragment fr = (PasswordEditFragment) f;
            fr.changePass();
        }
    }
}
