/*
 * Tracks the highest altitude seen. Location events only store the latest fix, and calculateValue
 * compares it with maxAsl, so only the fixes present when a calculation runs are considered.
 * Integer.MIN_VALUE marks "no fix yet": until a fix comes, the number stays empty and getRealValue
 * returns that sentinel as a double.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class MaxAslWidget extends Widget {

    private static final String NAME = "Altitude ASL";
    private static final String END_STRING = " m";
    private static final int COLOR = R.color.widget_max_asl;
    double maxAsl = Integer.MIN_VALUE;
    String currentValue;
    @Ignore
    private transient LocationWithSpeed location;

    public MaxAslWidget() {
        super(NAME, 10, "&#58905;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        String maxAslStr = "";
        // Example: fixes of 100.6, 95 and 120.2 at successive calculations leave maxAsl at 120.2,
        // shown truncated as "120".
        if (location != null && location.getAltitude() > maxAsl) {
            maxAsl = location.getAltitude();
        }
        if (maxAsl > Integer.MIN_VALUE) {
            maxAslStr = String.format("%d", (int) maxAsl);
        }
        currentValue = maxAslStr;
        // Before any fix, value is just " m".
        value = maxAslStr + END_STRING;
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
        return maxAsl;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
