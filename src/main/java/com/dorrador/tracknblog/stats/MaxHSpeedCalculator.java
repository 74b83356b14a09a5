/*
 * Keeps the highest horizontal speed among the points passed in. It starts from 0, so with no
 * points, or only values of 0 or less, it stores 0.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

public class MaxHSpeedCalculator extends IterableStatCalculator {

    double value = 0;

    @Override
    public void calculate(TrackPoint point) {
        if (point.getHspeed() > value) {
            value = point.getHspeed();
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setMaxSpeed(value);
    }
}
