package com.dorrador.tracknblog.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrador.tracknblog.server.TrackingStandIn;

import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The app's frames (BufferParser) against the live-tracking stand-in, read back as MessageSender
 * reads them: one FrameConf per frame counting the connection's frames, handshake included.
 */
public class TrackingFramesTest {

    /**
     * A fresh server per test instance; tearDown stops it, so no listening socket outlives a test.
     */
    private final TrackingStandIn server = new TrackingStandIn();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void framesAreAcknowledgedAndMakeATrack() throws Exception {
        // The socket below connects to whatever getPort() reports, so the test needs no fixed port
        // number.
        server.start(0);
        // Filled by the listener on start and end; the last assertion checks both the strings and
        // their order.
        List<String> events = new ArrayList<>();
        server.setTrackListener(new TrackingStandIn.TrackListener() {
            public void onTrackStarted(TrackingStandIn.Track track) {
                events.add("start " + track.getTrackId());
            }

            public void onTrackEnded(TrackingStandIn.Track track) {
                events.add("end " + track.getPoints().size());
            }
        });

        byte[] handshake = BufferParser.imeiBytes("device-1");
        // Handshake layout as checked here: a 0xBA marker, a type byte of 1, then two bytes giving
        // the payload length high byte first. For a 12-byte frame that would read 0 and 8, the 4
        // header bytes not counted.
        assertEquals((byte) 0xBA, handshake[0]);
        assertEquals(1, handshake[1]);
        assertEquals(handshake.length - 4, handshake[2] * 256 + handshake[3]);

        // a chunk at 46.0/7.0, 1000 m, then one point 1 s later, 66/65536° north, 5 m higher
        Pathchunk.PathCunk.Builder chunk = Pathchunk.PathCunk.newBuilder()
                .setTimeBase(1000).setTimeInterval(1).setLatBase(46f).setLongBase(7f).setAltBase(1000)
                .addPoint(Pathchunk.PathCunk.CunkPoint.newBuilder().addAllPacked(Arrays.asList(2 | 8 | 16 | 32, 66, 5, 3, 0)));
        // Sport 3 and track id t-1 are read back from the stored track below.
        TrackEventProto.TrackEvent.Builder start = TrackEventProto.TrackEvent.newBuilder()
                .setEvent(TrackEventProto.TrackEvent.Event.TRACK_STARTED).setTrackId("t-1").setSport(3).setTime(999);
        TrackEventProto.TrackEvent.Builder end = TrackEventProto.TrackEvent.newBuilder()
                .setEvent(TrackEventProto.TrackEvent.Event.TRACK_ENDED).setTrackId("t-1").setTime(1002);

        // All frames share one connection because the acknowledged count is per connection; a new
        // socket would start counting again.
        try (Socket socket = new Socket("127.0.0.1", server.getPort())) {
            // The handshake goes first so the server can tie the track to device-1. The start goes
            // before the chunk so the chunk's points land in track t-1.
            byte[][] frames = {handshake, BufferParser.createByteArray(start),
                    BufferParser.createByteArrayFromLocation(chunk),
                    BufferParser.createByteArray(StateInfoProto.StateInfo.newBuilder().setBatt(80)),
                    BufferParser.createByteArray(end)};
            // Each write waits for its reply before the next, so the i-th reply must report i + 1
            // frames; one read of up to 512 bytes is taken as the whole acknowledgement.
            for (int i = 0; i < frames.length; i++) {
                socket.getOutputStream().write(frames[i]);
                byte[] reply = new byte[512];
                InputStream in = socket.getInputStream();
                int read = in.read(reply);
                // Only the bytes actually read are parsed, not the rest of the 512-byte buffer.
                assertEquals(i + 1, BufferParser.parsePathCunkConf(Arrays.copyOf(reply, read)).getFramesRecieved());
            }
        }

        assertEquals(Arrays.asList("device-1"), server.getDeviceIds());
        assertEquals(80, server.getStateInfos().get(0).getBatt());
        TrackingStandIn.Track track = server.getTrack("t-1");
        assertEquals(3, track.getSport());
        assertEquals("device-1", track.getDeviceId());
        assertTrue(track.isEnded());
        // Two points: the chunk's base fix and the one packed point. Point 1 is 46 + 66/65536 ≈
        // 46.001007° latitude, 1000 + 5 m altitude, and time 1000 + 1.
        assertEquals(2, track.getPoints().size());
        assertEquals(46 + 66 / 65536.0, track.getPoints().get(1).getLat(), 1e-9);
        assertEquals(1005, track.getPoints().get(1).getAlt());
        assertEquals(1001, track.getPoints().get(1).getTime());
        assertEquals(Arrays.asList("start t-1", "end 2"), events);
    }
}
