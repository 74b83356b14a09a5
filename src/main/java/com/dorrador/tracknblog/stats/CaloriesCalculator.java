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
            // Dividing by 3.6 turns km/h into m/s, so 36 becomes 10.
            double speed = point.getHspeed() / 3.6d;
            double speedUp = point.getVspeed() / 10d;
            widget.calculateCalories(prev.getTime(), point.getTime(), speed, speedUp);
        } else {
            prev = point;
        }
    }

    @Override
    public void setStat(Stat stat) {
        // The total is truncated to int, then divided by 1000 with integer division. For example,
        // 254,900 becomes 254.
        int calories = new Double(widget.getTotalCalories()).intValue() / 1000;
        stat.setCalories(calories);
    }
}
