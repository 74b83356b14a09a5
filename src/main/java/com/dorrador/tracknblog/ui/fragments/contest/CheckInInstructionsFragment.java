/*
 * Shows a fixed page of check-in instructions, which CheckInFragment opens from its instructions
 * link. On start it reports the screen to the app's analytics tracker, and once the activity
 * exists it sets the activity title.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CheckInInstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_check_in_instructions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen name comes from ScreenNames for this class; nothing is sent when the app
        // returns no tracker.
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(CheckInInstructionsFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).setTitle(R.string.check_in_instructions_header);
        super.onActivityCreated(savedInstanceState);
    }
}
