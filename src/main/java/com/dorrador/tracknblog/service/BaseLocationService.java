/*
 * Collects GPS fixes while keeping a partial wake lock and a foreground notification, corrects
 * their altitude with EGM96, and keeps only fixes spaced by timeInterval seconds. Accepted fixes
 * are delta-encoded into a Pathchunk builder on the location callback thread. SendLoctionTask, on
 * its own Timer thread, serializes that builder and queues it on MessageSender, then opens a new
 * chunk based at the last sent point. Both threads share pathCunk and the delta state, so each
 * touches them only inside synchronized(this). GPS and network status go to a weakly held
 * LiveTrackerListener and to the notification, and battery level changes are queued to the same
 * sender.
 */
package com.dorrador.tracknblog.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.igc.Fix;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.SportManager;
import com.dorrador.tracknblog.proto.BufferParser;
import com.dorrador.tracknblog.proto.MessageSender;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.proto.StateInfoProto;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.utils.Utils;
import com.dorrador.tracknblog.utils.gps.AccuracyFilter;
import com.dorrador.tracknblog.utils.gps.EGM96;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Produce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Registered with NetworkStatus in init, so updateNetworkStatus receives network availability
 * changes until the listener is removed in stopLiveTracking or onDestroy.
 */
public class BaseLocationService extends Service implements NetworkStatus.NetworkStatusListener {

    /**
     * Set true on the first fix; on each satellite status event it is recomputed as whether a
     * location arrived within the last 20 seconds.
     */
    protected boolean isGPSFix;
    protected static final String LOG_TAG = "BaseLocationService"; // Имя сервиса

    public static final int COMPETITION_MODE = 1;                // Соревновательный режим
    public static final int FREE_FLY_MODE = 2;                   // Нормальный режим
    private final Logger log = Logger.getLogger(BaseLocationService.class.getSimpleName());
    /**
     * Timebase of the last chunk queued by SendLoctionTask, used to skip queuing a chunk that has
     * the same base and no added points.
     */
    int lastSentTimebase;
    protected final IBinder mBinder = new LiveTrackerBinder();           // Получить доступ к привязанной службе
    /**
     * Static, so every instance and getCurrentMode see one value; set from the "currentMode" extra
     * in onStartCommand (0 when the extra is absent) and by setCurrentMode.
     */
    protected static int currentMode;
    protected Thread mConnector;
    protected MessageSender mPointSender;
    /**
     * In seconds; the send timer period is this times ONE_SECOND, so 30 gives a 30000 ms period.
     */
    protected int SEND_PACKAGE_TIME_INTERVAL = 30;
    protected static final int MIN_METERS = 2;              // Изменить интервал определения местоположения в метрах
    /**
     * In seconds; GPSFixTimerTask restarts location updates once fixTime is older than this.
     */
    private static final int RESTART_GPS_TIME = 120; // restart gps if not fix last seconds
    private static final int SECONDS_AFTER_FIX = 5;
    PowerManager.WakeLock mWakeLock;
    protected static final int MIN_CHANGE_STATUS_INTERVAL = 1 * 60 * 1000; // За какое минимальное время изменить состояние GPS
    protected LocationListener locationListener = null;    // Слушатель считывания значений с модулей GPS и WI_FI
    /**
     * Last point written into pathCunk; SendLoctionTask also uses it as the base of each new
     * chunk.
     */
    protected LocationWithSpeed lastSentLocation = null;    // Последнее отправленное значение показаний датчиков
    protected Location lastGotLocation = null;    // Последнее полученное значение показаний датчиков
    /**
     * Last point posted on the EventBus, and the earlier location handed to each new
     * LocationWithSpeed.
     */
    protected LocationWithSpeed lastSuitableLocation = null;    // Последнее подходящее значение показаний датчиков
    protected boolean isServiceStopping = false;   // Флаг остановки сервиса
    /**
     * Null until the first accepted fix; from then on SendLoctionTask replaces it after each send
     * instead of clearing it.
     */
    protected Pathchunk.PathCunk.Builder pathCunk = null;               // Участка маршрута для отправки на сервер
    protected Timer sendLocationTimer = null;               // Для таймера формирования сообщения для сервера
    protected Timer checkStatusTimer = null;               // Для таймера изменения статуса объекте (способ считывания координат)
    protected boolean isNetworkAvailable = false;           // Состояние сети
    /**
     * Holds GPS_* values; CONNECTING and GPS_CONNECTING are both 1, so this starts as
     * "connecting".
     */
    protected int statusGPS = CONNECTING;                   // Состояние GPS
    protected static final int ONE_SECOND = 1000;                 // 1 сек. = 1000 милисек.
    /**
     * Scale for degree offsets in chunk points: an offset of 0.001 degrees becomes round(65.536) =
     * 66.
     */
    protected static final int DEFAULT_ANGLE_DIV = 1 << 16;
    public static final int CONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int GPS_CONNECTED = 0;
    public static final int GPS_CONNECTING = 1;
    public static final int GPS_NOT_CONNECTED = 2;

