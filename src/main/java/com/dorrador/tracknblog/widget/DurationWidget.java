/*
 * Shows the time elapsed since construction. Each calculateValue call measures from startTime to
 * now and stores whole seconds in realValue. It splits the text from DateFormat.getTimeDiff into a
 * number part and a unit part, so getSpannable can style them apart.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.DateFormat;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class DurationWidget extends Widget {

    private static final String NAME = "Duration";
    private static final int COLOR = R.color.widget_time;
    private static final double MIN_UPDATE_TIME = 0.5;
    Object realValue;
    String currentValue;
    String endString;
    DateTime startTime;

    public DurationWidget() {
        super(NAME, 4, "&#58911;", COLOR);
        startTime = DateTime.now();
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        DateTime currentTime = DateTime.now();
        Interval timeDiff = new Interval(startTime, currentTime);
        // The cast applies to the millisecond count before the integer division, so 65,400 ms
        // becomes 65 seconds.
        int seconds = (int) timeDiff.toDurationMillis()/1000;
        realValue = seconds;
        String intervalStr = DateFormat.getTimeDiff(timeDiff);
        // The text must be at least three characters long, or substring throws.
        int length = intervalStr.length();
        // the last three characters are the unit suffix
        endString = intervalStr.substring(length - 3, length);
        currentValue = intervalStr.substring(0, length - 3);
        value = currentValue+endString;
    }

    @Override
    public Object getRealValue() {
        return realValue;
    }

    @Override
    public SpannableString getSpannableValue() {
        return getSpannable(currentValue, endString);
    }

    @Override
    protected double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME;
    }
}
