/*
 * Drives a paged, pull-to-refresh feed list whose request per page and whose handling of results
 * come from subclasses. Four paths start a load through updateTrainings, which asks for page 1:
 * first display with an empty list, a swipe, the toolbar refresh item, and a one-second timer when
 * the list already holds rows. Scrolling to the bottom asks for page + 1 instead. The shared
 * loadNow flag keeps a single request running: it is set before each request and cleared in
 * onRequestComplete. That method also removes the progress footer and winds down the spinning
 * refresh icon, after which subclasses fill trainings and set page and nextExist.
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
import com.dorrador.tracknblog.adapters.UserActionsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.db.models.FeedItem;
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

public abstract class UserActionsLineFragment extends Fragment
        implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher {
    /**
     * Milliseconds for one full 360-degree turn of the refresh icon.
     */
    private final static int ROTATE_TIME = 700;
    /**
     * Milliseconds to wait before refreshing a list that already held rows when the view was
     * rebuilt.
     */
    private static final int UPDATE_DELAY = 1000;

    SwipeRefreshLayout mSwipe;
    /**
     * Rows for the list, passed to the adapter; as a fragment field it survives onDestroyView, so
     * a rebuilt view takes the delayed-refresh path instead of loading at once.
     */
    List<FeedItem> trainings = new ArrayList<>();
    UserActionsAdapter adapter;
    ListView listView;
    MainActivity activity;
    TextView txtWarning;

    View blockMessage;
    TextView btnRefresh;
    /**
     * True while a request or a subclass cache read is in flight; updateTrainings and the scroll
     * listener check it so no second load starts.
     */
    boolean loadNow;
    View progressView;
    /**
     * Last page number a subclass took from a result; it stays 0 until the first success, which
     * subclasses use to tell that nothing has loaded yet.
     */
    int page;
    /**
     * Set by subclasses from the result's next link; false stops the bottom-of-list load.
     */
    boolean nextExist;

    NetworkStatus status;
    ObjectAnimator refreshAnimation;
    Handler handler;
    Timer updateTimer;

    public UserActionsLineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Spinner footer shown while a page loads; it is inflated without a parent so it can be
        // added to and removed from the list.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);

        View view = inflater.inflate(R.layout.fr_user_feed, container, false);
        blockMessage = view.findViewById(R.id.block_message);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        txtWarning = (TextView) view.findViewById(R.id.txt_warning);
        listView = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        handler = new Handler();

        // The adapter outlives the view and is only dropped in onDestroy, so a rebuilt view reuses
        // it.
        if (adapter == null) {
            adapter = new UserActionsAdapter(activity, trainings, this);
        }
        // The footer is attached before the adapter is set, then hidden; onRequestComplete removes
        // it, and each load adds it back when the list has no footer.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);

        HeaderViewListAdapter headerViewListAdapter = new HeaderViewListAdapter(null, null, adapter);
        listView.setAdapter(headerViewListAdapter);
        adapter.notifyDataSetChanged();

        status = NetworkStatus.getInstance();
        // Refreshes the connection state that the scroll listener reads.
        status.hardUpdateStatus();

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (status.isConnected()) {
                    // True when the last row, counting an attached footer, is on screen: first 10
                    // plus 5 visible equals 15 total. The totalItemCount > 0 check skips an empty
                    // list.
                    if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                        //start loading trainings on scroll down
                        if (nextExist && !loadNow) {
                            loadNow = true;
                            progressView.setVisibility(View.VISIBLE);
                            if (listView.getFooterViewsCount() == 0) {
                                listView.addFooterView(progressView);
                            }
                            // Asks for the page after the last one loaded.
                            ServerRequest request = getLoadRequest(page + 1);
                            AsyncRequestExecutor executor = new AsyncRequestExecutor(
                                    UserActionsLineFragment.this, request);
                            executor.start();
                        }
                    }
                } else {
                    // Every scroll callback while offline shows the offline message again.
                    showNetworkError();
                }
            }
        });

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateTrainings();
            }
        });

        if (trainings.isEmpty()) {
            updateTrainings();
        } else {
            // A daemon timer does not keep the process alive; UpdateTask hops back to the main
            // thread through handler.
            updateTimer = new Timer(true);
            updateTimer.schedule(new UpdateTask(), UPDATE_DELAY);
        }
    }

    protected abstract void loadFromDB();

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
        MenuItem item = menu.findItem(R.id.action_refresh);
        // Action views exist from API 11; below that btnRefresh stays null and the animation
        // methods do nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            btnRefresh = (TextView) item.getActionView()
                    .findViewById(R.id.btn_action);
            // The menu can be built after a load has started, when startRefreshAnimation found no
            // button and did nothing, so the spin starts here.
            if (loadNow) {
                startRefreshAnimation();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            updateTrainings();
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowMenu() {
        return true;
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

    //update trainings feed data
    private void updateTrainings() {
        // Ignored while another load runs, so a swipe during a scroll load sends nothing; the
        // running request's completion then clears the swipe spinner.
        if (!loadNow) {
            startRefreshAnimation();
            progressView.setVisibility(View.VISIBLE);
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(progressView);
            }
            loadNow = true;
            // Always page 1, because subclasses clear the list when page 1 arrives and so replace
            // the head of the feed.
            ServerRequest request = getLoadRequest(1);
            AsyncRequestExecutor executor = new AsyncRequestExecutor(this, request);
            executor.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshAnimation();
    }

    @Override
    public void onDestroyView() {
        Tooltip.remove(activity, 1);
        activity.clearMenu();
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        listView.setOnScrollListener(null);
        // Reset so a rebuilt view can start a load.
        loadNow = false;
        ImageLoader.getInstance().clearMemoryCache();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearHolders();
        }
        // A null adapter makes onRequestComplete drop results that arrive after this point.
        adapter = null;
    }

    //start refresh button animation
    public void startRefreshAnimation() {
        if (btnRefresh != null) {
            // Winds down any spin already running before a new animator is made.
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    //stop refresh animation
    protected void stopRefreshAnimation() {
        if (btnRefresh != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            // Dropping the repeat count lets the current turn finish, so the icon stops at a full
            // turn instead of freezing mid-rotation.
            refreshAnimation.setRepeatCount(0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_training, menu);
        MenuItem item = menu.findItem(R.id.btn_share);
        Intent intent = new Intent();
        // The row's position comes from its tag, which must be an Integer, and rides to
        // onContextItemSelected in the item's intent.
        intent.putExtra("pos", (int) v.getTag());
        item.setIntent(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every page of the feed pager is offered the choice; only the one on screen, whose row
        // was long-pressed, answers.
        if (!getUserVisibleHint()) {
            return false;
        }
        Intent intent = item.getIntent();
        int pos = intent.getIntExtra("pos", 0);
        // The item at that position must hold a FeedTrack, or the cast fails.
        FeedTrack training = (FeedTrack) trainings.get(pos).getAction();

        if (item.getItemId() == R.id.btn_share) {
            TrackShareFragment fragment = TrackShareFragment.getInstance(training, training.getUser());
            activity.switchContent(fragment, false, true);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // Results for a detached fragment or one past onDestroy are dropped without touching the
        // views.
        if (getActivity() == null || adapter == null) {
            return;
        }
        mSwipe.setRefreshing(false);
        listView.removeFooterView(progressView);
        stopRefreshAnimation();
        // Cleared after the footer and spinners are reset; subclass overrides run after this and
        // apply the data.
        loadNow = false;
    }

    class UpdateTask extends TimerTask {

        @Override
        public void run() {
            // Timer threads must not touch views, so the refresh runs on the main thread through
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTrainings();
                }
            });
        }
    }

    /**
     * Builds the request for a 1-based page: 1 for refreshes, page + 1 for scroll loads.
     */
    protected abstract ServerRequest getLoadRequest(Integer page);

}
