/*
 * Bluetooth sensor record. Only id, type, name and MAC are stored; status, battery level and the
 * latest characteristic values live in memory only. The nested enums hold UUID strings for the
 * heart and battery services and list each service's characteristics. toString returns the UUID,
 * so an enum constant prints as its UUID text.
 */
package com.dorrador.tracknblog.db.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

/**
 * SmartBluetooth
 */
@DatabaseTable
public class SmartBluetooth {
    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    Long id;
    /**
     * Status codes for the status field. UNAVAILABLE (-1) marks a battery level that is not known.
     */
    public static final int CONNECTED = 1;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public static final int DISCONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int UNAVAILABLE = -1;
    /**
     * Value for type meaning a heart-measuring device.
     */
    public static final int TYPE_HEART_MEASURE = 0;
    @DatabaseField
    int type;
    @DatabaseField
    String name;
    @DatabaseField
    String mac;
    /**
     * Not persisted, and starts as DISCONNECTED.
     */
    int status = DISCONNECTED;

    public Map<Characteristics, Object> getValues() {
        return values;
    }

    public Object getValue(Characteristics characteristic) {
        return values.get(characteristic);
    }

    public void setValue(Characteristics characteristic, Object value) {
        values.put(characteristic, value);
    }

    public void setValues(Map<Characteristics, Object> values) {
        this.values = values;
    }

    /**
     * Latest value per characteristic, not persisted. setValues replaces the whole map, and a null
     * map makes getValue and setValue throw.
     */
    Map<Characteristics, Object> values = new HashMap<>();
    /**
     * Stays UNAVAILABLE until a level is set.
     */
    int battery = UNAVAILABLE;

    public enum Characteristics {
        HEART_MEASUREMENT_CHARACTERISTIC("00002a37-0000-1000-8000-00805f9b34fb"),
        BATTERY_CHARACTERISTIC("00002a19-0000-1000-8000-00805f9b34fb");

        Characteristics(String text) {
            this.text = text;
        }

        public final String text;

        @Override
        public String toString() {
            return text;
        }
    }

    public enum Services {
        /**
         * Each service names the characteristics read from it. HEART_SERVICE has value set to true
         * and BATTERY_SERVICE false.
         */
        HEART_SERVICE("0000180d-0000-1000-8000-00805f9b34fb", new Characteristics[]{Characteristics.HEART_MEASUREMENT_CHARACTERISTIC}, true),
        BATTERY_SERVICE("0000180f-0000-1000-8000-00805f9b34fb", new Characteristics[]{Characteristics.BATTERY_CHARACTERISTIC}, false);


        Services(String text, Characteristics[] mes, boolean value) {
            this.text = text;
            this.chars = mes;
            this.value = value;
        }

        public final String text;
        /**
         * Public and not final, so changing it changes it for every user of that constant.
         */
        public boolean value;
        public final Characteristics[] chars;

        public final String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