    protected static final int CHECK_STATUS_TIME_INTERVAL = 1 * ONE_SECOND;   // Интервал времени проверки нового местоположения/обновления статуса телефона
    protected MyGPSListener gpsListener;
    private static final int CHECK_GPS_FIX_INTERVAL = 20;

    public static final String PARAM_TRACKER = "tracker";
    public static final String PARAM_MODE = "mode";
    private static final int GROUND_TIME_INTERVAL = 10;
    // Интервал времени в секундах, с которым сервис определяет текущее местоположение устройства
    protected int timeInterval = 2;
    /**
     * Encoder state for addLocationPointToPathCunk: last point time in epoch seconds, last scaled
     * lat/lon offsets from the chunk base, and last altitude in metres; createCurrentProto resets
     * them.
     */
    protected int oldTime = 0;
    protected int oldLatitude = 0;
    protected int oldLongitude = 0;
    protected int oldAltitude = 0;
    /**
     * Replaced in init by a Handler bound to the Looper of the thread calling init.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Wall-clock millis of the last location callback; 0 means none yet, which MyGPSListener
     * treats as no fix.
     */
    long lastGotLocationTime = 0;
    Timer gpsFixTimer;
    LocationWithSpeed firstLocation;

    protected WeakReference<PathListener> pathListener;
    protected WeakReference<PointSenderListener> pointSenderListener;
    /**
     * Time of the last location callback; while null the restart check in GPSFixTimerTask never
     * fires.
     */
    DateTime fixTime;
    /**
     * Weak, so a bound screen can be collected without unbinding; every use checks get() for null
     * first.
     */
    protected WeakReference<LiveTrackerListener> weakListener = new WeakReference<>(null);

    public interface LiveTrackerListener {
        void updateGPSStatus(int status);

        void updateInternetStatus(int status);

        void onServiceStop();
    }

    public interface PathListener {
        void onPointAdded();
    }

    public interface PointSenderListener {
        void onPointSent(int max);
    }

    protected Random random = new Random();
    protected NetworkStatus mNetworkStatus = NetworkStatus.getInstance();
    /**
     * module for filter inappropriate path points
     */
    AccuracyFilter accFilter = new AccuracyFilter();

    public class LiveTrackerBinder extends Binder {
        public BaseLocationService getService() {
            return BaseLocationService.this; // Возвращаем экземпляр сервиса, чтобы клиенты могли вызывать публичные методы
        }
    }

    /**
     * Pushes the current status to any listener, then restarts tracking through init when location
     * updates are not running, since stopLocationUpdates leaves locationListener null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        updateStatus();
        if (locationListener == null) {
            init();
        }
        return mBinder;
    }


    /**
     * TO TEST !!!!!!!!!
     * MOCK LOCATION
     */


    private void setMockService() {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);

