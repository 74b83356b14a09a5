package com.dorrador.tracknblog.tracking;

import com.dorrador.tracknblog.AppTestCase;
import com.dorrador.tracknblog.db.CadrRepo;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.proto.TrackEventProto.TrackEvent;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.server.TrackingStandIn;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MessageSender keeps each frame stored until the live-tracking server has acknowledged it. */
public class FrameQueueTest extends AppTestCase {

    @Test
    public void framesWaitForTheServerAndGoInOrder() throws Exception {
        signIn("rider@example.com");
        String trackId;
        tracking.stop();
        try {
            trackId = TrackInfoSender.sendTrackEvent(TrackEvent.Event.TRACK_STARTED, Sport.RUNNING);
            TrackInfoSender.sendTrackEnd();
            // the sender tries once a second
            Thread.sleep(2500);
            assertEquals(2, CadrRepo.getInstance().getAll().size());
        } finally {
            tracking.start(TrackingStandIn.PORT);
        }
        await("the frames acknowledged", () -> CadrRepo.getInstance().getAll().isEmpty());
        assertEquals(Tracker.getTrackerPref().getDeviceId(), tracking.getDeviceIds().get(0));
        List<TrackEvent> events = tracking.getTrackEvents();
        assertEquals(Arrays.asList(TrackEvent.Event.TRACK_STARTED, TrackEvent.Event.TRACK_ENDED),
                Arrays.asList(events.get(0).getEvent(), events.get(1).getEvent()));
        assertTrue(tracking.getTrack(trackId).isEnded());
    }
}
