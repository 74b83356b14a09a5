/*
 * Keeps the checked-in contest's current task and the pilot's day status refreshed from the API,
 * and relays live-tracker events to a single UI listener. A timer runs CheckStatusTask once a
 * minute. Each run reads the stored check-in, contest day and user, asks the API for the
 * paraglider status and current task, stores the task in a static field and notifies the listener.
 * Separately, the service binds to ParaglidingService whenever the live tracker is running; the
 * connection callback sets mBound and registers this service as the tracker's path listener, so
 * GPS, internet and stop events come back through the LiveTrackerListener methods. Static fields
 * let other code read the instance, task and listener without binding.
 */
package com.dorrador.tracknblog.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.TimeStatus;
import com.dorrador.tracknblog.db.ContestRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.CheckIn;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.utils.DateFormat;

import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import retrofit.RetrofitError;

public class RacesGetterService extends Service implements BaseLocationService.LiveTrackerListener {
    /**
     * Status codes passed to RaceUpdateListener.updateTrackerStatus.
     */
    public static final int TRACKER_RUNNING = 0;
    public static final int TRACKER_STOPPED = 1;
    private static final int NOTIFICATION_ID = 543890;
    /**
     * Period of CheckStatusTask in milliseconds: 60 * 1000 = 60,000, one run per minute.
     */
    protected static final int CHECK_STATUS_INTERVAL = 60 * 1000;  // 1 min
    /**
     * Assigned in onCreate and returned by the static getService(), so callers can reach the
     * running instance without a binding.
     */
    static RacesGetterService service;
    static Race currentTask;
    /**
     * Offset in milliseconds added to the device clock in getTimeForTask; rewritten by
     * CheckStatusTask on each run.
     */
    static long diffTime;
    Paraglider paraglider;
    ServiceConnection mServiceConnection;
    ParaglidingService mService;
    /**
     * Set true in onServiceConnected and false on disconnect, disconnectTracker or onDestroy;
     * isRunNow and the tracker status reports read it.
     */
    boolean mBound;
    Timer checkStatusTimer;
    static RaceUpdateListener listener;
    Paraglider oldParaglider;

