/*
 * Turns the location's getVSpeed reading into one-decimal text with a " m/s" suffix. A bus event
 * only stores the location; the base class timer calls calculateValue to refresh the text.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class VSpeedWidget extends Widget {

    private static final int COLOR = R.color.widget_vario;
    private static final String NAME = "Vario";
    private static final String END_STRING = " m/s";
    @Ignore
    private transient LocationWithSpeed location;
    String currentValue;

    public VSpeedWidget() {
        super(NAME, WIDGET_V_SPEED, "&#58897;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        if (location != null) {
            // Divides the raw reading by 10 and formats it with the default locale, e.g. 23 gives
            // "2.3"; with no location yet the text is "0.0".
            currentValue = String.format("%.1f", (double) location.getVSpeed() / 10);
        } else {
            currentValue = String.format("%.1f", 0f);
        }

        value = currentValue + END_STRING;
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
        // Returns a String, e.g. "2.3 m/s" becomes "2.3".
        return value.replaceAll(END_STRING, "");
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
