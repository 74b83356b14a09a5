/*
 * Shows the heart rate from heart-rate events, or an error message while the sensor is not
 * connected. Events store the status and, when present, the rate. calculateValue then picks the
 * bpm text or the no_ble_found message and sets the base class's error flag to match.
 */
package com.dorrador.tracknblog.widget;

import android.content.Context;
import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.HeartRateEvent;
import com.squareup.otto.Subscribe;

public class HeartRateWidget extends Widget {

    public static final int CONNECTED = 1;
    public static final int DISABLED = 0;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    private static final String NAME = "Heart Rate";
    private static final String END_STRING = " bpm";
    private static final int COLOR = R.color.widget_cal;
    /**
     * Defaults to 0, i.e. DISABLED, until the first event arrives.
     */
    int status;
    int heartRate;
    String currentValue;

    public HeartRateWidget() {
        super(NAME, 11, "&#58888;", COLOR);
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        String heartBeats = "";
        Context context = App.getContext();
        if (status == CONNECTED) {
            heartBeats = String.valueOf(heartRate);
            currentValue = heartBeats;
            heartBeats += END_STRING;
            setError(false);
        } else {
            // Every status other than CONNECTED, including CONNECTING, counts as an error. value
            // is left empty, so getRealValue returns an empty string.
            setError(true);
            currentValue = context.getString(R.string.no_ble_found);
        }
        value = heartBeats;
    }

    @Subscribe
    public void onHeartRateEvent(HeartRateEvent event) {
        // An event with no rate keeps the previous rate, so that rate shows again when the status
        // returns to CONNECTED.
        if (event.heartRate != null) {
            setHeartRate(event.heartRate);
        }
        setStatus(event.status);
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    @Override
    public Object getRealValue() {
        return value.replaceAll(END_STRING, "");
    }

    @Override
    public SpannableString getErrorSpannable() {
        return getErrorSpannable(currentValue);
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
