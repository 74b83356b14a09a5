/*
 * Lets the user check in to a contest. It shows the contest's name, place and days left, and
 * reloads the contest list on swipe or on the refresh menu item. startCheckIn first checks Wi-Fi,
 * GPS and network, then arms a two-minute timeout, shows a cancellable progress dialog, starts a
 * timer that posts the start request, and starts and binds CheckInService. Each batch of points
 * the service reports starts status polling, which waits until the start request has gone through.
 * A "checked_in" status saves a CheckIn and opens ContestFragment, while a distance error, cancel,
 * timeout or destroy ends the attempt through stopService. The timer tasks run off the main thread
 * and share started, sentPointsCount and lastCheckInStatus with it.
 */
package com.dorrador.tracknblog.ui.fragments.contest;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.async.AsyncRequestExecutor;
import com.dorrador.tracknblog.api.async.CompetitionsListRequest;
import com.dorrador.tracknblog.api.async.ServerRequest;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.CheckInStatus;
import com.dorrador.tracknblog.models.TrackerID;
import com.dorrador.tracknblog.service.BaseLocationService;
import com.dorrador.tracknblog.service.CheckInService;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.helper.FragmentResolver;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.TempSaver;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;

public class CheckInFragment extends Fragment implements AsyncRequestExecutor.RequestListener, BaseLocationService.PointSenderListener {
    private static final int ROTATE_TIME = 700;
    /**
     * 120 000 ms, i.e. two minutes after startCheckIn, before TimeOutTask ends the attempt.
     */
    private static final long CHECK_IN_TIMEOUT = 1000 * 120;
    private static final int CHECK_IN_STATUS_REQUEST_FREQUENCY = 2000; // 2 seconds
    private static final int START_CHECK_IN_REQUEST_FREQUENCY = 10000; // 10 seconds
    /**
     * Check-in is refused while getDayLeft() is above this value, so 3.5 days left is refused and
     * exactly 3 is allowed.
     */
    private static final int MIN_DAYS_LEFT_COUNT = 3;

    /* Used for register a listener to receive updates about tracking points are sent*/
    private boolean mBound;
    /**
     * Set by StartCheckInTask once the server accepts the start request or answers 409;
     * ServerCheckerTask does nothing until it is true.
     */
    private boolean started;
    /**
     * Sum of the points the service reported during this attempt; TimeOutTask reads zero as no GPS
     * fix ever being sent.
     */
    private int sentPointsCount;
    private TextView contestName;
    private TextView contestPlace;
    private TextView daysLeft;
    private LinearLayout checkInErrors;
    private SwipeRefreshLayout mSwipe;
    private ProgressDialog pd;
    private ObjectAnimator refreshAnimation;

    /**
     * The start-request retries, the status polling and the overall timeout each have their own
     * timer; stopService cancels and clears all three.
     */
    private Timer startCheckInTimer;
    private Timer serverCheckerTimer;
    private Timer checkInTimeoutTimer;
    private MainActivity activity;

    private CheckInService mService;
    private TextView btnAction;
    private ServiceConnection mServiceConnection;
    private Button btnCheckIn;

