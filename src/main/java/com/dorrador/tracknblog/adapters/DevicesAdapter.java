/*
 * Adapter for Bluetooth devices that keeps one inflated view per device object in a map, so later
 * updates can write straight into that device's row. getView inflates and fills a view only the
 * first time a device appears. updateDeviceData can be called later with any object for the same
 * MAC. It maps that object to the list's own instance and refreshes the battery, name, status and
 * heart rate value. The map lookup depends on SmartBluetooth's equals and hashCode.
 */
package com.dorrador.tracknblog.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.SmartBluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesAdapter extends BaseAdapter {
    List<SmartBluetooth> devices = new ArrayList<SmartBluetooth>();
    /**
     * Views are keyed by device, and convertView is ignored. Entries are not removed in any shown
     * method.
     */
    Map<SmartBluetooth, View> views = new HashMap<SmartBluetooth, View>();
    Context context;

    public DevicesAdapter(List<SmartBluetooth> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartBluetooth device = (SmartBluetooth) getItem(position);
        View deviceView = views.get(device);
        if (deviceView == null) {
            deviceView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
            views.put(device, deviceView);
            updateDeviceData(device);
        }
        return deviceView;
    }

    public void updateDeviceData(SmartBluetooth device) {
        // Resolves the caller's object to the list's instance with the same MAC. If no device
        // matches, device becomes null, HashMap.get(null) finds nothing, and the method returns.
        device = getDevice(device.getMac());
        View deviceView = views.get(device);
        // A device whose row was never requested has no view, so there is nothing to update.
        // getView puts the view into the map before calling this method, so the first render is
        // filled.
        if (deviceView == null) return;

        TextView value = (TextView) deviceView.findViewById(R.id.txt_value);
        TextView name = (TextView) deviceView.findViewById(R.id.txt_name);
        TextView status = (TextView) deviceView.findViewById(R.id.txt_status);
        TextView battery = (TextView) deviceView.findViewById(R.id.txt_battery);
        ImageView typeIcon = (ImageView) deviceView.findViewById(R.id.img_type);

        // A battery value of -1 leaves the battery text as it was.
        if (device.getBattery() != -1) {
            battery.setText(String.valueOf(device.getBattery()) + "%");
        }

        name.setText(device.getName());
        // status codes: 1 connected, 2 disconnected, 3 connecting
        switch (device.getStatus()) {
            // Any status value other than 1, 2 or 3 leaves the status text unchanged.
            case 1:
                status.setText(R.string.device_connected);
                break;
            case 3:
                status.setText(R.string.device_connecting);
                break;
            case 2:
                status.setText(R.string.device_disconnected);
                break;
        }

        // A value is shown only while connected; in any other status the value text is cleared.
        if (device.getStatus() == 1) {
            Map<SmartBluetooth.Characteristics, Object> valueMap = device.getValues();
            // type 0 is a heart rate sensor
            if (valueMap != null && device.getType() == 0) {
                Object valueObj = valueMap.get(SmartBluetooth.Characteristics.HEART_MEASUREMENT_CHARACTERISTIC);
                if (valueObj != null) {
                    // The heart rate entry must hold an Integer, or this cast throws
                    // ClassCastException.
                    value.setText(String.valueOf((Integer) valueObj));
                }
            }
        } else {
            value.setText("");
        }
    }

    /**
     * Linear scan that returns the first device whose MAC equals the given one, or null when none
     * matches.
     */
    public SmartBluetooth getDevice(String mac) {
        for (SmartBluetooth device : devices) {
            if (device.getMac().equals(mac)) return device;
        }
        return null;
    }
}
