package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;

/**
 * Computes one or more statistics of a track. Calculators that only need the first and last
 * points extend this directly; StatsCalculatorService feeds them itself.
 */
public abstract class StatCalculator {

    /**
     * Writes the result into stat.
     */
    public abstract void setStat(Stat stat);
}
