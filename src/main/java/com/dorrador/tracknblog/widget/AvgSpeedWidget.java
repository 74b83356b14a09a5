/*
 * Shows average speed since construction, as distance travelled over elapsed time. Each location
 * event adds the distance from the previous fix to a running total. calculateValue divides that
 * total by the whole seconds since startTime, but only when isNeedUpdate() allows it, so the shown
 * value can lag behind the newest fix.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class AvgSpeedWidget extends Widget {

    private static final String NAME = "Avg Speed";
    private static final String END_STRING = " km/h";
    private static final int COLOR = R.color.widget_avg_speed;
    private static final int MIN_UPDATE_TIME_SEC = 20;
    private DateTime startTime;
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
        // Skips the first fix, a null fix and a repeat of the same object, so no segment is
        // counted twice. After a null, the next fix has no predecessor, so nothing is added for
        // it.
        if (prevLocation != null && l != null && prevLocation != l) {
            float d = l.getDistanceTo(prevLocation.getLocation());
            this.distance += d;
        }
    }

    public AvgSpeedWidget() {
        super(NAME, 6, "&#58896;", COLOR);
        startTime = DateTime.now();
        calculateValue();
    }

    @Override
    public void calculateValue() {
        if (isNeedUpdate()) {
            super.calculateValue();
            DateTime currentTime = DateTime.now();
            int seconds = Seconds.secondsBetween(startTime, currentTime).getSeconds();
            double avg = 0;
            // Guards the float division, since zero seconds would give Infinity or NaN instead of
            // 0.
            if (seconds != 0) {
                avg = distance / seconds;
            }
            realValue = avg;
            // realValue keeps metres per second, and ×3.6 gives whole km/h, e.g. 1000 m over 200 s
            // is 5 m/s, shown as "18".
            String avgStr = String.valueOf((int) (avg * 3.6));
            currentValue = avgStr;
            value = avgStr + END_STRING;
        }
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

    @Override
    protected double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME_SEC;
    }
}
