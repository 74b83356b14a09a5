package com.dorrador.tracknblog.tracking;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrackPointRepo;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.StatsCalculatorService;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;

import org.joda.time.DateTimeUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a running training from the slide to the training-done screen. */
public class RecordTrainingTest extends TrackingTestCase {

    @Test
    public void slideCountdownFixesWidgetsStopAndDone() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        fix(46.001, 7.0, 505, start + 10);
        fix(46.002, 7.0, 510, start + 20);
        ListView widgets = activity.findViewById(R.id.drag_widget_list);
        // every widget gets the fixes, the first one included: 2 x 111 m
        await("distance widget", () -> text(widgets, 2, R.id.txt_value).equals("0.22 km"));
        screenshot(activity, "tracking-running");

        DateTimeUtils.setCurrentMillisOffset(61000);
        await("a minute", () -> (Integer) calculator.getValueOfWidget(4) > 60);
        stopTraining(activity);
        await("training done", () -> current(activity) instanceof TrainingDoneFragment);
        screenshot(activity, "tracking-done");

        assertEquals("222 m", ((TextView) activity.findViewById(R.id.txt_training_distance)).getText().toString());
        OfflineTrack stored = TrainingRepo.getInstance().getOffline(trackId);
        assertNotNull(stored);
        assertEquals(0.222, stored.getStats().getDistance(), 0.002);
        assertTrue(stored.getStats().getDuration() > 60);
        assertEquals(2, TrackPointRepo.getInstance().getAll(trackId).size());
        boolean statsStarted = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            statsStarted |= i.getComponent() != null && i.getComponent().getClassName().equals(StatsCalculatorService.class.getName());
        }
        assertTrue(statsStarted);
    }
}
