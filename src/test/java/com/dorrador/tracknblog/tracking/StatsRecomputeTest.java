package com.dorrador.tracknblog.tracking;

import android.location.Location;
import android.location.LocationManager;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.api.async.ChangeProfileRequest;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.TrackPoint;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.LocationWithSpeed;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.service.StatsCalculatorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 9: StatsCalculatorService computes a stored training's stats from its stored points. */
public class StatsRecomputeTest extends AppTestCase {

    private static final long T = 1700000000L;

    @Test
    public void runningStatsFromThePoints() throws Exception {
        User user = signIn("rider@example.com");
        UserRegister weight = new UserRegister();
        weight.setWeight(70d);
        new ChangeProfileRequest(weight, String.valueOf(user.getUserId()), null).execute();
        // two minutes, 111 m a minute, up 10 m then down 5 m
        store("t-run", Sport.RUNNING, 0.0);
        Stat stat = recompute("t-run");
        assertEquals(120, (int) stat.getDuration());
        assertEquals(0.222, stat.getDistance(), 0.001);
        assertEquals(6.67, stat.getAvgSpeed(), 0.01);
        assertEquals(6, stat.getMaxSpeed(), 0);
        assertEquals(510, stat.getMaxAsl(), 0);
        assertEquals(500, stat.getMinAsl(), 0);
        assertNotNull(stat.getCalories());
    }

    @Test
    public void paraglidingKeepsItsDistanceAndNoWeightNoCalories() throws Exception {
        signIn("pilot@example.com");
        // paragliding has no distance calculator: the distance stored from the flight stays
        store("t-fly", Sport.PARAGLIDING, 1.5);
        Stat stat = recompute("t-fly");
        assertEquals(1.5, stat.getDistance(), 0);
        assertEquals(45.0, stat.getAvgSpeed(), 0.01);
        assertNull(stat.getCalories());
    }

    /** A stored training and its points, as a recording leaves them. */
    private static void store(String trackId, int sport, double distance) {
        OfflineTrack track = new OfflineTrack();
        track.setTrackID(trackId);
        track.setSport(sport);
        track.setTrainingID(1L);
        Stat stat = new Stat();
        stat.setStatID(2L);
        stat.setDistance(distance);
        track.setStats(stat);
        TrainingRepo.getInstance().saveTraining(track);
        LocationWithSpeed previous = null;
        double[][] fixes = {{46.0, 500, 0}, {46.001, 510, 60}, {46.002, 505, 120}};
        for (double[] f : fixes) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(f[0]);
            l.setLongitude(7.0);
            l.setAltitude(f[1]);
            l.setTime((T + (long) f[2]) * 1000);
            previous = new LocationWithSpeed(l, previous);
            TrackPointRepo.getInstance().save(new TrackPoint(trackId, previous));
        }
    }

    private static Stat recompute(String trackId) {
        Robolectric.buildIntentService(StatsCalculatorService.class,
                StatsCalculatorService.getStartIntent(RuntimeEnvironment.getApplication(), trackId)).create().handleIntent();
        return TrainingRepo.getInstance().getOffline(trackId).getStats();
    }
}
