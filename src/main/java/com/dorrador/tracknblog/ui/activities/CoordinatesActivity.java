package com.dorrador.tracknblog.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.fragments.main.SendCoordinatesFragment;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;

/**
 * Page hosting SendCoordinatesFragment, opened from the left menu.
 */
public class CoordinatesActivity extends PageActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, CoordinatesActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_send_coordinates);
        // Only on first create; after recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentResolver.changeFragment(SendCoordinatesFragment.newInstance(), false, this);
        }
    }
}
