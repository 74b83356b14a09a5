/*
 * Computes summary statistics for one stored track on a worker thread and saves them back to the
 * track. onHandleIntent loads the track's points and its offline track, then picks calculators for
 * the track's sport code through getStatIDs and getCalculators. Every point is fed to the iterable
 * calculators, and duration and average speed are computed from the first and last points. Each
 * calculator then writes into the track's Stat before the track is saved. Iterable calculators
 * must write first, because AvgSpeedCalculator reads the distance already in the Stat.
 */
package com.dorrador.tracknblog.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.UserRepo;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.stats.AvgSpeedCalculator;
import com.dorrador.tracknblog.stats.CaloriesCalculator;
import com.dorrador.tracknblog.stats.DistanceCalculator;
import com.dorrador.tracknblog.stats.DurationCalculator;
import com.dorrador.tracknblog.stats.IterableStatCalculator;
import com.dorrador.tracknblog.stats.MaxHSpeedCalculator;
import com.dorrador.tracknblog.stats.MaxMinAslCalculator;
import com.dorrador.tracknblog.stats.StatCalculator;

import java.util.ArrayList;
import java.util.List;

public class StatsCalculatorService extends IntentService {

    /**
     * Intent extra holding the ID of the track to process; getStartIntent sets it.
     */
    public static final String KEY_TRACK_ID = "trackID";

    /**
     * Calculator IDs, used only between getStatIDs and the switch in getCalculators.
     */
    private static final int DURATION = 0;
    private static final int DISTANCE = 1;
    private static final int AVG_SPEED = 2;
    private static final int MAX_HSpeed = 3;
    private static final int MAX_VSPEED = 4;
    private static final int MIN_MAX_ASL= 5;
    private static final int CALORIES = 6;


    public StatsCalculatorService() {
        super("calculator");
    }

    public static Intent getStartIntent(Context context, String trackID) {
        Intent intent = new Intent(context, StatsCalculatorService.class);
        intent.putExtra(KEY_TRACK_ID, trackID);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents one at a time, in order, on a single worker thread, so
        // database reads here do not block the UI.
        String trackId = intent.getStringExtra(KEY_TRACK_ID);
        List<TrackPoint> trackPoints = TrackPointRepo.getInstance().getAll(trackId);
        Track track = TrainingRepo.getInstance().getOffline(trackId);

        // Without an offline track there is no Stat to fill, so nothing is computed or saved.
        if (track == null)
            return;

        List<StatCalculator> calculators = getCalculators(track.getSport());

        List<IterableStatCalculator> iterableCalculators = new ArrayList<>();
        List<StatCalculator> simpleCalculators = new ArrayList<>();
         // Iterable calculators consume every point; the others get only the endpoints below.
         for (StatCalculator calculator : calculators) {
            if (calculator instanceof IterableStatCalculator)
                iterableCalculators.add((IterableStatCalculator) calculator);
             else
                 simpleCalculators.add(calculator);
         }

         for (TrackPoint trackPoint : trackPoints) {
             for (IterableStatCalculator iterableCalculator : iterableCalculators) {
                 iterableCalculator.calculate(trackPoint);
             }
         }

        // The Stat belongs to the track; calculators change it in place, and saveTraining persists
        // it with the track.
        Stat stat = track.getStats();

        // Runs before the simple calculators, so a DistanceCalculator result is in
        // stat.getDistance() when AvgSpeedCalculator reads it.
        for (StatCalculator calculator : iterableCalculators) {
            calculator.setStat(stat);
        }

        // With no points, the simple calculators get no input but still write through setStat
        // further down.
        if (!trackPoints.isEmpty()) {
            for (StatCalculator calculator : simpleCalculators) {
                // Only duration and average speed get endpoint input; any other non-iterable
                // calculator is written without a calculate call.
                if (calculator instanceof DurationCalculator)
                    ((DurationCalculator) calculator).calculate(trackPoints.get(0), trackPoints.get(trackPoints.size() - 1));
                if (calculator instanceof AvgSpeedCalculator)
                    ((AvgSpeedCalculator) calculator).calculate(trackPoints.get(0), trackPoints.get(trackPoints.size() - 1), stat.getDistance());
            }
        }

        for (StatCalculator calculator : simpleCalculators) {
            calculator.setStat(stat);
        }

        TrainingRepo.getInstance().saveTraining(track);
    }

    /**
     * Turns the sport's ID list into new calculator instances and drops IDs with no matching case.
     * CALORIES needs a positive stored weight: a weight of 70 gives CaloriesCalculator(sport, 70),
     * while null or 0 leaves calories out.
     */
    public List<StatCalculator> getCalculators(int sport) {
        int[] calculatorIDs = getStatIDs(sport);
        List<StatCalculator> calculators = new ArrayList<>();

        for (int calculatorID : calculatorIDs) {
            StatCalculator calculator = null;
            switch (calculatorID) {
                case DURATION:
                    calculator = new DurationCalculator();
                    break;
                case DISTANCE:
                    calculator = new DistanceCalculator();
                    break;
                case AVG_SPEED:
                    calculator = new AvgSpeedCalculator();
                    break;
                case MAX_HSpeed:
                    calculator = new MaxHSpeedCalculator();
                    break;
                case MIN_MAX_ASL:
                    calculator = new MaxMinAslCalculator();
                    break;
                case CALORIES:
                    // Loads the current user only when the sport's list contains CALORIES.
                    User user = UserRepo.getInstance().getUser(User.loadUserID());
                    if (user.getWeight() != null && user.getWeight() > 0)
                        calculator = new CaloriesCalculator(sport, user.getWeight());
                    break;
            }
            if (calculator != null)
                calculators.add(calculator);
        }
        return calculators;
    }

    /**
     * Sport codes 0, 2, 3, 18 and 29 omit DISTANCE and CALORIES. Codes 4, 5, 6, 10 and 28 get the
     * full list with calories, and any other code gets the list without calories. Without
     * DISTANCE, average speed uses whatever distance the Stat already holds.
     */
    private int[] getStatIDs(int sport) {
        switch (sport) {
            case 0:
                return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 2:
                return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 3:
                return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 4:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};

            case 5:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};

            case 6:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};

            case 7:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 8:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 9:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 10:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};

            case 12:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 18:
                return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};

            case 28:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed, CALORIES};

            case 29:
                return new int[]{DURATION, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};
            default:
                return new int[]{DURATION, DISTANCE, AVG_SPEED, MIN_MAX_ASL, MAX_HSpeed};
        }
    }
}