    /**
     * Binding is asynchronous, so mBound may still be false when the status is reported below;
     * onServiceConnected later reports TRACKER_RUNNING itself. BIND_AUTO_CREATE is used here,
     * while the other binds pass 0 and only attach to an already running tracker.
     */
    public void setListener(RaceUpdateListener listener) {
        this.listener = listener;
        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent intent = new Intent(this, ParaglidingService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // If the tracker is already connected, it re-sends its current GPS and internet statuses
        // to the new listener.
        if (mService != null) {
            mService.updateStatuses();
        }


        if (listener != null) {
            if (mBound)
                listener.updateTrackerStatus(TRACKER_RUNNING);
            else
                listener.updateTrackerStatus(TRACKER_STOPPED);
        }
    }

    /**
     * Replaces any existing timer. The 100 ms delay makes the first check run almost at once, then
     * every CHECK_STATUS_INTERVAL.
     */
    public void updateRace() {
        checkStatusTimer = rescheduleTimer(checkStatusTimer, new CheckStatusTask(), 100, CHECK_STATUS_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent intent2 = new Intent(this, ParaglidingService.class);
            bindService(intent2, mServiceConnection, 0);
        }
        return new RacesGetterBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);


        // Must run before any bindService call, because mServiceConnection is null until this
        // builds it.
        createServiceConnection();

        if (ParaglidingService.isLiveTrackerRunning(this)) {
            Intent intent = new Intent(this, ParaglidingService.class);
            bindService(intent, mServiceConnection, 0);
        }
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so a new Timer is always created and
     * the caller must store the returned one. With fixed-rate scheduling, late runs are followed
     * by catch-up runs.
     */
    protected Timer rescheduleTimer(Timer timer, TimerTask timerTask, long delay, long period) {
        if (timer != null) {
            timer.cancel();
        }
        Timer temp = new Timer();
        temp.scheduleAtFixedRate(timerTask, delay, period);
        return temp;
    }

    /**
     * Chooses a TimeStatus type from the server-adjusted clock. Type 3 covers the 8 hours after
     * the deadline. If a start time exists and the window opens later, the result is type 0 with a
     * countdown when the window opens within the hour, and null otherwise. Past the window, the
     * result is type 2 (time since start) or type 1 ("-" plus time until start). Example: start
     * time set, window opens 12:00, now 11:20 gives type 0 with 40 minutes; at 10:00 it gives
     * null.
     */
    public TimeStatus getTimeForTask(Race task) {

        TimeStatus timeStatus = new TimeStatus();
        DateTime windowOpen = DateFormat.parseDate(task.getWindowOpen());

        DateTime dateTime = DateTime.now();
        DateTime deadline = DateFormat.parseDate(task.getDeadline());

        dateTime = dateTime.plus(diffTime);

        // Checked first, so for 8 hours after the deadline no start-time countdown is shown; after
        // that the later branches apply again.
        if (dateTime.isAfter(deadline) && dateTime.isBefore(deadline.plusHours(8))) {
            timeStatus.setType(3);
            return timeStatus;
        }

        if (task.getStartTime() != null && windowOpen.isAfter(dateTime)) {
            if (windowOpen.minusHours(1).isBefore(dateTime)) {// 1 hour window open
                String timeDiff = DateFormat.getTimeDiff(new Interval(dateTime, windowOpen));
                timeStatus.setType(0);
                timeStatus.setTimeValue(timeDiff);
                return timeStatus;
            } else {
                return null;
            }
        } else {
            DateTime taskStartTime;
            if (task.getStartTime() != null) {
                taskStartTime = DateFormat.parseDate(task.getStartTime());
            } else {
                // Without a start time, the window opening stands in as the start.
                taskStartTime = windowOpen;
            }

            String timeDiff;
            // Example: start 13:00, now 13:15 gives type 2 with 15 minutes; now 12:50 gives type 1
            // with "-" and 10 minutes.
            if (taskStartTime.isBefore(dateTime)) {
                timeDiff = DateFormat.getTimeDiff(new Interval(taskStartTime, dateTime));
                timeStatus.setType(2);
            } else {
                Interval interval = new Interval(dateTime, taskStartTime);

                timeStatus.setType(1);

                timeDiff = "-" + DateFormat.getTimeDiff(interval);
            }

            timeStatus.setTimeValue(timeDiff);
            return timeStatus;
        }
    }

    public static Race getCurrentRace() {
        return currentTask;
    }

    public static RacesGetterService getService() {
        return service;
    }

    public Paraglider getRaceStatus() {
        return paraglider;
    }

    public void setRaceStatus(Paraglider status) {
        this.paraglider = status;
    }

    public class RacesGetterBinder extends Binder {
        public RacesGetterService getService() {
            return RacesGetterService.this;
        }
    }

    /**
     * Runs on the Timer's background thread, so every listener callback from here arrives off the
     * main thread.
     */
    private class CheckStatusTask extends TimerTask {
        @Override
        public void run() {

            DateTime dateTimeServer = DateTime.now();
            DateTime dateTimeClient = DateTime.now();

            if (dateTimeServer != null) {
                diffTime = dateTimeServer.getMillis() - dateTimeClient.getMillis();
            }


            final CheckIn checkIn = ContestRepo.getInstance().getCheckIn();
            // With no check-in, stored races and the current task are cleared and the run ends
            // without notifying the listener.
            if (checkIn == null) {
                ContestRepo.getInstance().clearRaces();
                currentTask = null;
                return;
            }
            User user = null;
            // A RetrofitError from any API call ends the run with no callback. Fields already
            // assigned keep their new values, and the next tick tries again.
            try {
                String day = ContestRepo.getInstance().getContest(checkIn.getContestId()).getContestRealTime();
                user = UserRepo.getInstance().getUser(User.loadUserID());
                paraglider = ApiRequest.getService().getParagliderDay(String.valueOf(checkIn.getContestId()), day, user.getEmail());
                Race currentTask = ApiRequest.getService().getCurrentTask();
                if (currentTask != null) {
                    currentTask.setContestId(checkIn.getContestId());
                }
                RacesGetterService.currentTask = currentTask;
                Race task = RacesGetterService.getCurrentRace();

                // The listener gets onStatusUpdate then onRacesUpdate when a task exists, and
                // onRacesUpdate then onStatusUpdate(null) when none does.
                if (task != null) {
                    if (user == null) return;


                    paraglider = ApiRequest.getService().getParagliderDay(String.valueOf(checkIn.getContestId()), day, user.getEmail());

                    if (listener != null)
                        listener.onStatusUpdate(paraglider);
                }

                if (listener != null)
                    listener.onRacesUpdate();

                if (task == null) {
                    if (listener != null)
                        listener.onStatusUpdate(null);
                }
            } catch (RetrofitError e) {
            }
        }
    }

    public boolean isRunNow() {
        return mBound;
    }

    @Override
    public void onDestroy() {
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        try {
            // unbindService throws IllegalArgumentException when nothing is bound; the catch lets
            // destruction continue in that case.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mBound = false;
        super.onDestroy();
    }

    /**
     * LiveTrackerListener callbacks from ParaglidingService are forwarded unchanged to the UI
     * listener when one is set.
     */
    @Override
    public void updateInternetStatus(int status) {
        if (listener != null) {
            listener.updateInternetStatus(status);
        }
    }

    @Override
    public void updateGPSStatus(int status) {
        if (listener != null) {
            listener.updateGPSStatus(status);
        }
    }


    @Override
    public void onServiceStop() {
        if (listener != null) {
            listener.onTrackerStop();
        }
    }

    private void createServiceConnection() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mService != null) {
                    mService.removeListener();
                }
                mBound = false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BaseLocationService.LiveTrackerBinder binder = (BaseLocationService.LiveTrackerBinder) service;
                mService = (ParaglidingService) binder.getService();
                // Mode 1 matches the "currentMode" extra that connectTracker puts on the start
                // intent.
                mService.setCurrentMode(1);
                mService.setPathListener(RacesGetterService.this);
                mService.updateStatuses();
                mBound = true;
                if (mBound && listener != null) {
                    listener.updateTrackerStatus(RacesGetterService.TRACKER_RUNNING);
                }
            }
        };
    }

    /**
     * Does nothing while bound. It starts polling only if no timer exists yet, and reports
     * TRACKER_RUNNING before the connection completes. startService keeps ParaglidingService alive
     * past unbinding; the bind with flag 0 then attaches to it, and mBound becomes true only in
     * onServiceConnected.
     */
    public void connectTracker() {
        if (!mBound) {
            if (checkStatusTimer == null) {
                checkStatusTimer = rescheduleTimer(checkStatusTimer, new CheckStatusTask(), 100, CHECK_STATUS_INTERVAL);
            }

            if (listener != null) {
                listener.updateTrackerStatus(RacesGetterService.TRACKER_RUNNING);
            }

            // Start the service
            final Intent paraglidingServiceIntent = new Intent(this, ParaglidingService.class);
            paraglidingServiceIntent.putExtra("currentMode", 1);
            startService(paraglidingServiceIntent);
            bindService(paraglidingServiceIntent, mServiceConnection, 0);
        }
    }

    /**
     * Acts only when connected. It stops polling, clears mBound, tells the tracker to stop live
     * tracking, unbinds, then reports TRACKER_STOPPED.
     */
    public void disconnectTracker() {
        if (mService != null && mBound) {
            if (checkStatusTimer != null) {
                checkStatusTimer.cancel();
                checkStatusTimer = null;
            }
            mBound = false;
            mService.stopLiveTracking();
            try {
                unbindService(mServiceConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }


            if (listener != null) {
                listener.updateTrackerStatus(RacesGetterService.TRACKER_STOPPED);
            }
        }
    }

    /**
     * Scans the system's running-service list for this class name, so it works without a bound
     * instance.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RacesGetterService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public Paraglider getParaglider() {
        return paraglider;
    }

    public interface RaceUpdateListener {
        void onStatusUpdate(Paraglider status);

        void onRacesUpdate();

        void updateInternetStatus(int status);

        void updateGPSStatus(int status);

        void updateTrackerStatus(int status);

        void onTrackerStop();
    }
}
