/*
 * Estimates calories burned by adding one energy estimate for each processed location interval.
 * Location events only store currentLocation. Each calculateValue call takes the span from the
 * last processed fix (or startTime before the first) to that fix, converts its speeds, and lets
 * calculateCalories pick a running or cycling formula by sportID. With no weight nothing is added,
 * and a message is shown instead.
 */
package com.dorrador.tracknblog.widget;

import android.text.SpannableString;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.events.LocationEvent;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.utils.Ignore;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class CaloriesWidget extends Widget {

    private static final String NAME = "Calories";
    private static final String END_STRING = " cal";
    private static final int COLOR = R.color.widget_cal;
    private static final double MIN_UPDATE_TIME = 2;
    private static final int BIKE_WEIGHT = 15;
    double weight;
    double totalCalories;
    int sportID;
    DateTime startTime;
    String currentValue;
    @Ignore
    transient LocationWithSpeed lastLocation;
    @Ignore
    transient LocationWithSpeed currentLocation;

    public CaloriesWidget() {
        super(NAME, 8, "&#59002;", COLOR);
    }

    public CaloriesWidget(int sportId, double weight) {
        super(NAME, 8, "&#59002;", COLOR);
        this.sportID = sportId;
        this.weight = weight;
        startTime = DateTime.now();
        calculateValue();
    }

    @Override
    public void calculateValue() {
        super.calculateValue();
        long start;
        long currentTime;

        // When no new fix has arrived, currentLocation is still the fix already stored in
        // lastLocation, so the span is zero and nothing is counted twice.
        if (lastLocation == null) {
            start = startTime.getMillis();
        } else {
            start = lastLocation.getTime();
        }

        // Returns before touching value or lastLocation, so value keeps its previous content while
        // the message is shown.
        if (weight == 0) {
            currentValue = App.getContext().getString(R.string.no_weight_set);
            return;
        }

        if (currentLocation != null) {
            lastLocation = currentLocation;
            currentTime = currentLocation.getTime();
            // Clamped because Joda's Interval rejects an end that comes before its start.
            if (currentTime < start) {
                currentTime = start;
            }
            // hSpeed is converted from km/h to m/s. vSpeed uses the same /10 scaling that
            // MaxVSpeedWidget applies to get m/s.
            calculateCalories(start, currentTime, currentLocation.getHSpeed()/3.6, currentLocation.getVSpeed()/10f);
        }
        currentValue = String.format("%d", (int)totalCalories);
        value = currentValue+END_STRING;


    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void calculateCalories(long start, long end, double speed, double vSpeed) {
        double result = 0;
        Interval timeDiff = new Interval(start, end);
        long dur = timeDiff.toDurationMillis();
        double grade = getGrade(vSpeed, speed);
        // Sports 4, 6 and 10 share the running formula and 5 uses cycling; any other ID adds
        // nothing. Negative results, such as running down a steep negative grade, are dropped
        // rather than subtracted.
        switch (sportID) {
            case 4:
                result = getCaloriesRunning(dur, grade, speed, weight);
                break;
            case 5:
                result = getColoriesBike(dur, grade, speed, weight);
                break;
            case 6:
                result = getCaloriesRunning(dur, grade, speed, weight);
                break;
            case 10:
                result = getCaloriesRunning(dur, grade, speed, weight);
                break;
        }
        if (result > 0) {
            totalCalories += result;
        }
    }

    private double getCaloriesRunning(long dur, double grade, double speed, double weight) {
        // Example: 60 s at 2.5 m/s on flat ground with weight 70 gives 1 min × (3.5 + 30) × 70 /
        // 200 ≈ 11.7.
        double mins = (float) dur / 60000;
        double calories_per_min = 3.5 + 60 * speed * .2 + 60 * speed * grade * .9;
        double weight_pound = weight;
        double caloriesBurned = mins * calories_per_min * weight_pound / 200;
        return caloriesBurned;
    }

    private double getColoriesBike(long dur, double grade, double speed, double weight) {
        double cal_burn = 0;
        double hours = (float) dur / 3600000;
        // m/s to mph
        double s_mph = speed * 2.23694;
        // Example: weight 70, 5 m/s (about 11.18 mph), grade 0 and one hour give f1 ≈ 11.09 +
        // 11.61 ≈ 22.7, and about 109 in total.
        double f1 = (weight + BIKE_WEIGHT) * 2.2 * s_mph * (grade + .0053) + .0083 * Math.pow(s_mph, 3);
        double f2 = 7.2 * hours;
        cal_burn = (f1 * f2) / 1.5;
        return cal_burn;
    }

    @Subscribe
    public void onLocationChangedEvent(LocationEvent event) {
        setLocation(event.location);
    }

    public void setLocation(LocationWithSpeed location) {
        this.currentLocation = location;
    }

    @Override
    public Object getRealValue() {
        return value.replaceAll(END_STRING, "");
    }

    @Override
    public SpannableString getSpannableValue() {
        // With no weight, currentValue holds the message, so no unit is added.
        if(weight != 0) {
            return getSpannable(currentValue, END_STRING);
        } else {
            return getSpannable(currentValue, "");
        }
    }

    private double getGrade(double vSpeed, double hSpeed) {
        // Zero horizontal speed gives a flat grade instead of an infinite or NaN ratio. For
        // example, vSpeed 0.5 over 5 m/s gives 0.1.
        if (hSpeed == 0) {
            return 0;
        }
        return vSpeed/hSpeed;
    }

    @Override
    protected double getMinUpdateTimeSec() {
        return MIN_UPDATE_TIME;
    }
}
