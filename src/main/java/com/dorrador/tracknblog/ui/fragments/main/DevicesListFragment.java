/*
 * Shows the stored Bluetooth LE devices in a list and keeps their connection state current from
 * scanner callbacks, behind an on/off switch whose setting is kept in default shared preferences.
 * Setup happens in onActivityCreated: on API 18 and above the adapter is bound to the shared
 * devices list, the switch is wired, and loadFromDB reads the repository on a worker thread. Back
 * on the handler's thread it fills the list and only then registers this fragment with the
 * BLEScanner singleton. Every scanner callback is reposted through the same handler, so the list
 * and adapter are only touched there, and the menu's refresh button starts scans and spins while
 * one runs.
 */
package com.dorrador.tracknblog.ui.fragments.main;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.adapters.DevicesAdapter;
import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.dorrador.tracknblog.ui.activities.BaseActivity;
import com.dorrador.tracknblog.ui.view.MySwitch;
import com.dorrador.tracknblog.utils.ScreenNames;
import com.dorrador.tracknblog.utils.ViewUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class DevicesListFragment extends Fragment implements BLEScanner.DevicesListener {

    /**
     * Duration of one full 360-degree turn of the refresh button in milliseconds; the animation
     * repeats it until the scan ends.
     */
    private static final int ROTATE_TIME = 700;
    /**
     * Preference key for whether device scanning is switched on; it is read with a default of
     * false, so nothing is enabled until the switch is used.
     */
    private static final String PREF_SMART_BLUETOOTH = "smart_bluetooth";

    BaseActivity activity;
    /**
     * Created without an explicit Looper, so it posts to the thread that constructs the fragment;
     * every list and adapter update goes through it.
     */
    Handler handler=new Handler();
    ListView listView;
    DevicesAdapter adapter;
    MySwitch checkDevices;

    /**
     * Backing list shared with the adapter: loadFromDB appends stored devices and
     * onDeviceConnected appends unknown ones, each followed by notifyDataSetChanged.
     */
    List<SmartBluetooth> devices=new ArrayList<>();

    /**
     * Assigned from BLEScanner.getInstance when stored devices finish loading or when the switch
     * is set to disabled; null before either happens.
     */
    BLEScanner bleScanner;

    /**
     * Action view of the refresh menu item, set in onPrepareOptionsMenu and null until then.
     */
    View btnRefresh;
    ObjectAnimator refreshAnimation;
    /**
     * Copy of the stored preference; true means the list and refresh button are shown and
     * Bluetooth was asked to turn on.
     */
    boolean enabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.devices_list, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        checkDevices= (MySwitch) v.findViewById(R.id.check_devices);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity=(BaseActivity) getActivity();
        activity.setTitle(R.string.devices);
        enabled=getEnabled();
        setActionBar();
        // Below API 18 nothing is bound; an alert with one OK button sends the user back.
        if(Build.VERSION.SDK_INT>=18) {
            adapter = new DevicesAdapter(devices, activity);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SmartBluetooth device = (SmartBluetooth) adapter.getItem(position);
                    // status 2: the device is not connected yet
                    if (device.getStatus() == 2) {
                        // Asks the scanner to connect to this device; any other status makes a tap
                        // disconnect it instead.
                        bleScanner.setSpecificDevice(device);
                    } else {
                        bleScanner.disconnectDevice(device);
                    }
                }
            });
            checkDevices.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch is inverted: checked means disabled. Unchecking gives isChecked
                    // false, so enabled becomes true, is stored, the list and refresh button show,
                    // and Bluetooth is turned on if it was off.
                    enabled = !isChecked;
                    saveInPref(enabled);

                    if (enabled) {
                        switchScanVisibility(View.VISIBLE);
                        setBluetooth(enabled);
                    } else {
                        switchScanVisibility(View.GONE);
                        // Fetched here too because this branch can run before loadFromDB has
                        // assigned the scanner.
                        bleScanner = BLEScanner.getInstance(activity);
                        bleScanner.stopScan();
                        bleScanner.disconnectAll();
                    }
                }

            });
            // Sets the switch from the stored value; if that changes its state, the listener above
            // runs and re-applies the same setting.
            checkDevices.setChecked(!enabled);

            // Runs after the adapter exists, since the posted refresh calls notifyDataSetChanged
            // on it.
            loadFromDB();
        } else {
            showAlert(activity.getString(R.string.ble_not_supported), notSupported);
        }

    }


    public void setActionBar(){
    }

    @Override
    public void onStart() {
        // Reports a screen view under the name ScreenNames gives this class; skipped when the
        // application returns no tracker.
        super.onStart();
        // Get tracker.
        Tracker t = ((App) getActivity().getApplication()).getTracker(
                App.TrackerName.APP_TRACKER);
        if (t != null) {
            //Set screen name.
            t.setScreenName(ScreenNames.getName(DevicesListFragment.class));
            //Send screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    View.OnClickListener bleStartScan=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            bleScanner.startScan();

        }
    };

    View.OnClickListener bleStopScan=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            bleScanner.stopScan();
        }
    };

    DialogInterface.OnClickListener notSupported=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Leaves the screen when the unsupported-device alert is confirmed.
            activity.onBackPressed();
        }
    };


    private void showAlert(String title, DialogInterface.OnClickListener listener) {
        // A detached fragment shows no dialog.
        if (isDetached())
            return;

        ViewUtils.showAlert(activity, -1, title, new ViewUtils.DialogButton(listener, R.string.dialog_ok, 1));

    }

    void loadFromDB(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The repository query runs off the main thread. The list append and the adapter
                // refresh are posted back.
                List<SmartBluetooth> devices= DevicesRepo.getInstance().getDevices();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The local result shadows the field, hence the qualified name; stored
                        // devices are appended to whatever the list already holds.
                        DevicesListFragment.this.devices.addAll(devices);
                        adapter.notifyDataSetChanged();

                        // Registering only after the list is filled lets connection callbacks find
                        // stored devices by MAC rather than adding them again in
                        // onDeviceConnected.
                        bleScanner = BLEScanner.getInstance(activity);
                        bleScanner.addListener(DevicesListFragment.this, false);
                    }
                });
            }
        }).start();

    }

    @Override
    public void onDeviceDisconnected(final SmartBluetooth device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmartBluetooth adapterDevice = adapter.getDevice(device.getMac());
                if (adapterDevice != null) {
                    updateDevice(device, adapterDevice);
                    adapter.updateDeviceData(device);
                }
            }
        });
    }

    @Override
    public void onDeviceConnected(final SmartBluetooth device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmartBluetooth adapterDevice = adapter.getDevice(device.getMac());
                if (adapterDevice != null) {
                    updateDevice(device, adapterDevice);
                    adapter.updateDeviceData(device);
                } else {
                    devices.add(device);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onDeviceValueChange(final SmartBluetooth device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmartBluetooth adapterDevice = adapter.getDevice(device.getMac());
                if (adapterDevice != null) {
                    updateDevice(device, adapterDevice);
                    adapter.updateDeviceData(device);
                }
            }
        });
    }

    @Override
    public void onStartScan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startRefreshAnimation();
            }
        });
    }

    @Override
    public void onEndScan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopRefreshAnimation();
            }
        });
    }

    /**
     * Copies status, battery and values from a reported device onto the list's own instance, so
     * the adapter keeps holding the same objects. Static, so it needs no fragment instance. For a
     * type 0 device the heart-rate value and status are also posted as a HeartRateEvent on the app
     * event bus.
     */
    public static void updateDevice(SmartBluetooth device, SmartBluetooth dbDevice) {
        dbDevice.setStatus(device.getStatus());
        dbDevice.setBattery(device.getBattery());
        dbDevice.setValues(device.getValues());

        // type 0: heart rate monitor
        if (dbDevice.getType() == 0) {
            // The cast expects the value under this characteristic key to be an Integer.
            Integer heartRate = (Integer) dbDevice.getValue(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC);
            HeartRateEvent event = new HeartRateEvent(heartRate, dbDevice.getStatus());
            EventBus.getBus().post(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options-menu callbacks below are not called for this fragment.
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

        // Hands the menu to the hosting activity; onDestroyView clears it again.
        this.activity.setMenu(menu);
        MenuItem item = menu.findItem(R.id.action_refresh);
        // The action view is read only on API 11 and above, so btnRefresh stays null on older
        // versions; its visibility follows the stored enabled flag.
        if (Build.VERSION.SDK_INT >= 11) {
            btnRefresh = item.getActionView();
            if(enabled)
            btnRefresh.setVisibility(View.VISIBLE);
            else btnRefresh.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Returns false even after starting the scan, leaving the selection unconsumed.
                bleScanner.startScan();

                return false;
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // bleScanner is null if it was never fetched, and then there is no listener to remove.
        if(bleScanner!=null)
        bleScanner.removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.activity.clearMenu();
    }

    public void switchScanVisibility(int visible){
        listView.setVisibility(visible);
        // The switch can fire before the menu is prepared, when the button does not exist yet.
        if(btnRefresh!=null)
        btnRefresh.setVisibility(visible);

    }

    public void startRefreshAnimation(){
        // Stopping first keeps a second scan start from stacking animators on one button;
        // disabling it blocks refresh taps while it spins.
        stopRefreshAnimation();
        btnRefresh.setEnabled(false);
        refreshAnimation = ObjectAnimator.ofFloat(btnRefresh, "rotation", 0f, 360f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // Repeats without end; only stopRefreshAnimation brings it to a stop.
        refreshAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimation.setDuration(ROTATE_TIME);
        refreshAnimation.start();
    }

    private void stopRefreshAnimation(){

        btnRefresh.setEnabled(true);

        if (null != refreshAnimation && refreshAnimation.isRunning()) {
            // With zero repeats the current turn runs to 360 degrees and ends, so the button comes
            // to rest upright instead of freezing mid-turn.
            refreshAnimation.setRepeatCount(0);
        }
    }

    public void saveInPref(boolean enabled){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_SMART_BLUETOOTH, enabled);
        // apply writes to disk asynchronously, but the in-memory value is visible to getEnabled at
        // once.
        editor.apply();
    }

    public static boolean getEnabled(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return  pref.getBoolean(PREF_SMART_BLUETOOTH, false);
    }

    /**
     * Changes the adapter state only when it differs from the request and returns the adapter's
     * enable or disable result. For example, enable true with Bluetooth already on makes no call
     * and returns true.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = mBluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return mBluetoothAdapter.enable();
        }
        else if(!enable && isEnabled) {
            return mBluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }

}
