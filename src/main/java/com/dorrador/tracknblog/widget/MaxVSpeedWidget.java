/*
 * Tracks the highest vertical speed in m/s. Location events only store the fix. calculateValue
 * scales getVSpeed() by 1/10 and keeps the larger of that and maxVSpeed, so a fix replaced before
 * a calculation is never compared.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class MaxVSpeedWidget extends Widget {

    private static final String NAME = "Vario";
    private static final String END_STRING = " m/s";
    private static final int COLOR = R.color.widget_max_vario;
    /**
     * Starts at 0, so a descent never becomes the maximum, and the display reads "0.0" until a
     * climb is seen.
     */
    double maxVSpeed;
    String currentValue;
    @Ignore
    private transient LocationWithSpeed location;

    public MaxVSpeedWidget() {
        super(NAME, 9, "&#58904;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        if (location != null) {
            // Example: a getVSpeed() of 25 gives 2.5, shown as "2.5 m/s".
            double vSpeed = location.getVSpeed()/10.0;
            if (vSpeed > maxVSpeed) {
                this.maxVSpeed = vSpeed;
            }
        }
        currentValue = String.valueOf(maxVSpeed);
        value = currentValue+END_STRING;
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent event) {
        setLocation(event.location);
    }

    public void setLocation(LocationWithSpeed location) {
        this.location = location;
    }

    @Override
    public Object getRealValue() {
        return maxVSpeed;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