        try {
            locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        /* Create a new Provider for MockLocation Service */
        locationManager.addTestProvider(LocationManager.GPS_PROVIDER,
                true, true, true, true,
                true, true, true,
                Criteria.POWER_HIGH, Criteria.ACCURACY_HIGH);
        locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER,
                true);
        locationManager
                .setTestProviderStatus(LocationManager.GPS_PROVIDER,
                        LocationProvider.AVAILABLE, null, System.currentTimeMillis());

    }

    private List<Location> convert( List<Fix> fixes) {
        List<Location> locations = new ArrayList<>();
        for (Fix f: fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f.getLatitude());
            l.setLongitude(f.getLongitude());
            l.setAltitude(f.getGnssAltitude());
            l.setAccuracy(100);
            l.setTime(f.getTime().getTime());
            locations.add(l);
        }
        return locations;
    }

    private void setMockLocation(Fix fix) {
        LocationManager locationManager = (LocationManager) getSystemService(
                Context.LOCATION_SERVICE);

        Location mockLocation = new Location(LocationManager.GPS_PROVIDER);
        mockLocation.setLatitude(fix.getLatitude());
        mockLocation.setLongitude(fix.getLongitude());
        mockLocation.setAltitude(fix.getGnssAltitude());
        mockLocation.setAccuracy(100);
        mockLocation.setTime(System.currentTimeMillis());
        locationManager
                .setTestProviderStatus(LocationManager.GPS_PROVIDER,
                        LocationProvider.AVAILABLE, null, System.currentTimeMillis());
        locationManager
                .setTestProviderLocation(LocationManager.GPS_PROVIDER,
                        mockLocation);
    }


    /**
     * On Android O and later the notification channel is created before init, because
     * startForeground in onStartCommand needs it to exist.
     */
    public void onCreate() {
        Log.d("Fragment", "onCreate Tracker");
        /**
         * Точка входа в сервис
         */
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StartNotificationChannel();
        }
        log.debug("Create tracker");
        init();
    }

    private void StartNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE keeps the foreground notification silent and out of the way.
            NotificationChannel channel = new NotificationChannel(Utils.NOTIFICATION_CHANNEL_ID, "Dorrador tracker",
                    NotificationManager.IMPORTANCE_NONE);

            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
        }
    }

    /**
     * Sets up, in order, bus registration, wake lock, GPS status listening, network listening, the
     * send timer, location updates, battery monitoring, the notification and the GPS restart
     * watchdog. It can run more than once (onCreate and onBind), so each step either tolerates
     * repeats or is guarded.
     */
    private void init() {
        
        handler = new Handler();
        try {
            EventBus.getBus().register(this);
        } catch (IllegalArgumentException e) {
            // Already registered by an earlier init
        }

        // Releases a lock held from an earlier init before replacing it, so repeated init does not
        // leave an orphaned held wake lock.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dorrador:SendCoordinates");
        mWakeLock.acquire();

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // когда GPS станет активной
            statusGPS = GPS_CONNECTING;
        } else {
            // покажем уведомление о GPS
            statusGPS = GPS_NOT_CONNECTED;
        }

        gpsListener = new MyGPSListener();
        locationManager.addGpsStatusListener(gpsListener);
        // Marks the network as unavailable and refreshes the notification until NetworkStatus
        // reports otherwise.
        serverStatusChanged(false);


        updateLocationUpdatesTimeInterval();
        mPointSender = MessageSender.getInstance();
        mNetworkStatus.addListener(this);
        mNetworkStatus.hardUpdateStatus();
        // Only when updates are not running, so a repeated init does not add a second listener;
        // the first send fires after 100 ms and then every getSendInterval seconds.
        if (locationListener == null) {
            // set sending timer
            sendLocationTimer = rescheduleTimer(sendLocationTimer, new SendLoctionTask(),
                    ONE_SECOND / 10, getSendInterval() * ONE_SECOND);
            // start obtaining gps data
            startLocationUpdates(ONE_SECOND, MIN_METERS);
        }
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateNotificationBar();
        gpsFixTimer = rescheduleTimer(gpsFixTimer, new GPSFixTimerTask(),
                ONE_SECOND / 10, CHECK_GPS_FIX_INTERVAL);
    }

    /**
     * returns interval of sending packages HTTP interval in sec
     * can be overriden
     */
    protected int getSendInterval() {
        return SEND_PACKAGE_TIME_INTERVAL;
    }

    /**
     * Repeats the teardown of stopLiveTracking; each step is guarded or catches
     * IllegalArgumentException because that method may already have done it.
     */
    public void onDestroy() {
        log.debug("Destroy tracker");
        stopForeground(true);
        try {
            EventBus.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            //Do nothing, we need only to avoid crash
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        try {
            unregisterReceiver(mBatInfoReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was already unregistered by stopLiveTracking
        }
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        if (sendLocationTimer != null) {
            sendLocationTimer.cancel();
        }
        if (gpsFixTimer != null) {
            gpsFixTimer.cancel();
        }
        stopLocationUpdates();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(gpsListener);
        mNetworkStatus.removeListener(this);
        super.onDestroy();
    }

    /**
     * START_REDELIVER_INTENT makes a restart redeliver the last intent, so the mode extra is read
     * again; a null intent falls back to competition mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            currentMode = intent.getIntExtra("currentMode", 0);
        } else{
            currentMode =  COMPETITION_MODE;
        }
        startForeground(7526, getNotificationWithText());
        Log.d("Fragment", "onStart command Tracker");
        return START_REDELIVER_INTENT;
    }

    /**
     * Stops tracking and the service: disconnects the sender on a separate thread, cancels timers,
     * stops GPS, releases the wake lock, then tells the listener about the disconnected states and
     * stop before clearing it so later status updates reach nobody.
     */
    public void stopLiveTracking() {
        log.debug("Stop tracker");
        if (mBatInfoReceiver != null) {
            try {
                unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        new Thread(() -> mPointSender.disconnect()).start();
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeGpsStatusListener(gpsListener);
        isServiceStopping = true;
        isNetworkAvailable = false;
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        if (sendLocationTimer != null) {
            sendLocationTimer.cancel();
            sendLocationTimer = null;
        }

        if (gpsFixTimer != null) {
            gpsFixTimer.cancel();
        }

        stopLocationUpdates();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        mNetworkStatus.removeListener(this);
        Utils.clearNotification();
        if (weakListener.get() != null) {
            weakListener.get().updateInternetStatus(NOT_CONNECTED);
            weakListener.get().updateGPSStatus(GPS_NOT_CONNECTED);
            weakListener.get().onServiceStop();
        }
        weakListener.clear();
        stopSelf();
    }

    /**
     * A fresh Timer is created because a cancelled java.util.Timer cannot be scheduled again;
     * tasks run at fixed rate, with delay and period in milliseconds.
     */
    protected Timer rescheduleTimer(Timer oldTimer, TimerTask task, long delay, long later) {
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(task, delay, later);
        return timer;
    }

    /**
     * Tracks the state of GPS
     */
    private class MyGPSListener implements GpsStatus.Listener {
        public void onGpsStatusChanged(int event) {
            int old = statusGPS;

            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    isGPSFix = true;
                    statusGPS = GPS_CONNECTED;
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    if (lastGotLocationTime != 0) {
                        isGPSFix = (System.currentTimeMillis() - lastGotLocationTime) < 20000;
                    } else {
                        isGPSFix = false;
                    }

                    if (isGPSFix) { // A fix has been acquired.
                        statusGPS = GPS_CONNECTED;
                    } else { // The fix has been lost.
                        statusGPS = GPS_CONNECTING;
                    }
                    break;

                case GpsStatus.GPS_EVENT_STARTED:
                    statusGPS = GPS_CONNECTING;
                    break;

                case GpsStatus.GPS_EVENT_STOPPED:
                    statusGPS = GPS_NOT_CONNECTED;
                    break;

            }
            if (old != statusGPS) {
                updateStatus();
            }

        }
    }

    /**
     * Nulling locationListener is the signal that onBind and init use to know updates must be
     * started again.
     */
    private void stopLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Locaton callbacks
     *
     * @param time
     * @param distance
     */

    private void startLocationUpdates(int time, int distance) {
        log.debug("Start tracker");
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (weakListener.get() != null) weakListener.get().updateGPSStatus(statusGPS);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onLocationChanged(Location newLocation) {
                // Feeds the GPSFixTimerTask watchdog.
                fixTime = DateTime.now();
                int prev = statusGPS;
                lastGotLocation = newLocation;
                lastGotLocationTime = System.currentTimeMillis();
                statusGPS = GPS_CONNECTED;
                if (prev != statusGPS) {
                    updateStatus();
                }
                if (newLocation != null) {
                    // Subtracts the geoid offset from the ellipsoid height; with a GPS altitude of
                    // 150 m and an offset of 40 m the stored altitude becomes 110 m.
                    double offset = EGM96.getAltitudeOffset(newLocation.getLatitude(), newLocation.getLongitude());
                    newLocation.setAltitude(newLocation.getAltitude() - offset);
                }
                // получить объект геоданных
                LocationWithSpeed curLocation = new LocationWithSpeed(newLocation, lastSuitableLocation);
                // With timeInterval 2 and fixes at 0, 1, 2, 3 and 4 s, only the fixes at 0, 2 and
                // 4 s are posted.
                if (lastSuitableLocation == null
                        || newLocation.getTime() - lastSuitableLocation.getTime() >= timeInterval * ONE_SECOND) {
                    lastSuitableLocation = curLocation;
                    EventBus.getBus().post(new LocationEvent(lastSuitableLocation));
                }

                if (lastSentLocation == null || newLocation.getTime() - lastSentLocation.getTime() >= timeInterval * ONE_SECOND) {
                    log.debug("accuracy=" + newLocation.getAccuracy());
                    if (firstLocation == null) {
                        firstLocation = curLocation;
                    }

                    // In free-fly mode accepted points are also stored locally, but only while a
                    // track id exists.
                    if (currentMode == FREE_FLY_MODE) {
                        String trackId = TrackInfoSender.getTrackId();
                        if (trackId != null) {
                            TrackPoint track = new TrackPoint(trackId, curLocation);
                            TrackPointRepo.getInstance().save(track);
                        }
                    }

                    // Locks the service because SendLoctionTask reads and replaces pathCunk on the
                    // Timer thread.
                    synchronized (BaseLocationService.this) {
                        // The first accepted fix becomes the chunk base; later fixes are
                        // delta-encoded against it.
                        if (pathCunk == null) {
                            // создать сообщение
                            createCurrentProto(curLocation);
                        } else {
                            // добавить в список
                            addLocationPointToPathCunk(curLocation);
                        }
                        LatLng point = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
                        points.add(point);

                        // фиксировать время последней отправки
                        lastSentLocation = curLocation;
                    }
                }
                // Notified on every callback, including fixes that neither time gate accepted.
                if (pathListener != null) {
                    if (pathListener.get() != null) {
                        pathListener.get().onPointAdded();
                    }
                }
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, time, 0, locationListener);
    }

    /**
     * Competition mode reads "compTimeInterval" (default 1 s); free-fly sports of group 1 or 2 use
     * GROUND_TIME_INTERVAL (10 s). Everything else, such as group 3, an unknown sport or mode 0,
     * leaves time at -1 and falls back to 2 s.
     */
    public void updateLocationUpdatesTimeInterval() {
        int time = -1;

        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        switch (currentMode) {
            case COMPETITION_MODE:
                time = prefs.getInt("compTimeInterval", 1);
                break;
            case FREE_FLY_MODE:
                int sportId = TrackInfoSender.getSportId();
                Sport sport = SportManager.getInstance().getSport(sportId);
                if (sport == null || (sport.getGroup() != 1 && sport.getGroup() != 2)) {
                    break;
                }
                time = GROUND_TIME_INTERVAL;
                break;
        }

        if (time != -1) {
            timeInterval = time;
        } else {
            timeInterval = 2;
        }


    }

    /**
     * Changes the static mode for all instances and recomputes the point interval right away.
     */
    public void setCurrentMode(int mode) {
        BaseLocationService.currentMode = mode;
        updateLocationUpdatesTimeInterval();
    }

    /**
     * This class for send location to the server inteval - time interval sending location
     */
    protected class SendLoctionTask extends TimerTask {
        public void run() {
            synchronized (BaseLocationService.this) {
                if (pathCunk == null) {
                    log.debug("cadr will not send."
                            + "REASON: path=null");
                    return;
                }
                // Skips a chunk that has the same timebase as the last queued one and no points,
                // so an unchanged base chunk is not sent again.
                if (lastSentTimebase == pathCunk.getTimeBase() && pathCunk.getPointCount() == 0) {
                    log.debug("cadr will not send."
                            + "REASON: timebase equals to previous cadr");
                    return;
                }
                lastSentTimebase = pathCunk.getTimeBase();
                // Each queued chunk gets a fresh random index.
                pathCunk.setIndex(random.nextLong());
                byte[] bytes = BufferParser.createByteArrayFromLocation(pathCunk);
                // Counts the base point plus the added points, so a chunk with 3 added points
                // reports 4.
                int max = pathCunk.getPointList().size() + 1;
                log.debug("add to queue cadr with timebase=" + pathCunk.getTimeBase());
                mPointSender.addToQueue(bytes);
                if (pointSenderListener != null) {
                    if (pointSenderListener.get() != null) {
                        pointSenderListener.get().onPointSent(max);
                    }
                }

                // сформировать новое сообщение,исходя из прошлого
                createCurrentProto(lastSentLocation);
            }
        }
    }

    /**
     * Builds a chunk whose base carries time in epoch seconds, float lat/lon, integer altitude and
     * speeds, with a default point spacing of 1 s. It resets the lat/lon delta state to 0 because
     * offsets are measured from this new base.
     */
    private Pathchunk.PathCunk.Builder createCurrentProto(LocationWithSpeed location) {
        log.debug("create PathCunk: timebase=" + location.getTime());
        // сформировать новое сообщение,исходя из прошлого
        Pathchunk.PathCunk.Builder pathCunkBuilder = Pathchunk.PathCunk.newBuilder();
        // установить таймстемп
        oldTime = (int) (location.getTime() / ONE_SECOND);
        pathCunkBuilder.setTimeBase(oldTime);
        pathCunkBuilder.setTimeInterval(1);
        // установить базовую точку
        pathCunkBuilder.setLatBase((float) location.getLatitude());
        pathCunkBuilder.setLongBase((float) location.getLongitude());
        oldAltitude = (int) location.getAltitude();
        oldLatitude = 0;
        oldLongitude = 0;
        pathCunkBuilder.setAltBase(oldAltitude);
        pathCunkBuilder.setHSpeed(location.getHSpeed());
        pathCunkBuilder.setVSpeed(location.getVSpeed());

        // запишем это сообщение как текущее
        pathCunk = pathCunkBuilder;
        return pathCunk;
    }

    /**
     * Encodes one point as a packed int list whose first entry is a bit mask of the fields that
     * follow: bit 0 time gap (only if it differs from the chunk interval), bit 1 lat offset, bit 2
     * lon offset, bit 3 altitude change, and bits 4 and 5 horizontal and vertical speed, which are
     * always present. For a gap of 2 s, a changed lat and an unchanged lon and altitude, the mask
     * is 1+2+16+32 = 51 and the list is [51, 2, lat, hSpeed, vSpeed].
     */
    private void addLocationPointToPathCunk(LocationWithSpeed location) {
        log.debug("add to PathCunk: timebase=" + location.getTime());
        // получить точку смещения
        double latOffset = location.getLatitude() - pathCunk.getLatBase();
        double lonOffset = location.getLongitude() - pathCunk.getLongBase();
        // получить интервал времени

        int chunkInterval = pathCunk.getTimeInterval();
        int timeDiff = (int) (location.getTime() / ONE_SECOND) - oldTime;
        Log.d("TimeDiff", "time diff=" + timeDiff);
        // A second fix within the same second is dropped, and oldTime stays unchanged.
        if (timeDiff == 0) {
            return;
        }
        int lat = (int) Math.round(latOffset * DEFAULT_ANGLE_DIV);
        int lon = (int) Math.round(lonOffset * DEFAULT_ANGLE_DIV);

        int alt = (int) location.getAltitude();
        Pathchunk.PathCunk.CunkPoint.Builder point = Pathchunk.PathCunk.CunkPoint.newBuilder();

        // When the previous altitude was 0, the point carries its absolute altitude as its own
        // base.
        if (oldAltitude == 0 && alt != 0) {
            point.setAltBase(alt);
        }


        ArrayList<Integer> conv = new ArrayList<Integer>();


        oldTime = (int) (location.getTime() / ONE_SECOND);

        int optionsByte = 0;
        if (timeDiff != chunkInterval) {
            conv.add(timeDiff);
            optionsByte |= (int) Math.pow(2, 0);
        }

        if (lat != oldLatitude) {
            oldLatitude = lat;
            conv.add(lat);
            optionsByte |= (int) Math.pow(2, 1);
        }
        if (lon != oldLongitude) {
            oldLongitude = lon;
            conv.add(lon);
            optionsByte |= (int) Math.pow(2, 2);
        }

        if (alt != oldAltitude) {
            // Altitude, unlike lat/lon, is sent as the change from the previous point, for example
            // 120 after 115 sends 5.
            conv.add(alt - oldAltitude);
            oldAltitude = alt;
            optionsByte |= (int) Math.pow(2, 3);
        }

        optionsByte |= (int) Math.pow(2, 4);
        conv.add(location.getHSpeed());

        optionsByte |= (int) Math.pow(2, 5);
        conv.add(location.getVSpeed());

        if (optionsByte == 0) {
            return;
        }
        conv.add(0, optionsByte);


        point.addAllPacked(conv);

        pathCunk.addPoint(point);
    }

    /**
     * Connects on a new thread and posts the result back through handler, so status changes are
     * applied on the handler's thread.
     */
    private void connectAndSendOldData() {
        mConnector = new Thread(new Connector());
        mConnector.start();
    }

    private class Connector implements Runnable {
        @Override
        public void run() {
            mPointSender.connect();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServerStatusChanged(mPointSender.isConnected());
                }

            });

        }
    }


    // метод обновления интерфейса
    public void updateStatuses() {
        if (weakListener.get() != null) {
            // обновление данных о связи с сетью
            weakListener.get().updateInternetStatus(isNetworkAvailable ? CONNECTED : CONNECTING);
            // обновление данных о связи с GPS
            weakListener.get().updateGPSStatus(statusGPS);
        }
    }

    /**
     * Despite its name this replaces the status listener, not pathListener, and pushes the current
     * statuses to it at once.
     */
    public void setPathListener(LiveTrackerListener listener) {
        weakListener = new WeakReference<>(listener);
        updateStatuses();
    }

    public void removeListener() {
        weakListener.clear();;
    }


    private void onServerStatusChanged(boolean mIsAvailable) {
        if (mIsAvailable != isNetworkAvailable) { // есть изменения
            serverStatusChanged(mIsAvailable);
        }
    }

    /**
     * Stores the new state, refreshes the notification and informs the listener without checking
     * for a change; onServerStatusChanged does that check.
     */
    private void serverStatusChanged(boolean mIsAvailable) {
        isNetworkAvailable = mIsAvailable;
        updateNotificationBar();
        if (weakListener.get() != null) weakListener.get().updateInternetStatus(
                !isNetworkAvailable ? CONNECTING : CONNECTED);
    }

    /**
     * Called by NetworkStatus; when the network comes back while the sender is disconnected, it
     * reconnects before recording availability.
     */
    @Override
    public void updateNetworkStatus(boolean available) {
        if (available && !mPointSender.isConnected()) {
            connectAndSendOldData();
        }
        onServerStatusChanged(available);

    }

    private void updateNotificationBar() {
        Utils.postNotificationWithText(getNotificationWithText());
    }

    /**
     * Free-fly mode opens TrackerActivity; other modes open MainActivity with the tracker flag and
     * the mode as extras. Only the icon reflects whether GPS has a fix.
     */
    private Notification getNotificationWithText() {
        Class className;
        Bundle bundle = new Bundle();
        if (currentMode == FREE_FLY_MODE) {
            className = TrackerActivity.class;
        } else {
            bundle.putBoolean(PARAM_TRACKER, true);
            bundle.putInt(PARAM_MODE, currentMode);
            className = MainActivity.class;
        }
        if (statusGPS == GPS_CONNECTED) {
            return Utils.getNotificationWithText(getString(R.string.connected),
                    R.drawable.status_active, className, bundle);

        } else {
            return Utils.getNotificationWithText(getString(R.string.connected),
                    R.drawable.nb_connecting_animation, className, bundle);

        }
    }

    public void updateStatus() {
        if (weakListener.get() != null) {
            weakListener.get().updateGPSStatus(statusGPS);
            weakListener.get().updateInternetStatus(isNetworkAvailable ? CONNECTED : CONNECTING);

        }
        updateNotificationBar();
    }


    /**
     * Otto calls this producer when a subscriber registers, giving it the latest posted location
     * at once; before the first accepted fix that location is null.
     */
    @Produce
    public LocationEvent produceLocationEvent() {
        return new LocationEvent(lastSuitableLocation);
    }

    /**
     * Resets fixTime before restarting so that the restart happens once per RESTART_GPS_TIME
     * seconds of silence rather than on every tick. The restart is posted to handler because
     * requestLocationUpdates without a Looper argument needs a Looper on the calling thread.
     */
    public class GPSFixTimerTask extends TimerTask {

        @Override
        public void run() {
            if (fixTime != null && fixTime.plusSeconds(RESTART_GPS_TIME).isBeforeNow()) {
                fixTime = DateTime.now();
                log.debug("restart gps");
                handler.post(() -> {
                    stopLocationUpdates();
                    startLocationUpdates(ONE_SECOND, MIN_METERS);
                });

            }
        }
    }

    /**
     * Queues a battery state message only when the level changes; prevLevel starts at 101 so the
     * first broadcast always differs, and a missing extra yields level -1.
     */
    private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        int prevLevel = 101;

        @Override
        public void onReceive(Context arg0, Intent intent) {
            int level = intent.getIntExtra("level", -1);
            intent.getIntExtra("scale", -1);
            intent.getIntExtra("status", -1);
            if (prevLevel != level) {
                StateInfoProto.StateInfo.Builder stateInfo = StateInfoProto.StateInfo.newBuilder();
                stateInfo.setBatt(level);
                byte[] bytes = BufferParser.createByteArray(stateInfo);
                prevLevel = level;
                mPointSender.addToQueue(bytes);
            }
        }
    };

    /**
     * Returns the live list, which the location callback appends to while holding the service
     * lock.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public void setListener(PathListener listener) {
        pathListener = new WeakReference<>(listener);
    }

    List<LatLng> points = new ArrayList<>();

    public LocationWithSpeed getLastSentLocation() {
        return lastSentLocation;
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public int getStatusGPS() {
        return statusGPS;
    }

    public void setPointSenderListener(PointSenderListener listener) {
        pointSenderListener = new WeakReference<>(listener);
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * Stays in effect until the next updateLocationUpdatesTimeInterval, which setCurrentMode and
     * init both call.
     */
    public void setTimeInterval(int interval) {
        timeInterval = interval;
    }

    public LocationWithSpeed getLastSuitableLocation() {
        return lastSentLocation;
    }

    public LocationWithSpeed getFirstLocation() { return firstLocation; }

}