    private Contest contest;
    private AsyncRequestExecutor executor;
    /**
     * Last status read by ServerCheckerTask and reset by each startCheckIn; TimeOutTask uses it to
     * choose between the failure and timeout messages.
     */
    private CheckInStatus lastCheckInStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_competitions_check_in, container, false);
        contestName = (TextView) view.findViewById(R.id.comp_name);
        contestPlace = (TextView) view.findViewById(R.id.comp_place);
        daysLeft = (TextView) view.findViewById(R.id.comp_days_left);
        checkInErrors = (LinearLayout) view.findViewById(R.id.check_in_errors);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        btnCheckIn = (Button) view.findViewById(R.id.btn_check_in);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        // After recreation the contest is rebuilt from the JSON written by onSaveInstanceState;
        // otherwise it keeps whatever setContest stored.
        if (savedInstanceState != null) {
            contest = TempSaver.getObject(savedInstanceState.getString("contest"), Contest.class);
        }

        activity.setTitle(R.string.competitions);

        UserRepo.getInstance().getUser(User.loadUserID());

        mSwipe.setOnRefreshListener(() -> refreshContest());

        TextView instructions = (TextView) activity.findViewById(R.id.instructions);
        if (instructions != null)
            instructions.setOnClickListener(v -> openInstructionsFragment());

        // The button leads to startCheckIn only when a contest is present and no more than
        // MIN_DAYS_LEFT_COUNT days remain; otherwise it shows the not-possible alert.
        if (btnCheckIn != null) {
            btnCheckIn.setOnClickListener((v) -> {
                if (contest != null) {
                    if (contest.getDayLeft() > MIN_DAYS_LEFT_COUNT)
                        showAlert(getString(R.string.check_in_not_possible), dissmissListener);
                    else
                        startCheckIn();
                }
            });
        }

        // The views are filled from the current contest first, then the list is reloaded from the
        // server.
        updateContestInfo();
        refreshContest();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker tracker = ((App) getActivity().getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName(ScreenNames.getName(CheckInFragment.class));
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Starts a CompetitionsListRequest only when no earlier executor is still alive, so repeated
     * swipes or menu taps never run two requests at once; results arrive in onRequestComplete.
     * Nothing happens while no contest is set.
     */
    private void refreshContest() {
        if (contest == null) return;
        if (executor != null) {
            if (!executor.isAlive()) {
                startRefreshAnimation();
                CompetitionsListRequest compListRequest = new CompetitionsListRequest();
                executor = new AsyncRequestExecutor(this, compListRequest);
                executor.start();
            }
        } else {
            startRefreshAnimation();
            CompetitionsListRequest compListRequest = new CompetitionsListRequest();
            executor = new AsyncRequestExecutor(this, compListRequest);
            executor.start();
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

        activity.setMenu(menu);

        MenuItem item = menu.findItem(R.id.action_refresh);
        View menuItem = item.getActionView();
        // This is the view that startRefreshAnimation rotates; until this method runs btnAction is
        // null and the animation is skipped.
        btnAction = (TextView) menuItem.findViewById(R.id.btn_action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_refresh) {
            refreshContest();
            return true;
        }
        return result;
    }

    private void startCheckIn() {
        // Per-attempt state is reset first so counts and statuses from a cancelled or timed-out
        // attempt do not carry into this one.
        started = false;
        sentPointsCount = 0;
        lastCheckInStatus = null;
        // Each check shows its own alert and stops the attempt: checkIsWifiOn is true while Wi-Fi
        // is connected, isGPSOn is true when the GPS provider is disabled, and the last check
        // fails with no connected network.
        if (checkIsWifiOn()) {
            showAlert(R.string.wifi_error, dissmissListener);
            return;
        } else if (isGPSOn()) {
            showAlert(R.string.check_gps_error, dissmissListener);
            return;
        } else if (!isNetworkAvailable()) {
            showAlert(R.string.check_in_network_error, dissmissListener);
            return;
        }

        // An earlier timeout is cancelled before arming a new one, so only one TimeOutTask is
        // pending.
        if (checkInTimeoutTimer != null) checkInTimeoutTimer.cancel();
        checkInTimeoutTimer = new Timer();
        checkInTimeoutTimer.schedule(new TimeOutTask(), CHECK_IN_TIMEOUT);

        // Status polling is not started here; it begins only when the service reports sent points
        // through onPointSent.
        showProgressDialog();
        postStartCheckInRequest();
        startLocationService();
    }
    
    private void postStartCheckInRequest() {
        // The timer is built through Utils.rescheduleTimer with 100 and
        // START_CHECK_IN_REQUEST_FREQUENCY; the null check stops a second timer from being made
        // while the field is set.
        if (startCheckInTimer == null)
            startCheckInTimer = Utils.rescheduleTimer(null, new StartCheckInTask(), 100, START_CHECK_IN_REQUEST_FREQUENCY);
    }

    /**
     * Swaps in ContestFragment carrying the contest and the CheckIn that createCheckIn just
     * stored; reached from successListener.
     */
    private void checkIn() {
        ContestFragment fragment = new ContestFragment();
        fragment.setContest(contest);
        fragment.setCheckIn(ContestRepo.getInstance().getCheckIn());
        FragmentResolver.changeFragment(fragment, false, activity);
    }

    private void openInstructionsFragment() {
        CheckInInstructionsFragment fragment = new CheckInInstructionsFragment();
        FragmentResolver.changeFragment(fragment, true, activity);
    }

    @Override
    public void onDestroyView() {
        activity.clearMenu();
        super.onDestroyView();
    }

    private void updateContestInfo() {
        if (contest != null) {
            contestName.setText(contest.getTitle());
            contestPlace.setText(contest.getFullPlace());

            // A negative day count shows a date: the stored Day for this contest if there is one,
            // else today's date. Otherwise the count is rounded up, so 2.3 shows "3 days left".
            if (contest.getDayLeft() < 0) {
                Day day = ContestRepo.getInstance().getDay(contest.getContestId());
                if (day != null) {
                    daysLeft.setText(day.format());
                } else {
                    String currentDay = Day.formatCurrentDate();
                    daysLeft.setText(currentDay);
                }
            } else {
                int days = (int) Math.ceil(contest.getDayLeft());
                String daysFormatted = days + " days left";
                daysLeft.setText(daysFormatted);
            }
        }
    }

    private void stopService() {
        closeProgressDialog();
        // Unbinding comes first; the service is stopped explicitly only when it is not bound, for
        // example when the user cancels before onServiceConnected has run.
        if (mServiceConnection != null) {
            activity.unbindService(mServiceConnection);
            mServiceConnection = null;
            if (!mBound)
                activity.stopService(new Intent(activity, CheckInService.class));
        }
        // stopLiveTracking is posted to the UI thread since this method is also reached from the
        // timer tasks.
        if (mService != null) {
            if (mBound) {
                mBound = false;
                activity.runOnUiThread(() -> mService.stopLiveTracking());
            }
        }

        // Each field is nulled after cancel so postStartCheckInRequest and startServerCheck create
        // fresh timers on the next attempt.
        if (startCheckInTimer != null) {
            startCheckInTimer.cancel();
            startCheckInTimer = null;
        }
        if (serverCheckerTimer != null) {
            serverCheckerTimer.cancel();
            serverCheckerTimer = null;
        }
        if (checkInTimeoutTimer != null) {
            checkInTimeoutTimer.cancel();
            checkInTimeoutTimer = null;
        }
    }

    private void createServiceConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mBound keeps stopService from calling stopLiveTracking on a service
                // that has gone away.
                mBound = false;
                if (mService != null) {
                    mService.removeListener();
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder yields the CheckInService instance, and this fragment is registered
                // as its point listener, which is what drives onPointSent.
                BaseLocationService.LiveTrackerBinder binder = (BaseLocationService.LiveTrackerBinder) service;
                mService = (CheckInService) binder.getService();
                mBound = true;
                mService.setPointSenderListener(CheckInFragment.this);
            }
        };
    }

    /* Show progress dialog with Cancel button */
    public void showProgressDialog() {
        // The Cancel button dismisses the dialog and calls stopService, which also cancels the
        // timeout, so an unfired TimeOutTask never shows its alert after a cancel.
        pd = ViewUtils.showProgressDialog(activity, -1, R.string.locating, new ViewUtils.DialogButton((dialog, which) -> {
            dialog.dismiss();
            stopService();
        }, R.string.cancel, -2));
    }

    public void closeProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Any check-in in progress is ended here so the service binding and timers do not outlive
        // the fragment.
        stopService();
        if (pd != null) {
            pd.dismiss();
        }
        if (checkInTimeoutTimer != null) {
            checkInTimeoutTimer.cancel();
        }
        if (serverCheckerTimer != null) {
            serverCheckerTimer.cancel();
        }
        super.onDestroy();
    }

    /* Starts and binds the check-in location service */
    private void startLocationService() {
        // Started and then bound with flags 0: without BIND_AUTO_CREATE the binding attaches to
        // the service started on the line before, and that service keeps running on its own until
        // stopped.
        createServiceConnection();
        Intent intent = new Intent(activity, CheckInService.class);
        activity.startService(intent);
        activity.bindService(intent, mServiceConnection, 0);
    }

    private boolean isGPSOn() {
        final LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Returns true when the GPS provider is disabled, which makes startCheckIn abort with the
        // GPS alert.
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean checkIsWifiOn() {
        // Debuggable builds skip the Wi-Fi check and always pass it; otherwise a connected Wi-Fi
        // network makes startCheckIn refuse to start.
        boolean isDebuggable = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        if (isDebuggable) {
            return false;
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.
                getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi.isConnected();
    }

    private void startServerCheck() {
        // Only the first point report of an attempt creates the polling timer; later reports find
        // it set and change nothing.
        if (serverCheckerTimer == null)
            serverCheckerTimer = Utils.rescheduleTimer(null, new ServerCheckerTask(), 100, CHECK_IN_STATUS_REQUEST_FREQUENCY);
    }

    @Override
    public void onPointSent(int sentPoint) {
        // Zero or negative counts are ignored; reports of 5 then 3 give sentPointsCount 8, with
        // polling started on the first.
        if (sentPoint > 0) {
            sentPointsCount += sentPoint;
            startServerCheck();
        }
    }

    private void showAlert(String message, DialogInterface.OnClickListener listener) {
        // No dialog is shown once the fragment is detached.
        if (isDetached()) return;

        ViewUtils.showAlert(activity, R.string.check_in, message, new ViewUtils.DialogButton(listener, R.string.ok, 1));
    }

    private void showAlert(int msgRes, DialogInterface.OnClickListener listener) {
        showAlert(activity.getString(msgRes), listener);
    }

    private DialogInterface.OnClickListener dissmissListener = (dialog, which) ->
            dialog.dismiss();

    /**
     * After the success alert is dismissed, checkIn opens ContestFragment.
     */
    private DialogInterface.OnClickListener successListener = (dialog, which) -> {
        dialog.dismiss();
        checkIn();
    };

    @Override
    public void onRequestComplete(ServerRequest request, ServerRequest.RequestResult result) {
        // The request may finish after the fragment has left its activity, hence the early return.
        if (getActivity() == null)
            return;

        // The spinner and rotation stop for every request, but the list goes to the activity only
        // for a CompetitionsListRequest while this fragment is visible.
        mSwipe.setRefreshing(false);
        stopRefreshAnimation();
        if (request instanceof CompetitionsListRequest && isVisible()) {
            if (getActivity() != null && result != null) {
                activity.onLoadComplete((List) result.getResult(), contest, result.getResultCode());
            }
        }
    }

    private void createCheckIn(Contest model) {
        // Stores a local record with the contest id and times, which checkIn reads back through
        // ContestRepo.getCheckIn.
        CheckIn checkIn = new CheckIn();
        checkIn.setContestId(model.getContestId());
        checkIn.setEndTime(model.getEndTime());
        checkIn.setStartTime(model.getStartTime());
        ContestRepo.getInstance().saveCheckIn(checkIn);
    }

    protected void cleanCheckInErrors() {
        // The error container is cleared on the UI thread so this can be called from the timer
        // tasks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkInErrors.removeAllViews();
            }
        });

    }

    /* Runs every START_CHECK_IN_REQUEST_FREQUENCY milliseconds and posts the start check-in request to the server */
    protected class StartCheckInTask extends TimerTask {
        public void run() {
            // The start request carries the tracker id kept in preferences.
            com.dorrador.tracknblog.models.Tracker tracker = com.dorrador.tracknblog.models.Tracker.getTrackerPref();
            try {
                ApiRequest.getService().postStartCheckIn(String.valueOf(contest.getContestId()), new TrackerID(tracker.getTrackerId()));
                // The timer is cancelled but the field stays set, so postStartCheckInRequest
                // creates no new timer until stopService clears it.
                started = true;
                if (startCheckInTimer != null) {
                    startCheckInTimer.cancel();
                }
            } catch (RetrofitError e) {
                // Network errors and other status codes leave started false, so the next tick
                // retries; a 409 answer counts as already started.
                if (!e.isNetworkError()) {
                    int statusCode = e.getResponse().getStatus();
                    if (statusCode == 409) {
                        started = true;
                        if (startCheckInTimer != null) {
                            startCheckInTimer.cancel();
                        }
                    }
                }
            }
        }
    }

    /* Runs every CHECK_IN_STATUS_REQUEST_FREQUENCY milliseconds and gets the check-in status from the server */
    protected class ServerCheckerTask extends TimerTask {
        @Override
        public void run() {
            // Polling has no effect until StartCheckInTask has set started.
            if (!started) return;

            activity.runOnUiThread(() -> {
                if (pd != null)
                    pd.setMessage(getString(R.string.connecting_to_a_server));
            });
            try {
                CheckInStatus status = ApiRequest.getService().getCheckIn(String.valueOf(contest.getContestId()));
                lastCheckInStatus = status;
                // "checked_in" ends the attempt: timers cancelled, service stopped, CheckIn saved,
                // and a success alert whose OK opens ContestFragment. Any other status without a
                // distance error leaves polling running until the timeout.
                if (status.getStatus().equals("checked_in")) {
                    if (serverCheckerTimer != null)
                        serverCheckerTimer.cancel();
                    if (checkInTimeoutTimer != null)
                        checkInTimeoutTimer.cancel();
                    stopService();

                    createCheckIn(contest);

                    showAlert(R.string.check_in_success, successListener);
                } else if (status.isDistanceError()) {
                    if (serverCheckerTimer != null)
                        serverCheckerTimer.cancel();
                    if (checkInTimeoutTimer != null)
                        checkInTimeoutTimer.cancel();
                    stopService();
                    // The distance the server asks for fills the distance_error format string.
                    double distance = status.getNeedDistance();
                    String errorMessage = String.format(getString(R.string.distance_error), distance);
                    showAlert(errorMessage, dissmissListener);
                }
            } catch (RetrofitError e) {
                // A 404 or 406 shows a generic error alert but polling goes on; network errors are
                // ignored and retried on the next tick.
                if (!e.isNetworkError()) {
                    int statusCode = e.getResponse().getStatus();

                    if (statusCode == 404) {
                        showAlert(R.string.error, dissmissListener);
                    } else if (statusCode == 406) {
                        showAlert(R.string.error, dissmissListener);
                    }
                }
            }
        }
    }

    /* Class that execute in the case of time out. */
    protected class TimeOutTask extends TimerTask {
        @Override
        public void run() {
            checkInTimeoutTimer.cancel();
            stopService();
            // The message depends on how far the attempt got: no points sent gives the GPS fix
            // error; points plus a read status give check_in_fail when that status reports a
            // check-in error, else the timeout message; points but no status ever read give the
            // network error.
            if (sentPointsCount == 0) {
                showAlert(R.string.gps_fix_error, dissmissListener);
            } else if (lastCheckInStatus != null) {
                if (lastCheckInStatus.isCheckInError())
                    showAlert(R.string.check_in_fail, dissmissListener);
                else
                    showAlert(R.string.timeout_checkin, dissmissListener);
            } else {
                showAlert(R.string.network_error, dissmissListener);
            }
        }
    }

    private boolean isNetworkAvailable() {
        // Reports false when the fragment has no activity or there is no active connected network.
        boolean connected = false;
        if (activity != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            connected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return connected;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
        // Before the fragment is added the views do not exist yet; onActivityCreated fills them
        // later from the stored contest.
        if (isAdded())
            updateContestInfo();
    }

    private void startRefreshAnimation() {
        if (btnAction != null) {
            // Any running animation is wound down first, then the action view spins from 0 to 360
            // degrees every 700 ms without end.
            stopRefreshAnimation();
            refreshAnimation = ObjectAnimator.ofFloat(btnAction, "rotation", 0f, 360f);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
            refreshAnimation.setDuration(ROTATE_TIME);
            refreshAnimation.start();
        }
    }

    private void stopRefreshAnimation() {
        if (btnAction != null && refreshAnimation != null && refreshAnimation.isRunning()) {
            // Setting the repeat count to zero lets the current turn finish instead of snapping
            // back mid-rotation.
            refreshAnimation.setRepeatCount(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The contest is stored as JSON under "contest", the key onActivityCreated reads back.
        outState.putString("contest", TempSaver.getJson(contest));
    }

}
