package com.dorrador.tracknblog.trainings;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training detail, its like and unlike, and who liked it. */
public class TrainingDetailTest extends TrainingsTestCase {

    /**
     * Points are `{lat, lon, alt}`. `TrainingRulesTest` and `TrainingSettingsTest` use them too,
     * so changing their count changes the polyline and track sizes those tests expect.
     */
    static final double[][] RIDE = {{50.45, 30.52, 180}, {50.46, 30.53, 190}, {50.47, 30.55, 185}};

    @Test
    public void detailShowsTheTrainingAndLikesAndWhoLiked() throws Exception {
        User me = signIn(EMAIL);
        String bob = api.addUser("bob@example.com", PASSWORD, "Bob", "Stone");
        long id = recordTrack(me, Sport.RUNNING, "Ridge", RIDE);
        // The points are stored under the `track_id` the server gave the recorded training, so the
        // phone's copy matches that training.
        storePoints(serverTraining(id).get("track_id").getAsString(), RIDE);
        uploadPhoto(me, id, 0, 0xFF3366CC);
        uploadPhoto(me, id, 1, 0xFFCC6633);
        String training = "/user/" + me.getUserId() + "/training/" + id;
        // `addUser` returned Bob's token, which `http()` sends as `Authorization`. His like makes
        // the like count start at 1.
        http("POST", training + "/comment", bob, "{\"text\": \"Great ride!\"}");
        http("POST", training + "/like", bob, "{}");

        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(App.getContext(), fetch(me, id), me, true)).setup().get();
        ImageView photo2 = activity.findViewById(R.id.img_photo2);
        GoogleMap map = mapOf(activity.findViewById(R.id.mapview));
        // The comment, the second photo and the polyline arrive asynchronously, so `await` polls
        // until all three are in place before anything is read.
        await("detail", () -> shown(activity.getWindow().getDecorView()).contains("Great ride!")
                && photo2.getDrawable() != null && !map.getPolylines().isEmpty());
        String screen = shown(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Bob Stone") && screen.contains(" in ") && screen.contains("Running"));
        // One polyline with one vertex per ride point: three here.
        assertEquals(RIDE.length, map.getPolylines().get(0).getPoints().size());
        TextView likes = activity.findViewById(R.id.txt_like);
        assertEquals("1", likes.getText().toString());
        screenshot(activity, "trainings-2-detail");

        // The first tap adds my like, so the server's likes go from 1 to 2 and the button turns
        // selected. The second tap removes it again.
        activity.findViewById(R.id.btn_like).performClick();
        await("like", () -> api.likes().size() == 2 && likes.getText().toString().equals("2"));
        assertTrue(activity.findViewById(R.id.btn_like).isSelected());
        activity.findViewById(R.id.btn_like).performClick();
        await("unlike", () -> api.likes().size() == 1 && likes.getText().toString().equals("1"));

        // Tapping the count switches to the likers list. The comment text disappearing shows the
        // detail view was replaced, not overlaid.
        likes.performClick();
        await("who liked", () -> shown(activity.getWindow().getDecorView()).contains("Bob Stone")
                && !shown(activity.getWindow().getDecorView()).contains("Great ride!"));
        screenshot(activity, "trainings-2-likes");
    }

    @Test
    public void takeoffPlaceWithoutACountryIsShown() throws Exception {
        User me = signIn(EMAIL);
        // Started two hours ago. The stats are then replaced locally before the screen opens, so
        // only the place name `Col du Mont` is set, with no country.
        OnlineTrack track = fetch(me, serverTraining(me, "Hill", Sport.PARAGLIDING, 2));
        Stat stats = new Stat();
        stats.setDuration(3600);
        stats.setTakeoffLocation("Col du Mont");
        track.setStats(stats);
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(App.getContext(), track, me, true)).setup().get();
        // the stats table is filled half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Expected in upper case, although it was set as `Col du Mont`.
        assertTrue(shown(activity.getWindow().getDecorView()).contains("COL DU MONT"));
    }
}
