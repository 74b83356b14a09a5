package com.dorrador.tracknblog.tracking;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.bluetooth.BLEScanner;
import com.dorrador.tracknblog.db.DevicesRepo;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.SmartBluetooth;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.main.DevicesListFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: a heart-rate sensor found, connected, and its value in the heart-rate widget. */
public class DevicesTest extends TrackingTestCase {

    private static final String MAC = "C0:FF:EE:00:00:01";

    @After
    public void forgetScanner() {
        BLEScanner scanner = ReflectionHelpers.getStaticField(BLEScanner.class, "scanner");
        if (scanner != null) {
            scanner.stopScan();
            ReflectionHelpers.callInstanceMethod(scanner, "cancelConnectTimer");
            ReflectionHelpers.setStaticField(BLEScanner.class, "scanner", null);
        }
    }

    @Test
    public void scanConnectBatteryAndHeartRateWidget() throws Exception {
        signIn("rider@example.com");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickMenu(main, 1);
        await("the devices", () -> current(main) instanceof DevicesListFragment);
        main.findViewById(R.id.check_devices).performClick();
        assertEquals(true, DevicesListFragment.getEnabled());
        assertEquals(true, adapter.isEnabled());
        clickAction(main, "Refresh");

        // the strap answers the scan
        BluetoothDevice strap = adapter.getRemoteDevice(MAC);
        shadowOf(strap).setName("HRM Strap");
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(strap, -60, new byte[0]);
        }
        await("the connection", () -> !shadowOf(strap).getBluetoothGatts().isEmpty()
                && shadowOf(shadowOf(strap).getBluetoothGatts().get(0)).getGattCallback() != null);
        BluetoothGatt gatt = shadowOf(strap).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic heartRate = characteristic(gatt, SmartBluetooth.Services.HEART_SERVICE,
                SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic battery = characteristic(gatt, SmartBluetooth.Services.BATTERY_SERVICE,
                SmartBluetooth.Characteristics.BATTERY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ);
        battery.setValue(new byte[]{85});
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // the app asked for the battery level; Robolectric answers within the request, in the
        // services' random order, where a strap answers afterwards
        assertArrayEquals(new byte[]{85}, shadowOf(gatt).getLatestReadBytes());
        shadowOf(gatt).readIncomingCharacteristic(battery);

        ListView list = main.findViewById(R.id.list);
        await("the strap listed", () -> text(list, 0, R.id.txt_name).equals("HRM Strap")
                && text(list, 0, R.id.txt_battery).equals("85%"));
        assertEquals(main.getString(R.string.device_connected), text(list, 0, R.id.txt_status));
        assertEquals(0, DevicesRepo.getInstance().getDevice(MAC).getType());
        screenshot(main, "tracking-devices");

        // a training with the heart-rate widget chosen
        WidgetRepo.getInstance().markWidgetAsSelected(11, Sport.RUNNING);
        TrackerActivity activity = startTraining(Sport.RUNNING);
        heartRate.setValue(new byte[]{0, 72});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, heartRate);
        ListView widgets = activity.findViewById(R.id.drag_widget_list);
        await("the heart rate", () -> text(widgets, 3, R.id.txt_value).equals("72 bpm"));
    }

    /** A service the strap offers, with one characteristic and its notification descriptor. */
    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, SmartBluetooth.Services service,
                                                             SmartBluetooth.Characteristics name, int properties) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service.text), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(name.text), properties,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        shadowOf(gatt).addDiscoverableService(s);
        return c;
    }
}
