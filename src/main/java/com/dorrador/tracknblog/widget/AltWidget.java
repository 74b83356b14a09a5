/*
 * Shows the current altitude in whole metres. Location events only store the latest fix.
 * calculateValue later turns that fix into currentValue, the bare number, and value, the number
 * plus " m", so a new fix shows only after the next calculation. Before any fix, both read 0.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class AltWidget extends Widget {

    private static final int COLOR = R.color.widget_asl;
    private static final String NAME = "Altitude ASL";
    private static final String END_STRING = " m";
    String currentValue;
    @Ignore
    private transient LocationWithSpeed location;

    public AltWidget() {
        super(NAME, 1, "&#58903;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        String alt;
        if (location != null) {
            // The cast truncates toward zero, e.g. 1234.7 becomes "1234" and -3.9 becomes "-3".
            alt = String.valueOf((int)location.getAltitude());
        } else {
            alt = String.valueOf(0);
        }
        currentValue = alt;
        value = alt+END_STRING;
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
        // Returns a String with the unit removed, e.g. "1234 m" gives "1234".
        return value.replaceAll(END_STRING,"");
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
