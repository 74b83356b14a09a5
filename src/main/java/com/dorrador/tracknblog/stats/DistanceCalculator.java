/*
 * Sums the per-point distances and stores the total divided by 1000, so a sum of 2,500 is stored
 * as 2.5; with no points it stores 0.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;

public class DistanceCalculator extends IterableStatCalculator {
    @Override
    public void calculate(TrackPoint point) {
        distance += point.getDistance();
    }

    Double distance = 0d;

    @Override
    public void setStat(Stat stat) {
        stat.setDistance(distance / 1000d);
    }

}
