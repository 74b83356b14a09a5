/*
 * Keeps one shared scanner that finds Bluetooth LE peripherals, connects to them one at a time,
 * subscribes to their data and reports changes to registered listeners. startScan opens a 30 s
 * scan window; the scan callback fills a queue, and ConnectorTask takes one device from it per
 * tick while the connectedNow gate is clear. After a successful connection, service discovery
 * leads to checkGattServices, which saves or loads the device record, enables notifications and
 * starts a battery read. Notifications are parsed in onCharacteristicChanged. The queue is guarded
 * by its own lock, because the scan callback, timer threads and GATT callbacks all touch this
 * shared state.
 */
package com.dorrador.tracknblog.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * startLeScan and the LeScanCallback used below are available from this API level.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEScanner {

    private static final String TAG = BLEScanner.class.getSimpleName();
    /**
     * TimerCancel calls stopScan this many milliseconds (30 s) after startScan.
     */
    private static final int SCAN_INTERVAL = 30000;
    /**
     * Period of ConnectorTask; each tick starts at most one connection, so queued devices are
     * tried about 2 s apart at the fastest.
     */
    private static final int CONNECT_INTERVAL = 2000;
    List<DevicesListener> listeners = new ArrayList<>();
    Timer scannerTimer, connectorTimer;
    /**
     * Gate held while a connection, service discovery or battery read is in progress;
     * ConnectorTask skips its tick while it is true. It is volatile because GATT callback threads
     * write it and the timer thread reads it.
     */
    volatile boolean connectedNow;
    /**
     * MACs whose services matched no enabled entry; the general scan ignores them, and nothing in
     * this class removes entries.
     */
    HashMap<String, Boolean> badDevices = new HashMap<>();

    /**
     * When set, the scan queues only this MAC and stops at its first sighting.
     */
    SmartBluetooth specificDevice;

    HashMap<String, SmartBluetooth> connected = new HashMap<>();
    /**
     * Open GATT handles keyed by MAC, stored once services match, so disconnectDevice can reach
     * them.
     */
    HashMap<String, BluetoothGatt> gatts = new HashMap<>();
    static BLEScanner scanner;
    private Context context;

    /**
     * Devices waiting for a connection attempt; every access synchronizes on the list itself.
     */
    LinkedList<BluetoothDevice> queue =  new LinkedList<>();

    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Handler mHandler;

    /**
     * Registers for adapter on/off broadcasts so that scanning follows the adapter state.
     */
    private BLEScanner(Context context) {
        this.context = context;
        this.context = context;
        context.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Lazy singleton: the context from the first call is kept, and later context arguments are
     * ignored.
     */
    public static BLEScanner getInstance(Context context) {
        if(scanner == null) {
            scanner = new BLEScanner(context);
        }
        return scanner;
    }

    /**
     * Removing the last listener stops the connector and clears its queue, ends the scan and
     * disconnects every device.
     */
    public void removeListener(DevicesListener listener) {
        listeners.remove(listener);
        if(listeners.isEmpty()) {
            cancelConnectTimer();
            stopScan();
            disconnectAll();
        }
    }

    public void onStopScan() {
        for(DevicesListener lis: listeners) {
            lis.onEndScan();
        }
    }

    public void onStartScan() {
        for(DevicesListener lis: listeners) {
            lis.onStartScan();
        }
    }

    /**
     * A non-null connectorTimer means the scan and connect cycle is already running, so the
     * listener is only registered.
     */
    public void addListener(DevicesListener listener, boolean startScan) {
        listeners.add(listener);
        if(connectorTimer != null)
            return;
        if(startScan)
            startScan();
    }

    void onValueChange( SmartBluetooth device) {
        for(DevicesListener lis: listeners) {
            lis.onDeviceValueChange(device);
        }
    }

    /**
     * Does nothing for a MAC that is not in connected, so each device is reported disconnected at
     * most once; its status becomes 2.
     */
    void removeDevice(String mac) {
        SmartBluetooth device = connected.get(mac);
        if(device != null) {
            connected.remove(mac);
            device.setStatus(2);
            for (DevicesListener lis : listeners) {
                lis.onDeviceDisconnected(device);
            }
        }

    }

    /**
     * put replaces any entry with the same MAC; the status becomes 1 and listeners are notified on
     * every call.
     */
    void addDevice(SmartBluetooth device) {
        connected.put(device.getMac(), device);
        device.setStatus(1);
        for(DevicesListener lis: listeners) {
            lis.onDeviceConnected(device);
        }
    }

    /**
     * Returns the map's live values view, which changes as devices connect and disconnect.
     */
    public Collection<SmartBluetooth> getConnectedDevices() {
        return connected.values();
    }

    /**
     * Without the LE feature it returns before listeners hear anything. Otherwise listeners get
     * onStartScan and the 30 s stop is scheduled even when the adapter is off; only an enabled
     * adapter actually scans and starts the connector.
     */
    public void startScan() {

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return;
        }
        onStartScan();
        mHandler = new Handler(context.getMainLooper());
        // Replaces the scan callback; stopScan passes whichever callback is current when it runs.
        createCallback();
        // Cancelling the old timer makes a repeated call restart the full 30 s window.
        if(scannerTimer != null)
            scannerTimer.cancel();
        scannerTimer = new Timer(true);
        scannerTimer.schedule(new TimerCancel(), SCAN_INTERVAL);
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            connectorTimer = Utils.rescheduleTimer(connectorTimer, new ConnectorTask(), 0, CONNECT_INTERVAL);
        }
    }

    /**
     * Compares each discovered service UUID with every Services entry whose value flag is set.
     * UUID.toString() gives lowercase hex, so a match needs text in that form. A match announces
     * the device and enables its notifications; a device with no enabled match is marked bad and
     * disconnected.
     */
    private void checkGattServices(BluetoothGatt gatt,List<BluetoothGattService> gattServices) {
        if (gattServices == null) return;
        boolean wasServices = false;

        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();

            for(SmartBluetooth.Services service: SmartBluetooth.Services.values()) {
                if(uuid.equals(service.text) && service.value) {
                    BluetoothDevice mBluetoothGatt = gatt.getDevice();
                    String mac = mBluetoothGatt.getAddress();
                    SmartBluetooth smartBluetooth = DevicesRepo.getInstance().getDevice(mac);
                    // A record is created only when the repository lacks this MAC; type 0 is set
                    // only for the heart service.
                    if(smartBluetooth == null) {
                        smartBluetooth = new SmartBluetooth();
                        smartBluetooth.setName(mBluetoothGatt.getName());
                        smartBluetooth.setMac(mBluetoothGatt.getAddress());
                        if(service==SmartBluetooth.Services.HEART_SERVICE)
                            smartBluetooth.setType(0);
                        DevicesRepo.getInstance().saveDevice(smartBluetooth);
                    }
                    // The handle is stored before addDevice so that disconnectDevice can find it
                    // once listeners know of the device.
                    gatts.put(mBluetoothGatt.getAddress(), gatt);
                    addDevice(smartBluetooth);
                    // Each characteristic needs two steps: the local notification flag, and a
                    // write of the configuration descriptor so that the peripheral starts sending.
                    for(SmartBluetooth.Characteristics chr: service.chars) {
                        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(chr.text));
                        gatt.setCharacteristicNotification(gattCharacteristic, true);
                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                    wasServices = true;
                }
            }
            // Runs whether or not the battery service is enabled in Services, so the battery is
            // read from every device that offers it.
            if(gattService.getUuid().toString().equals(SmartBluetooth.Services.BATTERY_SERVICE.text)) {
                // Holds off the next connection until onCharacteristicRead clears the gate, or
                // clears it at once if the read cannot be started.
                connectedNow = true;
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC.text));
                if(characteristic!=null && !gatt.readCharacteristic(characteristic))
                    connectedNow = false;
            }

        }

        // No enabled service matched, so the device will be skipped on later scans.
        if(!wasServices) {
            badDevices.put(gatt.getDevice().getAddress(), true);
            disconnectCurrentDevice(gatt);
        }
    }

    /**
     * One callback object serves every connection; each device is identified by the MAC of the
     * gatt passed in.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Only a successful connection keeps the gate closed and moves on to discovery; a
            // non-success status with a connected state is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "Connected to GATT server.");
                connectedNow = true;
                boolean discover = gatt.discoverServices();
                Log.i(TAG, "Attempting to start service discovery:" +
                        discover);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Reopens the gate so the next queued device can be tried, and closes the gatt to
                // release its client.
                connectedNow = false;
                removeDevice(gatt.getDevice().getAddress());
                gatt.close();
                Log.i(TAG, "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkGattServices(gatt, gatt.getServices());
            } else {
                removeDevice(gatt.getDevice().getAddress());
                disconnectCurrentDevice(gatt);
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // A read from a device not in connected, or from another characteristic, is ignored,
            // but the gate is still cleared below.
            SmartBluetooth device = connected.get(gatt.getDevice().getAddress());
            if(device != null
                    && SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC.text.equals(characteristic.getUuid().toString())) {
                // The battery level is one unsigned byte, in percent.
                device.setBattery(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                onValueChange(device);
            }
            // Clears the gate whatever the status or characteristic, so ConnectorTask can resume.
            connectedNow = false;
        }
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Notifications from devices not in connected are dropped.
            SmartBluetooth device = connected.get(gatt.getDevice().getAddress());
            if(device == null)
                return;
            // Bit 0 of the flags byte picks the value width, and other flag bits are ignored.
            // Example: bytes 0x16 0x48 give flag bit 0 = 0 and a UINT8 at offset 1, which is 72.
            // Bytes 0x01 0x2C 0x01 give a little-endian UINT16, which is 300.
            if(device.getType() == 0 && characteristic.getUuid().equals(UUID.fromString(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC.text))) {
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int format = 0;
                if ((flag & 0x01) != 0) {
                    format = BluetoothGattCharacteristic.FORMAT_UINT16;
                } else {
                    format = BluetoothGattCharacteristic.FORMAT_UINT8;
                }
                int heartRate = characteristic.getIntValue(format, 1);
                device.setValue(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC, heartRate);
                onValueChange(device);
            }
        }
    };

    // Client Characteristic Configuration descriptor
    protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Runs on the scan timer's daemon thread, so the listeners' onEndScan arrives on that thread.
     */
    class TimerCancel extends TimerTask {

        @Override
        public void run() {
            stopScan();
        }
    }


    /**
     * Adapter off stops the connector (clearing the queue) and the scan; adapter on starts a new
     * scan. Transitional states and a missing extra (ERROR) change nothing, and existing
     * connections are not touched here.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        cancelConnectTimer();
                        stopScan();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        startScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };


    /**
     * Builds the scan callback used by startLeScan and stopLeScan.
     */
    private void createCallback() {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                // General mode skips bad MACs and MACs already queued; connected MACs can still be
                // queued, but ConnectorTask drops them.
                if(specificDevice == null) {
                    Boolean bad = badDevices.get(device.getAddress());
                    if(bad == null || !bad) {
                        synchronized (queue) {
                            if(!queueContains(device))
                                queue.add(device);
                        }
                    }
                }
                else {
                    // Targeted mode queues the device without checks. Status 1 is set before
                    // stopScan, so stopScan's status 3 branch does not set it to 2.
                    if(device.getAddress().equals(specificDevice.getMac())) {
                        synchronized (queue) {
                            queue.add(device);
                        }
                        specificDevice.setStatus(1);
                        stopScan();
                    }
                }
            }
        };
    }

    /**
     * Each tick returns at once while the gate is held, after cancelConnectTimer has nulled the
     * timer, or when the queue is empty.
     */
    class ConnectorTask extends TimerTask {

        @Override
        public void run() {
            if(connectedNow || connectorTimer == null)
                return;
            final BluetoothDevice device;
            synchronized (queue) {
                if(queue.isEmpty())
                    return;
                // add appends and pop takes the head, so devices are tried in the order they were
                // seen.
                device = queue.pop();
            }

            if(!connected.containsKey(device.getAddress())) {
                // The gate is closed before the thread starts, so the next tick cannot begin a
                // second connection before the callbacks settle it.
                connectedNow = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // autoConnect is false, so this is a direct attempt; its outcome arrives
                        // at mGattCallback.
                        device.connectGatt(context, false, mGattCallback);
                        Log.d(TAG, "connect to device " + device.getAddress());
                    }
                })).start();
            }
            else {
                Log.d(TAG, "load with device " + device.getAddress());
            }
        }
    }

    /**
     * Iterates a snapshot because disconnect callbacks remove entries from connected on other
     * threads.
     */
    public void disconnectAll() {
        for (SmartBluetooth device : new ArrayList<>(connected.values())) {
            disconnectDevice(device);
        }
    }

    /**
     * Nulling the field also stops a tick that is already past scheduling; clearing the queue
     * makes a restart rely on fresh sightings.
     */
    private void cancelConnectTimer() {
        if(connectorTimer != null)
            connectorTimer.cancel();
        connectorTimer = null;
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * A target still at status 3 (not yet sighted) is set to 2 and reported; the target is cleared
     * in every case. The connector timer keeps running, so queued devices still connect after the
     * scan ends.
     */
    public void stopScan() {
        if(specificDevice != null) {
            if(specificDevice.getStatus()==3) {
                specificDevice.setStatus(2);
                onValueChange(this.specificDevice);
            }
            specificDevice = null;
        }
        onStopScan();
        if(scannerTimer != null)
            scannerTimer.cancel();
        scannerTimer = null;
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        if(mBluetoothAdapter!=null)
           mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Closing happens later, in the STATE_DISCONNECTED callback; clearing the gate here lets the
     * connector move on at once.
     */
    private void disconnectCurrentDevice(BluetoothGatt mBluetoothGatt) {
        removeDevice(mBluetoothGatt.getDevice().getAddress());
        if(mBluetoothGatt!=null)
            mBluetoothGatt.disconnect();
        connectedNow = false;
    }

    /**
     * Ignored while a scan window is open (scannerTimer set). Listeners hear onStartScan first,
     * then the status 3 change.
     */
    public void setSpecificDevice(SmartBluetooth device) {
        if(device != null && scannerTimer == null) {
            specificDevice = device;
            startScan();
            device.setStatus(3);
            onValueChange(device);
        }
    }

    /**
     * Acts only on devices with a stored handle. For type 0 it turns off local notifications on
     * the heart service's characteristics first; the connected map is updated later by the
     * disconnect callback.
     */
    public void disconnectDevice(SmartBluetooth device) {
        BluetoothGatt mBluetoothGatt = gatts.get(device.getMac());
        if(mBluetoothGatt!=null) {
            SmartBluetooth.Services service = null;
            if(device.getType() == 0)
                service = SmartBluetooth.Services.HEART_SERVICE;
            if(service != null) {
                BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(service.text));
                for (SmartBluetooth.Characteristics chr : service.chars) {
                    BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(chr.text));
                    mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, false);
                }
            }
            mBluetoothGatt.disconnect();
            gatts.remove(device.getMac());
        }
    }

    /**
     * Compares MACs linearly; the lock is reentrant, so calling this inside the scan callback's
     * synchronized block does not block.
     */
    public boolean queueContains(BluetoothDevice device) {
        synchronized (queue) {
            for(BluetoothDevice dev : queue) {
                if(dev.getAddress().equals(device.getAddress()))
                    return true;
            }
        }
        return false;
    }


    /**
     * Callbacks arrive on whichever thread triggers them: GATT callback threads, timer threads or
     * the caller of startScan and stopScan.
     */
    public interface DevicesListener {
        void onDeviceValueChange( SmartBluetooth value);
        void onDeviceConnected( SmartBluetooth device);
        void onDeviceDisconnected( SmartBluetooth device);
        void onStartScan();
        void onEndScan();

    }

}
