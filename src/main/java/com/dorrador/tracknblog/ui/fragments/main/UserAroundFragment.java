/*
 * Shows the list of nearby tracks, loading pages with AroundListLoader and turning each kind of
 * failure into its own message in the shared message block. A success code with no payload is
 * taken as no location source being on, so a tappable link to the system location settings is
 * shown. A timeout in the error's cause means no position was found, and any other failure shows
 * the offline message. Successful pages replace the list on page 1 and append otherwise.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AroundListLoader;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.models.FeedResults;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeoutException;

public class UserAroundFragment extends UserLineFragment {
    TextView txtLink;

    public UserAroundFragment() {
    }

    public static UserAroundFragment newInstance() {
        Bundle args = new Bundle();
        UserAroundFragment fragment = new UserAroundFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already run; the link opens the system
        // location settings screen.
        txtLink = (TextView) getView().findViewById(R.id.txt_link);
        txtLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTab(1);
        activity.setTitle(R.string.trainings_feed);
        Tracker mTracker = ((App) getActivity().getApplication())
                .getTracker(App.TrackerName.APP_TRACKER);
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(UserAroundFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Hides the settings link each time, so only showLink, called after it, can reveal it.
     */
    private void showMessage(int resId) {
        blockMessage.setVisibility(View.VISIBLE);
        txtWarning.setText(resId);
        txtLink.setVisibility(View.GONE);
    }

    private void showLink() {
        txtLink.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        blockMessage.setVisibility(View.GONE);
    }

    @Override
    protected void loadFromDB() {
        // do nothing
    }

    @Override
    protected ServerRequest getLoadRequest(Integer page) {
        return new AroundListLoader(page);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        super.onRequestComplete(request, result);
        // Code 2 is the success case; every other code takes the failure branch.
        if (result.getResultCode() == 2) {
            if (result.getResult() != null) {
                FeedResults actionContainer = (FeedResults) result.getResult();
                hideError();
                nextExist = actionContainer.getNext() != null;
                page = actionContainer.getPage();
                // An empty result still runs the page logic below, so page 1 with count 0 clears
                // the list behind the message.
                if (actionContainer.getCount() == 0) {
                    showMessage(R.string.no_tracks_around_yet);
                }
                // Page 1 replaces the old rows; page 3 appends its rows to those of pages 1 and 2.
                if (page == 1) {
                    trainings.clear();
                    trainings.addAll(actionContainer.getResults());
                } else {
                    trainings.addAll(actionContainer.getResults());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                showMessage(R.string.no_location_providers);
                showLink();
            }
        } else {
            if (result != null && result.getError() != null
                    && result.getError().getCause() instanceof TimeoutException) {
                showMessage(R.string.no_location_found);
            } else {
                // A page below 1 means nothing has loaded yet; loadFromDB does nothing in this
                // class.
                if (page < 1) {
                    loadFromDB();
                }
                showMessage(R.string.no_internet_conn);
            }
        }
    }

}
