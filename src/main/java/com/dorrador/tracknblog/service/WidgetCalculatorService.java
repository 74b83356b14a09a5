/*
 * Bound service that owns the live widget list for one training, starts and stops the widgets, and
 * optionally follows Bluetooth LE devices. startAll loads the widgets saved for the track or falls
 * back to the sport defaults, then starts the calculator and the widgets. onDestroy saves the list
 * under the same track ID. A partial wake lock is held from onCreate to onDestroy so widgets keep
 * computing with the screen off. BLE device events are matched by MAC address against devices
 * loaded in startCalculator and passed on to DevicesListFragment.
 */
package com.dorrador.tracknblog.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;
import com.dorrador.tracknblog.widget.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class WidgetCalculatorService extends Service implements BLEScanner.DevicesListener {

    private final Logger log = Logger.getLogger(WidgetCalculatorService.class.getSimpleName());

    public class CalculatorBinder extends Binder {
        public WidgetCalculatorService getService() {
            return WidgetCalculatorService.this;
        }
    }

    /**
     * Set by startCalculator and cleared by stopCalculator; startAll uses it with trackID to skip
     * restarting the same training.
     */
    boolean running;
    BLEScanner scanner;
    PowerManager.WakeLock mWakeLock;
    String trackID;
    List<Widget> allWidgets = new ArrayList<>();
    boolean enableSmartBluetooth;
    /**
     * Filled from DevicesRepo only when Bluetooth is enabled at startCalculator; while it is
     * empty, both getDevice lookups return null.
     */
    Collection<SmartBluetooth> devices = new ArrayList<>();


    /**
     * Events from a MAC not in devices are dropped; known ones are passed on with the previously
     * stored device object.
     */
    void updateDevice(SmartBluetooth smartBluetooth) {
        SmartBluetooth oldBluetooth = getDevice(smartBluetooth.getMac());
        if (oldBluetooth != null)
            DevicesListFragment.updateDevice(smartBluetooth, oldBluetooth);
    }

    @Override
    public void onDeviceDisconnected(SmartBluetooth smartBluetooth) {
        updateDevice(smartBluetooth);
    }

    @Override
    public void onDeviceConnected(SmartBluetooth smartBluetooth) {
        updateDevice(smartBluetooth);
    }

    @Override
    public void onDeviceValueChange(SmartBluetooth smartBluetooth) {
        updateDevice(smartBluetooth);
    }

    @Override
    public void onStartScan() {

    }

    @Override
    public void onEndScan() {

    }

    public List<Widget> getAllWidgets() {
        return allWidgets;
    }

    /**
     * The old widgets are stopped before the list is replaced, so none keeps running after the
     * swap.
     */
    public void setAllWidgets(List<Widget> allWidgets) {
        stopAllWidgets();
        this.allWidgets = allWidgets;

        startAllWidgets();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        log.debug("Create widget calculator");
        enableSmartBluetooth = DevicesListFragment.getEnabled();

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; it is released only in
        // onDestroy.
        mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Dorrador:Calculator");
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * Order matters: the old widgets are stopped, the saved list for this track is loaded, and the
     * calculator and widgets are started. Then the stored list is overwritten with null so a later
     * load does not pick it up again.
     */
    public void startAll(int sport, String trackID) {
        Log.d("Widget", "start All");
        // A calculator already running this training keeps its live widgets.
        if (running && trackID.equals(this.trackID)) return;
        this.trackID = trackID;
        stopAllWidgets();
        allWidgets = Widget.loadFromPref(sport, trackID);
        // A null or empty saved list falls back to the sport's default widgets through setSport.
        if (allWidgets == null || allWidgets.isEmpty()) {
            setSport(sport);
        }
        startCalculator();
        startAllWidgets();
        Widget.saveToSharedPref(null, trackID);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("Widget", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Widget", "onBind");
        return new CalculatorBinder();
    }


    public void setSport(int sport) {
        setAllWidgets(Widget.getAllWidgets(sport));
    }

    public void stopCalculator() {
        running = false;

        // The BLE scanner is used only on API level 18 (JELLY_BEAN_MR2) and above. This reuses the
        // flag stored by startCalculator, so the listener is removed only under the same condition
        // that added it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && enableSmartBluetooth) {
            scanner = BLEScanner.getInstance(this);
            scanner.removeListener(this);
        }
        stopAllWidgets();
    }

    public void startCalculator() {
        running = true;
        log.debug("start widget calculator");

        // The setting is read again on each start, so a change takes effect the next time the
        // calculator starts.
        enableSmartBluetooth = DevicesListFragment.getEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && enableSmartBluetooth) {
            DevicesListFragment.setBluetooth(true);
            scanner = BLEScanner.getInstance(this);
            devices = DevicesRepo.getInstance().getDevices();
            scanner.addListener(this, true);
        }
    }

    public void startAllWidgets() {
        Log.d("Widget", "Start widgets");
        for (Widget widget : allWidgets) {
            Log.d("Widget", "Start widget " + widget.getName());
            widget.startWidget();
        }
    }

    public void stopAllWidgets() {
        if (allWidgets != null) {
            for (Widget widget : allWidgets) {
                widget.stopWidget();
            }
        }
    }

    /**
     * Returns the real value of the first widget whose id matches, or null when none does.
     */
    public Object getValueOfWidget(int id) {
        for (Widget widget : allWidgets) {
            if (widget.getId().intValue() == id) {
                return widget.getRealValue();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        log.debug("Destroy widget calculator");
        if (allWidgets != null) {
            // Saves the live list under the current track so a later startAll for that track
            // restores it.
            Widget.saveToSharedPref(allWidgets, trackID);
        }
        stopCalculator();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Returns the first known device of the given type, or null.
     */
    public SmartBluetooth getDevice(int type) {
        for (SmartBluetooth device : devices) {
            if (device.getType() == type)
                return device;
        }
        return null;
    }

    public SmartBluetooth getDevice(String mac) {
        for (SmartBluetooth device : devices) {
            if (device.getMac().equals(mac))
                return device;
        }
        return null;
    }
}
