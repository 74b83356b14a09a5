package com.dorrador.tracknblog.tracking;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the sports screen shows the popular sports and the last training; a sport opens the tracker. */
public class SportsScreenTest extends TrackingTestCase {

    @Test
    public void popularSportsLastTrainingAndPick() throws Exception {
        User user = signIn("rider@example.com");
        api.addTraining(user.getUserId(), "t-1", Sport.BICYCLE, System.currentTimeMillis() / 1000 - 600);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView lastTraining = main.findViewById(R.id.last_training_expired);
        await("the last training", () -> lastTraining.isShown() && lastTraining.getText().toString().endsWith("Today"));
        screenshot(main, "tracking-sports");

        ViewPager pager = main.findViewById(R.id.pager);
        GridView grid = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) grid = pager.getChildAt(i).findViewById(R.id.grid);
        }
        // the sport trained most comes first
        assertEquals(Sport.BICYCLE, ((Sport) grid.getAdapter().getItem(0)).getSportId());
        View cell = grid.getChildAt(0);
        grid.performItemClick(cell, 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_TRACKER_ACTIVITY, started.requestCode);
        assertEquals(TrackerActivity.class.getName(), started.intent.getComponent().getClassName());
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class, started.intent).setup().get();
        assertTrue(((TextView) tracker.findViewById(R.id.action_bar_title)).getText().toString().startsWith("Cycling"));
    }
}
