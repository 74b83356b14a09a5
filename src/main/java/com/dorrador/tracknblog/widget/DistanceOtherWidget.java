/*
 * Shows total distance travelled in kilometres. Each location event adds the absolute distance
 * from the previous fix to a running total in metres. The first fix, null fixes and repeats of the
 * same object are skipped. calculateValue converts the total on every call.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

public class DistanceOtherWidget extends Widget {

    private static final String NAME = "Distance";
    private static final String END_STRING = " km";
    private static final int COLOR = R.color.widget_dis;
    String currentValue;
    Object realValue;
    private float distance;
    @Ignore
    private transient LocationWithSpeed prevLocation;
    @Ignore
    private transient LocationWithSpeed location;

    public void setLocation(LocationWithSpeed l) {
        prevLocation = location;
        this.location = l;
        // After a null fix, the next fix has no predecessor, so that segment is not counted.
        if (prevLocation != null && l != null && prevLocation != l) {
            float d = l.getDistanceTo(prevLocation.getLocation());
            this.distance += Math.abs(d);
        }
    }

    public DistanceOtherWidget() {
        super(NAME, 5, "&#58912;", COLOR);
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        realValue = (double) distance / 1000;
        // Formatted to two decimals in the default locale, e.g. 1234.5 m becomes "1.23". realValue
        // keeps the unrounded kilometres as a Double.
        String kmStr = String.format("%.2f",distance/1000);
        currentValue = kmStr;
        value = kmStr+END_STRING;
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent event) {
        setLocation(event.location);
    }

    @Override
    public Object getRealValue() {
        return realValue;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, END_STRING);
    }
}
