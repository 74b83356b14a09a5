/*
 * Reads and writes SmartBluetooth device records through a lazily created singleton that owns its
 * own DatabaseHelper. When a query fails it returns an empty list or null instead of throwing.
 */
package com.dorrador.tracknblog.db;

import android.content.Context;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.db.models.SmartBluetooth;

import java.util.ArrayList;
import java.util.List;

public class DevicesRepo {
    private static DevicesRepo instance;

    public static DevicesRepo getInstance() {
        if(instance == null) {
            instance = new DevicesRepo(App.getContext());
        }
        return instance;
    }

    private DatabaseHelper helper;

    private DevicesRepo(Context context) {
        helper = new DatabaseHelper(context);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    public List<SmartBluetooth> getDevices() {
        try {
            return getHelper().getSmartBluetoothDao().queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public SmartBluetooth getDevice(String mac) {
        try {
            // Matches on the mac column. If several rows share a mac, the first one returned is
            // used, and no match gives null.
            List<SmartBluetooth> l = getHelper().getSmartBluetoothDao().queryForEq("mac", mac);
            return !l.isEmpty() ? l.get(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveDevice(SmartBluetooth device) {
        try {
            // createOrUpdate inserts the device when its id is not yet in the table and updates
            // that row otherwise. Any failure is dropped without notice.
            getHelper().getSmartBluetoothDao().createOrUpdate(device);
        } catch (Exception e) {

        }
    }
}
