/*
 * Tracks the highest and lowest altitude among the points. max starts at 0, so a track whose
 * altitudes are all negative stores 0 as its maximum. min starts at Integer.MAX_VALUE, which is
 * stored unchanged when no points are given.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

public class MaxMinAslCalculator extends IterableStatCalculator {

    double min = Integer.MAX_VALUE;
    double max = 0;

    @Override
    public void calculate(TrackPoint point) {
        if (point.getAltitude() > max) {
            max = point.getAltitude();
        }
        if (point.getAltitude() < min) {
            min = point.getAltitude();
        }
    }

    @Override
    public void setStat(Stat stat) {
        stat.setMaxAsl(max);
        stat.setMinAsl(min);
    }
}
