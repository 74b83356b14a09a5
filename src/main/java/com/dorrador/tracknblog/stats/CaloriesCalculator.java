/*
 * Adds up calories across a track by passing each pair of consecutive points to a CaloriesWidget
 * built from the gender and weight. The first point only seeds prev. Horizontal speed is divided
 * by 3.6, turning km/h into m/s, and vertical speed is divided by 10.
 */
package com.dorrador.tracknblog.stats;

import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.widget.CaloriesWidget;

public class CaloriesCalculator extends IterableStatCalculator {

    CaloriesWidget widget;
    TrackPoint prev;

    public CaloriesCalculator(int gender, double weight) {
        widget = new CaloriesWidget(gender, weight);
    }

    @Override
    public void calculate(TrackPoint point) {
        if (prev != null) {
            double speed = point.getHspeed() / 3.6d;
            double speedUp = point.getVspeed() / 10d;
            // The interval passed runs from the previous point's time to this point's time.
            widget.calculateCalories(prev.getTime(), point.getTime(), speed, speedUp);
        }
        prev = point;
    }

    @Override
    public void setStat(Stat stat) {
        // The total is truncated to int, as the calories widget shows it.
        int calories = new Double(widget.getTotalCalories()).intValue();
        stat.setCalories(calories);
    }
}
