/*
 * Static instructions screen that inflates a fixed layout, sets the activity title to the
 * instructions header, and reports a screen-view hit to the analytics tracker each time it starts.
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

public class LiveTrackerInstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_live_tracker_instructions, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        ((BaseActivity)getActivity()).setTitle(R.string.live_tracker_instructions_header);
        // The title is set before super.onActivityCreated is called.
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker mTracker;
        App application = (App) getActivity().getApplication();
        mTracker = application.getTracker(App.TrackerName.APP_TRACKER);

        // The hit is sent only when the application returns a tracker; ScreenNames supplies the
        // screen name for this class.
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(LiveTrackerInstructionsFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
