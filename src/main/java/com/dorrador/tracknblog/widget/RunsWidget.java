/*
 * Works out the same value as AltWidget, the current altitude truncated to whole metres, but with
 * no unit suffix. Location events only store the fix. calculateValue formats it into currentValue
 * and value, with 0 before any fix.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class RunsWidget extends Widget {

    private static final String NAME = "Runs";
    private static final String END_STRING = "";
    private static final int COLOR = R.color.widget_asl;
    String currentValue;
    @Ignore
    private transient LocationWithSpeed location;

    public RunsWidget() {
        super(NAME, 12, "&#58903;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        String asl;
        if (location != null) {
            // The cast truncates toward zero, e.g. 1234.7 becomes "1234".
            asl = String.valueOf((int)location.getAltitude());
        } else {
            asl = String.valueOf(0);
        }
        currentValue = asl;
        value = asl+END_STRING;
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
        // An empty regex matches only empty positions, so replaceAll returns the text unchanged,
        // as a String.
        return value.replaceAll(END_STRING,"");
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
