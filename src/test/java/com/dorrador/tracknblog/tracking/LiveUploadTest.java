package com.dorrador.tracknblog.tracking;

import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.TrackEventProto.TrackEvent;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.server.TrackingStandIn;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrainingDoneFragment;
import com.google.gson.JsonObject;

import org.joda.time.DateTimeUtils;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: a training reaches the live-tracking server while it runs. */
public class LiveUploadTest extends TrackingTestCase {

    @Test
    public void handshakeChunksEventsAndBatteryReachTheServer() throws Exception {
        signIn("rider@example.com");
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        fix(46.001, 7.0, 505, start + 10);
        fix(46.002, 7.0, 510, start + 20);
        // the first chunk goes 30 s after the tracker started
        awaitSeconds("a path chunk", 40, () -> !tracking.getPathChunks().isEmpty());
        assertEquals(3, tracking.getTrack(trackId).getPoints().size());

        DateTimeUtils.setCurrentMillisOffset(61000);
        await("a minute", () -> (Integer) calculator.getValueOfWidget(4) > 60);
        stopTraining(activity);
        await("training done", () -> current(activity) instanceof TrainingDoneFragment);
        await("track end and empty queue", () -> tracking.getTrack(trackId).isEnded() && CadrRepo.getInstance().getAll().isEmpty());

        assertEquals(Tracker.getTrackerPref().getDeviceId(), tracking.getDeviceIds().get(0));
        assertEquals(80, tracking.getStateInfos().get(0).getBatt());
        List<TrackEvent> events = tracking.getTrackEvents();
        assertEquals(Arrays.asList(TrackEvent.Event.TRACK_STARTED, TrackEvent.Event.TRACK_ENDED),
                Arrays.asList(events.get(0).getEvent(), events.get(1).getEvent()));
        assertEquals(Sport.RUNNING, events.get(0).getSport());
        TrackingStandIn.Track track = tracking.getTrack(trackId);
        assertEquals(46.002, track.getPoints().get(2).getLat(), 1e-4);
        JsonObject training = api.trainings().get(0);
        assertEquals(trackId, training.get("track_id").getAsString());
        assertTrue(training.get("is_finished").getAsBoolean());
    }
}
