package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.TrackPoint;

/**
 * A calculator that is given every point of the track, in order.
 */
public abstract class IterableStatCalculator extends StatCalculator {

    public abstract void calculate(TrackPoint point);
}
