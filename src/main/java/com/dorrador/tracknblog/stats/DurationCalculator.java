/*
 * Stores the time between two points in whole seconds, truncated, so 90,500 ms gives 90. If
 * calculate is never called, setStat passes a null duration.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

public class DurationCalculator extends StatCalculator {

    Integer value;

    public void calculate(TrackPoint prev, TrackPoint point) {
        long duration = point.getTime() - prev.getTime();
        value = (int) duration / 1000;
    }

    @Override
    public void setStat(Stat stat) {
        stat.setDuration(value);
    }
}
