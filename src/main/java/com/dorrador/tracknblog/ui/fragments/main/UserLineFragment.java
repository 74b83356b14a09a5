/*
 * Shows a paged list of FeedTrack items and manages how pages are loaded into it, leaving the
 * concrete server request and database loading to subclasses. A load can start in four ways:
 * swipe-to-refresh, the refresh menu action, a one-shot timer when items are already present, or
 * scrolling to the end of the list while nextExist is true. Every path sets loadNow before
 * starting an AsyncRequestExecutor, so only one request runs at a time, and each shows the
 * progress footer. onRequestComplete here only resets that loading state (swipe indicator, footer,
 * spinning refresh button, loadNow).
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.UserFeedAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.FeedTrack;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.track.TrackShareFragment;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class UserLineFragment extends Fragment implements AsyncRequestExecutor.RequestListener {
    MainActivity activity;
    SwipeRefreshLayout mSwipe;
    /**
     * Backs the adapter directly and belongs to the fragment instance, not the view, so it
     * survives view recreation; onActivityCreated uses its emptiness to choose between an
     * immediate load and a delayed refresh.
     */
    List<FeedTrack> trainings = new ArrayList<>();
    ListView listView;
    UserFeedAdapter adapter;
    TextView txtWarning;
    View blockMessage;
    private static final int ROTATE_TIME = 700; // 0.7 sec
    private static final int UPDATE_DELAY = 1000; // 1 sec
    /**
     * The scroll listener requests page + 1 from this value, while updateTrainings always requests
     * page 1.
     */
    int page;
    /**
     * Guard against overlapping requests: set before any request starts and cleared in
     * onRequestComplete and onDestroyView; while it is true, updateTrainings returns at once and
     * the scroll listener starts nothing.
     */
    boolean loadNow;
    ObjectAnimator refreshAnimation;
    TextView btnRefresh;
    NetworkStatus status;
    boolean nextExist;
    Timer updateTimer;
    View progressView;
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so it can be added to and removed from the ListView as a
        // footer as often as needed.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);
        View view = inflater.inflate(R.layout.fr_user_feed, container, false);

        blockMessage = view.findViewById(R.id.block_message);
        txtWarning = (TextView) view.findViewById(R.id.txt_warning);

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

        listView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();

        handler = new Handler();

        // The adapter is nulled only in onDestroy, so a recreated view reuses the existing adapter
        // together with the retained trainings.
        if (adapter == null)
            adapter = new UserFeedAdapter(activity, trainings, this);

        // Added before setAdapter because older platform ListViews accept footers only before an
        // adapter is set; it starts hidden until a load begins.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);

        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));
        adapter.notifyDataSetChanged();

        status = NetworkStatus.getInstance();
        // Refreshes the network state up front so the first isConnected check in the scroll
        // listener does not read a stale value.
        status.hardUpdateStatus();

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (status.isConnected()) {
                    // load the next page once the end of the list is reached
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && nextExist) {
                        if (!loadNow) {
                            loadNow = true;
                            progressView.setVisibility(View.VISIBLE);
                            // onRequestComplete removes the footer, so it has to be added again
                            // when a later page load starts.
                            if (listView.getFooterViewsCount() == 0)
                                listView.addFooterView(progressView);

                            ServerRequest request = getLoadRequest(page + 1);
                            new AsyncRequestExecutor<>(UserLineFragment.this, request).start();
                        }
                    }
                } else
                    showNetworkError();
            }


        });

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateTrainings();
            }
        });

        // An empty list loads page 1 at once. Otherwise the kept items stay on screen and a daemon
        // Timer triggers a refresh after UPDATE_DELAY (1000 ms).
        if (trainings.isEmpty()) {
            updateTrainings();
        } else {
            updateTimer = new Timer(true);
            updateTimer.schedule(new UpdateTask(), UPDATE_DELAY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        adapter.clearHolders();
    }



    protected void showNetworkError() {
        blockMessage.setVisibility(View.VISIBLE);
        txtWarning.setText(R.string.no_internet_conn);
    }

    protected void hideNetworkError() {
        blockMessage.setVisibility(View.GONE);
    }

    /**
     * Swipe, menu and timer all funnel into this method, and the loadNow check keeps them from
     * stacking requests. If it returns early, the swipe indicator keeps spinning until the running
     * request completes.
     */
    private void updateTrainings() {
        if (loadNow)
            return;

        startRefreshAnimation();
        progressView.setVisibility(View.VISIBLE);
        if (listView.getFooterViewsCount() == 0)
            listView.addFooterView(progressView, null, false);

        loadNow = true;

        ServerRequest request = getLoadRequest(1);
        new AsyncRequestExecutor<>(this, request).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.refresh_content, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        activity.setMenu(menu);

        @SuppressWarnings("deprecation")
        MenuItem item = menu.findItem(R.id.action_refresh);

        // Action views exist only from Honeycomb on. If a load began before the menu existed,
        // btnRefresh was still null and no animation started, so the spin is started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View v = item.getActionView();
            btnRefresh = (TextView) v.findViewById(R.id.btn_action);
            if (loadNow)
                startRefreshAnimation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            updateTrainings();
            return true;
        }


        return false;
    }

    @Override
    public void onDestroyView() {
        // Cancels the animator and timer so neither acts on a destroyed view, and detaches the
        // scroll listener. It also resets loadNow so a recreated view can start loading even if an
        // earlier request is still outstanding.
        Tooltip.remove(activity, 1);
        activity.clearMenu();
        if (refreshAnimation != null)
            refreshAnimation.cancel();

        if (updateTimer != null) {
            updateTimer.cancel();
        }

        listView.setOnScrollListener(null);

        loadNow = false;

        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.clearHolders();
        adapter = null;
    }

    /**
     * Restarts from 0°, one full turn every ROTATE_TIME (700 ms) with linear speed, repeating
     * until stopRefreshAnimation sets the repeat count to 0.
     */
    public void startRefreshAnimation() {
        if (btnRefresh != null) {
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0, 360);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    protected void stopRefreshAnimation() {
        if (btnRefresh != null) {
            // let the current turn finish instead of stopping abruptly
            if (refreshAnimation != null)
                if (refreshAnimation.isRunning())
                    refreshAnimation.setRepeatCount(0);
        }
    }

    protected abstract void loadFromDB();

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        activity.getMenuInflater().inflate(R.menu.menu_training, menu);

        MenuItem item = menu.findItem(R.id.btn_share);
        Intent intent = new Intent();
        // The long-pressed row view must carry its list position as an Integer tag; the position
        // travels in the item's Intent to onContextItemSelected.
        intent.putExtra("pos", (int) v.getTag());
        item.setIntent(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Falls back to 0 if the extra is absent, then indexes trainings with it.
        int pos = item.getIntent().getIntExtra("pos", 0);
        FeedTrack tr = trainings.get(pos);
        switch (item.getItemId()) {
            case R.id.btn_share:
                activity.switchContent(TrackShareFragment.getInstance(tr, tr.getUser()), false, true);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    protected abstract ServerRequest getLoadRequest(Integer page);

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // A result can arrive after the fragment has detached or been destroyed (adapter nulled in
        // onDestroy); in that case no view state is touched.
        if (getActivity() == null)
            return;

        if (adapter == null)
            return;

        mSwipe.setRefreshing(false);
        listView.removeFooterView(progressView);
        stopRefreshAnimation();
        loadNow = false;
    }

    /**
     * Runs on the Timer's background thread, so it posts to handler, which was created on the main
     * thread in onActivityCreated, and updateTrainings then touches views on the main thread.
     */
    class UpdateTask extends TimerTask {

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTrainings();
                }
            });
        }

    }


}
