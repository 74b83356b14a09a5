/*
 * Placeholder competitions screen that shows one message, chosen by a string resource id, under a
 * pull-to-refresh layout. A pull starts a background competitions request with the same guard as
 * ContestListFragment. The result list and code go to MainActivity.onLoadComplete. Every call to
 * the MainActivity.MenuSwitcher check answers true.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class FragmentNoContest extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {


    /**
     * The id is read only in onActivityCreated, so setMessageID must be called before that
     * callback to change the text shown; a later call takes effect only when the view is created
     * again.
     */
    private int messageID = R.string.checking_your_comp_list;
    private TextView messageView;
    private AsyncRequestExecutor executor;
    private SwipeRefreshLayout mSwipe;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fr_competitions_no_contest, container, false);
        messageView = (TextView) view.findViewById(R.id.message);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).setTitle(R.string.competitions);
        messageView.setText(messageID);

        // The spinner from this pull is cleared in onRequestComplete.
        mSwipe.setOnRefreshListener(() -> refreshContest());
    }


    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker mTracker;
        App application = (App) getActivity().getApplication();
        mTracker = application.getTracker(App.TrackerName.APP_TRACKER);

        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(FragmentNoContest.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Repeated pulls while a request is still alive start nothing new; a request starts only if
     * there is no executor yet or the last one has ended.
     */
    private void refreshContest() {
        if (executor != null) {
            if (!executor.isAlive()) {
                CompetitionsListRequest request = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor<>(this, request);
                executor.start();
            }
        } else {
            CompetitionsListRequest request = new CompetitionsListRequest();
            executor = new AsyncRequestExecutor<>(this, request);
            executor.start();
        }
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageID() {
        return messageID;
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // The spinner stops first, for every result code.
        mSwipe.setRefreshing(false);
        final MainActivity activity = (MainActivity) getActivity();
        // A detached fragment has a null activity, and the result is then dropped. Otherwise the
        // raw result list and the code go to MainActivity, which picks the next screen.
        if (activity != null) {
            activity.onLoadComplete((List) result.getResult(),
                    null, result.getResultCode());
        }
    }

    @Override
    public boolean isShowMenu() {
        // Returns true every time, with no state of its own involved.
        return true;
    }
}
