/*
 * Shows the user's trainings as one list that merges tracks stored on the device with pages of
 * tracks fetched from the server. Tracks already on the server, and those marked for deletion, are
 * filtered out. Database reads and the merge run on plain background threads, and their result is
 * handed back to the main thread through a Handler. Server calls run through AsyncRequestExecutor
 * and report back in onRequestComplete. A refresh, from swipe, the toolbar button or a return from
 * the detail screen, first pushes pending local trainings with TrainingsSenderRequest and then
 * reloads page 1. OfflineSyncExecutor status changes trigger another reload, so the list follows
 * the background sync.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.TrainingsAdapter;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.async.TrainingsListLoader;
import com.dorrador.tracknblog.api.async.TrainingsSenderRequest;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.api.synchronize.Status;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackDelete;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.service.NetworkStatus;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.dorrador.tracknblog.ui.helper.IconsHelper;
import com.dorrador.tracknblog.ui.helper.ListListener;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

public class TrainingsFragment extends Fragment implements AsyncRequestExecutor.RequestListener, MainActivity.MenuSwitcher, OfflineSyncExecutor.SyncListener {

    /**
     * The view fields below are bound in onCreateView and used by callbacks that may run after the
     * view is gone, hence the getActivity() and null checks elsewhere.
     */
    SwipeRefreshLayout mSwipe;
    ListView listView;
    View blockMessages;
    Snackbar snackbar;

    /**
     * Backing list of the adapter, holding the merged result; it is only replaced on the main
     * thread at the end of uniteTracks.
     */
    final List<Track> tracks = new ArrayList<>();
    TrainingsAdapter adapter;
    User user;

    AsyncRequestExecutor dbExecutor;
    AsyncRequestExecutor networkExecutor;

    TextView btnRefresh;
    ObjectAnimator refreshAnimation;

    /**
     * True when the last server page named a next page; together with loadNow it gates loading
     * further pages on scroll.
     */
    boolean nextExist;
    /**
     * Number of the last server page received; the scroll listener asks for page + 1.
     */
    int page = 1;
    /**
     * Set while a list request is running; cleared by its matching completion, by loadFromDB and
     * by onDestroyView.
     */
    boolean loadNow;
    /**
     * The most recent list request; completions from any other, superseded request are ignored.
     */
    private TrainingsListLoader currentListRequest;
    /**
     * Set when an offline upload completes and cleared when a sync run starts; only logged here.
     */
    boolean offlineSync;
    Handler handler;
    Timer updateTimer;
    MainActivity activity;

    /**
     * These three lists are filled by background threads and read by uniteTracks and the adapter,
     * so they are synchronized wrappers and are also locked for compound updates.
     */
    final List<OfflineTrack> offlineTracks = Collections.synchronizedList(new ArrayList<OfflineTrack>());
    final List<Track> onlineTracks = Collections.synchronizedList(new ArrayList<Track>());
    /**
     * IDs the repository reports for local tracks; the adapter receives this same list, and
     * isOffline uses it to match server tracks to local copies.
     */
    final List<String> offlineTrackIDs = Collections.synchronizedList(new ArrayList<String>());
    NetworkStatus status;

    View progressView;

    private final Logger log = Logger.getLogger(TrainingsFragment.class.getSimpleName());

    /**
     * Length of one full turn of the refresh icon, in milliseconds.
     */
    private final static int ROTATE_TIME = 700;
    private final static int UPDATE_DELAY = 1000;

    public TrainingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated with no parent because the list adds and removes it as paging
        // starts and ends.
        progressView = inflater.inflate(R.layout.progress_bar, null, false);

        View view = inflater.inflate(R.layout.fr_trainings_list, container, false);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        listView = (ListView) view.findViewById(R.id.list);

        blockMessages = view.findViewById(R.id.block_messages);
        // Snackbar.make looks upward for a view with android.R.id.content, so giving the block
        // this ID makes the error messages appear inside it.
        blockMessages.setId(android.R.id.content);

        // Registered here and removed in onDestroyView, so sync status callbacks arrive only while
        // the view exists.
        OfflineSyncExecutor.getInstance().addListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();

        handler = new Handler();

        status = NetworkStatus.getInstance();
        status.hardUpdateStatus();

        adapter = new TrainingsAdapter(tracks, offlineTrackIDs, activity);
        // The footer is added before setAdapter and then hidden. The adapter is wrapped in
        // HeaderViewListAdapter so it can take the footer that paging adds and removes later.
        listView.addFooterView(progressView, null, false);
        progressView.setVisibility(View.GONE);
        listView.setAdapter(new HeaderViewListAdapter(null, null, adapter));

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                snackbar = null;
                refresh();
            }
        });

        listView.setOnScrollListener(new ListListener(mSwipe) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires once the last row, including the footer, is on screen and the list is not
                // empty. Offline, no further page is requested.
                if (status.isConnected() && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    if (nextExist && !loadNow) {
                        progressView.setVisibility(View.VISIBLE);
                        // The footer is added again because a completed list request removes it.
                        listView.addFooterView(progressView);
                        sendTrainingsRequest(page + 1);
                    }
                }
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as the index into the track list.
                Track track = (Track) adapter.getItem((int) id);
                final Intent start = TrainingActivity.getStartIntent(getActivity(), track, UserRepo.getInstance().getUser(User.loadUserID()), true);
                // Whatever the detail screen returns, onActivityResult reloads the list from the
                // database.
                startActivityForResult(start, 1);
            }
        });

        adapter.notifyDataSetChanged();

        // A user set earlier is kept; otherwise the stored user ID selects one, which the list
        // requests then use.
        if (user == null) {
            user = UserRepo.getInstance().getUser(User.loadUserID());
        }

        loadFromDB();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Reloads after any result, because the detail screen may have changed or deleted tracks.
        loadFromDB();
    }

    @Override
    public void onStatusChanged(Status oldStatus, Status newStatus) {
        // Only the move from WAITING to IN_PROGRESS counts: local tracks are reread and page 1 is
        // requested again so the list shows what the sync is sending.
        if (oldStatus == Status.WAITING && newStatus == Status.IN_PROGRESS) {
            loadOfflineFromDB();
            offlineSync = false;
            updateTrainings();
            if (!loadNow) {
                stopRefreshAnimation();
                mSwipe.setRefreshing(false);
            }
        }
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
        // Hands the menu to the activity, which clears it again in onDestroyView.
        activity.setMenu(menu);
        MenuItem item = menu.findItem(R.id.action_refresh);
        // The refresh button lives in the item's action view and is only looked up on API 11 and
        // above; while btnRefresh is null, the refresh animation is skipped.
        if (Build.VERSION.SDK_INT >= 11) {
            btnRefresh = (TextView) item.getActionView().findViewById(R.id.btn_action);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            btnRefreshClick();
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks this screen's tab in the activity and sends one analytics screen hit each time the
        // fragment starts, when a tracker exists.
        activity.setTab(3);
        activity.setTitle(R.string.my_trainings_header);

        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(TrainingsFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks connectivity, which the scroll listener uses to decide whether more pages may
        // be loaded.
        status.hardUpdateStatus();
    }


    @Override
    public void onPause() {
        super.onPause();
        // cleanup views
        IconsHelper.removeSwipe(mSwipe);
    }

    @Override
    public void onDestroyView() {
        // Running executor threads are not stopped; their references and the loading flags are
        // dropped, and late completions are discarded by the getActivity() check in
        // onRequestComplete.
        OfflineSyncExecutor.getInstance().removeListener(this);
        activity.clearMenu();
        Log.d("Animation", "onDestroyView");
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        networkExecutor = null;
        dbExecutor = null;
        loadNow = false;
        offlineSync = false;
        super.onDestroyView();
    }

    /**
     * Starts one upload of pending local trainings. A new one is not started while the previous
     * sender thread is still alive.
     */
    private void syncOffline() {
        log.debug("OfflineSyncExecutor running");
        if (dbExecutor != null && dbExecutor.isAlive()) {
            log.debug("syncOffline running");
            return;
        }
        log.debug("syncOffline start");
        TrainingsSenderRequest sender = new TrainingsSenderRequest();
        dbExecutor = new AsyncRequestExecutor<>(this, sender);
        dbExecutor.start();
    }

    @SuppressWarnings("unchecked")
    private void sendTrainingsRequest(int querPage) {
        log.debug("sendTrainingsRequest call");
        // A next page is only requested when no load is running, but page 1 always goes through.
        // It also starts the spinning icon and interrupts any running request. The interrupted
        // request then ends as an InterruptedIOException or as a stale request, and both are
        // ignored.
        if (!loadNow || querPage == 1) {
            if (querPage == 1) {
                startRefreshAnimation();
            }
            log.debug("sendTrainingsRequest start");
            loadNow = true;
            if (networkExecutor != null) {
                networkExecutor.interrupt();
            }
            TrainingsListLoader request = new TrainingsListLoader(user, querPage, null, true);
            currentListRequest = request;
            networkExecutor = new AsyncRequestExecutor<>(this, request);
            networkExecutor.start();
        }
    }

    private void updateTrainings() {
        sendTrainingsRequest(1);
    }

    /**
     * Rereads both kinds of track from the repository under the offlineTracks lock, merges them,
     * and then posts refresh() to the main thread. Each load from the database is therefore
     * followed by an upload and a server reload.
     */
    private void loadFromDB() {
        log.debug("loadFromDB");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (offlineTracks) {
                    final List<OnlineTrack> tracks = TrainingRepo.getInstance().getOnlineTracks();
                    offlineTracks.clear();
                    offlineTracks.addAll(TrainingRepo.getInstance().getOfflineTrainings());
                    onlineTracks.clear();
                    onlineTracks.addAll(tracks);
                    updateOfflineIds();
                    uniteTracks();
                }
                loadNow = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }).start();
    }

    /**
     * Like loadFromDB, but only local tracks are reread, and no refresh follows.
     */
    private void loadOfflineFromDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (offlineTracks) {
                    offlineTracks.clear();
                    offlineTracks.addAll(TrainingRepo.getInstance().getOfflineTrainings());
                    updateOfflineIds();
                    uniteTracks();
                }
            }
        }).start();
    }

    /**
     * Locked on the ID list itself because isOffline reads it from the merge thread.
     */
    private void updateOfflineIds() {
        synchronized (offlineTrackIDs) {
            offlineTrackIDs.clear();
            offlineTrackIDs.addAll(TrainingRepo.getInstance().getOfflineTrackIDs());
        }
    }

    void btnRefreshClick() {
        refresh();
    }

    void refresh() {
        // Skipped once the fragment is detached, since the executors report back to this fragment
        // and touch its views.
        if (getActivity() != null) {
            log.debug("refresh");
            syncOffline();
            updateTrainings();
        }
    }

    public void startRefreshAnimation() {
        // With no action view found in onPrepareOptionsMenu there is nothing to rotate, so the
        // call returns quietly.
        if (getActivity() == null || btnRefresh == null) {
            return;
        }
        Log.d("Animation", "start animation");
        stopRefreshAnimation();
        refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0, 360);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // A repeat count of -1 makes the rotation repeat without end, until stopRefreshAnimation
        // is called.
        refreshAnimation.setRepeatCount(-1);
        refreshAnimation.setDuration(ROTATE_TIME);
        refreshAnimation.start();
    }

    private void stopRefreshAnimation() {
        if (btnRefresh != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            Log.d("Animation", "stop animation");
            // Setting the repeat count to 0 lets the current turn finish, so the icon comes to
            // rest upright instead of stopping mid-turn.
            refreshAnimation.setRepeatCount(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores a fixed entry so the saved state bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestComplete(ServerRequest request,
                                  ServerRequest.RequestResult requestResult) {
        // Results that arrive after the view was torn down, or before the adapter exists, are
        // dropped.
        if (adapter == null || getActivity() == null) {
            return;
        }
        if (request instanceof TrainingsSenderRequest) {
            log.debug("onRequestComplete TrainingsSenderRequest, loadnow=" + loadNow);
            offlineSync = true;
        }
        if (request instanceof TrainingsListLoader) {
            log.debug("onRequestComplete TrainingsListLoader, offline sync=" + offlineSync);
            // Any list request other than the latest one is ignored; because of this, a superseded
            // page cannot overwrite the list or clear loadNow.
            if (request != currentListRequest) {
                return;
            }
            loadNow = false;
            // While the offline sync is running, the spinner keeps turning; onStatusChanged stops
            // it.
            if (OfflineSyncExecutor.getInstance().getCurrentStatus() == Status.WAITING) {
                stopRefreshAnimation();
                mSwipe.setRefreshing(false);
            }
            listView.removeFooterView(progressView);
            // Only result code 2 is read as a page of results. Page 1 replaces the server tracks
            // and later pages are appended; for example, after page 1 a scroll requests page 2,
            // and its results are added and page becomes 2.
            if (requestResult.getResultCode() == 2) {
                log.debug("onRequestComplete TrainingsListLoader success");
                TrainingResults results = (TrainingResults) requestResult.getResult();
                nextExist = results.getNext() != null;
                page = results.getPage();
                if (page == 1) {
                    onlineTracks.clear();
                    final List<OnlineTrack> onlines = results.getResults();
                    onlineTracks.addAll(onlines);
                } else {
                    onlineTracks.addAll(results.getResults());
                }
                uniteTracks();
            } else {
                // Interrupted requests were replaced by a newer one, so no error is shown for
                // them.
                if (requestResult.getError() != null && requestResult.getError().getCause() instanceof InterruptedIOException) {
                    return;
                }
                // At most one error snackbar is visible at a time; a swipe refresh clears the
                // reference so the next error shows again.
                if (snackbar == null || !snackbar.isShown()) {
                    snackbar = Snackbar.make(blockMessages, requestResult.getErrorText(),
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            }
        }
    }

    /**
     * Builds the displayed list off the main thread: visible local tracks first, then all server
     * tracks. Local copies of tracks already on the server are removed, and tracks marked for
     * deletion are dropped. Example: local A(id x) and hidden B; server X(id x, no stats) and Y(id
     * y); a delete for y. Steps: [A,B], then [A], then [A,X,Y]. X takes A's stats and A is
     * removed, giving [X,Y], and the delete leaves [X]. That last step needs x in offlineTrackIDs.
     */
    private void uniteTracks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TrackDelete> deletes = TrainingRepo.getInstance().listTrackDelete();
                final List<Track> tracks = new ArrayList<>();
                // This copy is made before the lock is taken, so tracks added by a concurrent
                // reload may or may not be included.
                tracks.addAll(offlineTracks);
                synchronized (offlineTracks) {
                    for (OfflineTrack track : offlineTracks) {
                        if (!track.isVisible()) {
                            tracks.remove(track);
                        }
                    }
                }
                tracks.addAll(onlineTracks);
                synchronized (offlineTracks) {
                    synchronized (onlineTracks) {
                        for (Track onlineTrack : onlineTracks) {
                            if (isOffline(onlineTrack)) {
                                synchronized (offlineTracks) {
                                    for (Track offline : offlineTracks) {
                                        if (offline.getTrackID() != null && offline.getTrackID().equals(onlineTrack.getTrackID())) {
                                            // A server track without stats takes the stats of its
                                            // local copy before that copy is dropped.
                                            if (onlineTrack.getStats() == null) {
                                                onlineTrack.setStats(offline.getStats());
                                            }
                                            tracks.remove(offline);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                synchronized (onlineTracks) {
                    for (TrackDelete delete : deletes) {
                        for (Track onlineTrack : onlineTracks) {
                            // Tracks or deletions without an ID never match, so a track with no ID
                            // is never removed here.
                            if (delete.getTrackID() == null || onlineTrack.getTrackID() == null) {
                                continue;
                            }
                            if (delete.getTrackID().equals(onlineTrack.getTrackID())) {
                                tracks.remove(onlineTrack);
                            }
                        }
                    }
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The merged list replaces the adapter's list on the main thread, and only
                        // while the fragment is attached.
                        if (getActivity() != null) {
                            TrainingsFragment.this.tracks.clear();
                            TrainingsFragment.this.tracks.addAll(tracks);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Matches on track ID only; a track whose ID is null matches only if the repository reported a
     * null ID.
     */
    private boolean isOffline(Track track) {
        synchronized (offlineTrackIDs) {
            return offlineTrackIDs.contains(track.getTrackID());
        }
    }

    @Override
    public boolean isShowMenu() {
        // The activity shows the options menu for this screen.
        return true;
    }
}
