/*
 * Shows the latest horizontal speed in km/h. Location events only store the fix. calculateValue
 * formats it into currentValue and value, falling back to 0 before any fix, so the shown speed
 * trails the newest fix until the next calculation.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class HSpeedWidget extends Widget {

    private static final String NAME = "Speed";
    private static final String END_STRING = " km/h";
    private static final int COLOR = R.color.widget_speed;
    String currentValue;
    @Ignore
    private transient LocationWithSpeed location;

    public HSpeedWidget() {
        super(NAME, 2, "&#58897;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        String hSpeed;
        if (location != null) {
            // Not rounded or truncated, unlike the altitude widgets, so the text is whatever
            // String.valueOf gives for getHSpeed().
            hSpeed = String.valueOf(location.getHSpeed());
        } else {
            hSpeed = String.valueOf(0);
        }
        currentValue = hSpeed;
        value = hSpeed+END_STRING;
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
        // Returns the speed as a String with the unit removed.
        return value.replaceAll(END_STRING,"");
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
