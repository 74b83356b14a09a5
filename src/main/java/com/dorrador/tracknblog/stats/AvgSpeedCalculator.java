/*
 * Computes an average speed between two points: the distance times 3,600,000 divided by the
 * elapsed milliseconds, so 5 over 1,800,000 ms gives 10. A null distance leaves the value
 * unchanged, and a zero duration gives Infinity or NaN because the division is floating point.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

public class AvgSpeedCalculator extends StatCalculator {

    Double value;

    public void calculate(TrackPoint prev, TrackPoint point, Double distance) {
        long duration = point.getTime() - prev.getTime();
        if (distance != null) {
            value = (distance * 3600000) / duration;
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setAvgSpeed(value);
    }
}
