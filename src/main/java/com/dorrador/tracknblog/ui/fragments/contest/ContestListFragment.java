/*
 * Shows a pull-to-refresh list of contests kept in one list instance that the adapter wraps. A
 * pull starts a background competitions request, and its result goes to
 * MainActivity.onLoadComplete rather than straight into the list. The list is refilled later
 * through setContests. The contests survive recreation as JSON in the saved state. Tapping a
 * contest opens ContestFragment when the stored check-in belongs to it, and otherwise opens
 * whatever check-in fragment the activity returns. While the view exists, the activity's main
 * frame uses the settings background, and it goes back to white in onDestroyView.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.ContestAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class ContestListFragment extends Fragment implements AsyncRequestExecutor.RequestListener {


    /**
     * The adapter is built on this exact instance, so setContests changes it in place instead of
     * replacing it; replacing it after the adapter exists would leave the adapter showing the old
     * list.
     */
    private List<Contest> contests = new ArrayList<>();
    private ContestAdapter adapter;
    private SwipeRefreshLayout mSwipe;
    private AsyncRequestExecutor executor;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fView = inflater.inflate(R.layout.fr_competitions_list, null);
        mSwipe = (SwipeRefreshLayout) fView.findViewById(R.id.swipe);

        return fView;

    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final MainActivity activity = (MainActivity) getActivity();

        // This restore runs before the adapter is created, so the adapter wraps the list rebuilt
        // from the JSON that onSaveInstanceState stored under the same "contests" key.
        if (savedInstanceState != null) {
            String jsonContests = savedInstanceState.getString("contests");
            //noinspection unchecked
            contests = TempSaver.getObjects(jsonContests, Contest.class);
        }
        activity.setTab(4);

        adapter = new ContestAdapter(getActivity(), contests);
        activity.setTitle(R.string.competitions);
        // This background change is undone in onDestroyView, which sets the same frame back to
        // white.
        final View mFrame = getActivity().findViewById(R.id.main);
        mFrame.setBackgroundResource(R.color.settings_bg);

        // The spinner started by the pull is stopped in onRequestComplete, whatever the result.
        mSwipe.setOnRefreshListener(() -> refresh());

        // The list is looked up through the activity's view tree, not through the view inflated in
        // onCreateView.
        final ListView list = (ListView) activity.findViewById(R.id.contest_list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A null item is ignored, so tapping it does nothing.
            if (adapter.getItem(position) != null) {
                selectItem((Contest) adapter.getItem(position));
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker mTracker;
        App application = (App) getActivity().getApplication();
        mTracker = application.getTracker(App.TrackerName.APP_TRACKER);

        // The screen-view hit is sent only when the application returns a tracker; the screen name
        // comes from ScreenNames keyed by this class.
        if (mTracker != null) {
            mTracker.setScreenName(ScreenNames.getName(ContestListFragment.class));
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * A new request starts only if there is no executor yet or the previous one is no longer
     * alive, so pulling again while a request runs does not start a second one.
     */
    private void refresh() {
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

    @Override
    public void onPause() {
        super.onPause();
        IconsHelper.removeSwipe(mSwipe);
    }

    @Override
    public void onDestroy() {

        // The executor is null if no refresh ever ran; otherwise a request still in flight is
        // interrupted before the fragment goes away.
        if (executor != null) {
            executor.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        final View mFrame = getActivity().findViewById(R.id.main);
        mFrame.setBackgroundResource(R.color.white);

        super.onDestroyView();
    }

    /**
     * The stored check-in is compared with the tapped contest by contest id. For example, with a
     * check-in for contest X, tapping X opens ContestFragment carrying both objects, while tapping
     * Y asks the activity for a check-in fragment based on the current fragment. In that second
     * case the screen switches only if the activity returns a non-null fragment.
     */
    private void selectItem(Contest contest) {
        final MainActivity activity = (MainActivity) getActivity();
        CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
        if (checkIn != null && checkIn.getContestId().equals(contest.getContestId())) {
            final Fragment fragment = new ContestFragment();
            ((ContestFragment) fragment).setCheckIn(checkIn);
            ((ContestFragment) fragment).setContest(contest);
            activity.switchContent(fragment, false, false);
        } else {
            final Fragment fragment = activity.switchToCheckInFragment(activity.getCurrentFragment(), contest);
            if (fragment != null) {
                activity.switchContent(fragment, false, false);
            }
        }
    }

    /**
     * Notifies the adapter only once it exists, i.e. after onActivityCreated. The adapter was
     * built on the contests field, so the list is refilled in place.
     */
    public void setContests(List<Contest> contests) {
        this.contests.clear();
        this.contests.addAll(contests);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // TempSaver turns the list into JSON, and onActivityCreated reads it back from the same
        // key when the fragment is recreated.
        String json = TempSaver.getJson(contests);
        outState.putString("contests", json);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        mSwipe.setRefreshing(false);
        final MainActivity activity = (MainActivity) getActivity();
        // The activity is null if the fragment was detached before the request finished; the
        // result is then dropped. Otherwise the list and result code go to the activity, which
        // decides what to show; the fragment's own list is not touched here.
        if (activity != null) {
            activity.onLoadComplete((List<Contest>) result.getResult(),
                    null, result.getResultCode());
        }
    }
}
