/*
 * Stands in for the live-tracking server (RunConfiguration.protoUrl, port 10001) that the app's
 * proto/MessageSender talks to. Written from the app's own frames (proto/BufferParser): each frame
 * is 0xBA, a type byte, a u16 big-endian payload length and the protobuf payload. Every frame gets
 * one reply, a FrameConf in the same layout whose frames_recieved counts the frames received on
 * that connection, the handshake included. It keeps what it received (handshake ids, path chunks,
 * track events, state infos) and tells a TrackListener of each track started and ended, with the
 * points decoded from the path chunks sent between, so the REST stand-in can show it as a training.
 */
package com.dorrador.tracknblog.server;

import com.dorrador.tracknblog.proto.FrameConfProto;
import com.dorrador.tracknblog.proto.MobileIdProtos;
import com.dorrador.tracknblog.proto.Pathchunk;
import com.dorrador.tracknblog.proto.StateInfoProto;
import com.dorrador.tracknblog.proto.TrackEventProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackingStandIn {

    public static final int PORT = 10001;

    // Frame types, as BufferParser numbers them.
    public static final int TYPE_MOBILE_ID = 1;
    public static final int TYPE_PATH_CHUNK = 2;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_STATE_INFO = 7;
    public static final int TYPE_TRACK_EVENT = 9;

    private static final int FIRST_BYTE = 0xBA;

    /**
     * Learns of the tracks the app starts and ends. Called on the connection's thread.
     */
    public interface TrackListener {
        void onTrackStarted(Track track);

        void onTrackEnded(Track track);
    }

    /**
     * A point decoded from a path chunk; time in seconds since the epoch.
     */
    public static class Point {
        private final double lat;
        private final double lon;
        private final int alt;
        private final long time;

        Point(double lat, double lon, int alt, long time) {
            this.lat = lat;
            this.lon = lon;
            this.alt = alt;
            this.time = time;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getAlt() {
            return alt;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * A track as the app reported it. The copies handed out by the getters and the listener don't
     * change afterwards.
     */
    public static class Track {
        private final String trackId;
        private final int sport;
        private final String deviceId;
        private final long startTime;
        private long endTime;
        private boolean ended;
        private final List<Point> points = new ArrayList<>();

        Track(String trackId, int sport, String deviceId, long startTime) {
            this.trackId = trackId;
            this.sport = sport;
            this.deviceId = deviceId;
            this.startTime = startTime;
        }

        Track copy() {
            Track t = new Track(trackId, sport, deviceId, startTime);
            t.endTime = endTime;
            t.ended = ended;
            t.points.addAll(points);
            return t;
        }

        public String getTrackId() {
            return trackId;
        }

        public int getSport() {
            return sport;
        }

        /**
         * The handshake id of the connection that started it (the tracker's device id); null when
         * that connection sent no handshake.
         */
        public String getDeviceId() {
            return deviceId;
        }

        /** Seconds since the epoch, from the start event. */
        public long getStartTime() {
            return startTime;
        }

        /** Seconds since the epoch, from the end event; 0 while the track runs. */
        public long getEndTime() {
            return endTime;
        }

        public boolean isEnded() {
            return ended;
        }

        public List<Point> getPoints() {
            return Collections.unmodifiableList(points);
        }
    }

    private final Object lock = new Object();
    private ServerSocket serverSocket;
    private final List<Socket> connections = new ArrayList<>();
    private final List<String> deviceIds = new ArrayList<>();
    private final List<Pathchunk.PathCunk> pathChunks = new ArrayList<>();
    private final List<TrackEventProto.TrackEvent> trackEvents = new ArrayList<>();
    private final List<StateInfoProto.StateInfo> stateInfos = new ArrayList<>();
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    // running track by device id
    private final Map<String, Track> openTracks = new HashMap<>();
    private int frameCount;
    private volatile TrackListener listener;

    public TrackingStandIn start() throws IOException {
        return start(PORT);
    }

    /**
     * Listens on 127.0.0.1 at port (0 picks a free one, see getPort).
     */
    public TrackingStandIn start(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        synchronized (lock) {
            serverSocket = server;
        }
        Thread t = new Thread(() -> acceptLoop(server), "TrackingStandIn");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        synchronized (lock) {
            return serverSocket.getLocalPort();
        }
    }

    /**
     * Closes the listening socket and every open connection.
     */
    public void stop() {
        List<Socket> toClose;
        synchronized (lock) {
            toClose = new ArrayList<>(connections);
            connections.clear();
            if (serverSocket != null) {
                closeQuietly(serverSocket);
                serverSocket = null;
            }
        }
        for (Socket s : toClose) {
            closeQuietly(s);
        }
    }

    public void setTrackListener(TrackListener listener) {
        this.listener = listener;
    }

    /** Handshake ids in the order received, one per handshake. */
    public List<String> getDeviceIds() {
        synchronized (lock) {
            return new ArrayList<>(deviceIds);
        }
    }

    public List<Pathchunk.PathCunk> getPathChunks() {
        synchronized (lock) {
            return new ArrayList<>(pathChunks);
        }
    }

    public List<TrackEventProto.TrackEvent> getTrackEvents() {
        synchronized (lock) {
            return new ArrayList<>(trackEvents);
        }
    }

    /** Battery states, in the order received. */
    public List<StateInfoProto.StateInfo> getStateInfos() {
        synchronized (lock) {
            return new ArrayList<>(stateInfos);
        }
    }

    /** Every track started, in order, running ones included. */
    public List<Track> getTracks() {
        synchronized (lock) {
            List<Track> result = new ArrayList<>();
            for (Track t : tracks.values()) {
                result.add(t.copy());
            }
            return result;
        }
    }

    /** Null when no track with this id was started. */
    public Track getTrack(String trackId) {
        synchronized (lock) {
            Track t = tracks.get(trackId);
            return t == null ? null : t.copy();
        }
    }

    /** Frames received on all connections, handshakes included. */
    public int getFrameCount() {
        synchronized (lock) {
            return frameCount;
        }
    }

    /**
     * Waits until count frames in all have been received; false on timeout.
     */
    public boolean awaitFrames(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            while (frameCount < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                lock.wait(left);
            }
            return true;
        }
    }

    /** Forgets everything received, for tests sharing one server. */
    public void clear() {
        synchronized (lock) {
            deviceIds.clear();
            pathChunks.clear();
            trackEvents.clear();
            stateInfos.clear();
            tracks.clear();
            openTracks.clear();
            frameCount = 0;
        }
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                synchronized (lock) {
                    connections.add(socket);
                }
                Thread t = new Thread(() -> serve(socket), "TrackingStandIn-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        // handshake id and frame count of this connection
        String deviceId = null;
        long received = 0;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                int first = in.read();
                if (first != FIRST_BYTE) {
                    // end of stream, or not a frame: drop the connection
                    break;
                }
                int type = in.readUnsignedByte();
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                received++;
                if (type == TYPE_MOBILE_ID) {
                    deviceId = parseMobileId(payload);
                }
                List<Track> started = new ArrayList<>();
                List<Track> ended = new ArrayList<>();
                synchronized (lock) {
                    frameCount++;
                    keep(type, payload, deviceId, started, ended);
                    lock.notifyAll();
                }
                TrackListener l = listener;
                if (l != null) {
                    for (Track t : started) {
                        l.onTrackStarted(t);
                    }
                    for (Track t : ended) {
                        l.onTrackEnded(t);
                    }
                }
                out.write(answer(received));
                out.flush();
            }
        } catch (EOFException e) {
            // the app closed the connection mid-frame
        } catch (IOException e) {
            // connection closed
        } finally {
            synchronized (lock) {
                connections.remove(socket);
            }
            closeQuietly(socket);
        }
    }

    private static String parseMobileId(byte[] payload) {
        try {
            return MobileIdProtos.MobileId.parseFrom(payload).getImei();
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    /**
     * Stores one frame; called holding lock. A payload that doesn't parse is counted and answered
     * but not kept.
     */
    private void keep(int type, byte[] payload, String deviceId, List<Track> started, List<Track> ended) {
        try {
            switch (type) {
                case TYPE_MOBILE_ID:
                    if (deviceId != null) {
                        deviceIds.add(deviceId);
                    }
                    break;
                case TYPE_PATH_CHUNK:
                    Pathchunk.PathCunk chunk = Pathchunk.PathCunk.parseFrom(payload);
                    pathChunks.add(chunk);
                    Track open = openTracks.get(deviceId);
                    if (open != null) {
                        addPoints(open, chunk);
                    }
                    break;
                case TYPE_STATE_INFO:
                    stateInfos.add(StateInfoProto.StateInfo.parseFrom(payload));
                    break;
                case TYPE_TRACK_EVENT:
                    TrackEventProto.TrackEvent event = TrackEventProto.TrackEvent.parseFrom(payload);
                    trackEvents.add(event);
                    onTrackEvent(event, deviceId, started, ended);
                    break;
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            // counted and answered, not kept
        }
    }

    private void onTrackEvent(TrackEventProto.TrackEvent event, String deviceId,
                              List<Track> started, List<Track> ended) {
        String trackId = event.getTrackId();
        long time = event.getTime() & 0xFFFFFFFFL;
        Track track = tracks.get(trackId);
        if (event.getEvent() == TrackEventProto.TrackEvent.Event.TRACK_STARTED) {
            // a frame sent again after a lost reply starts nothing new
            if (track == null) {
                track = new Track(trackId, event.getSport(), deviceId, time);
                tracks.put(trackId, track);
                openTracks.put(deviceId, track);
                started.add(track.copy());
            }
        } else if (event.getEvent() == TrackEventProto.TrackEvent.Event.TRACK_ENDED) {
            if (track != null && !track.isEnded()) {
                track.endTime = time;
                track.ended = true;
                if (openTracks.get(track.deviceId) == track) {
                    openTracks.remove(track.deviceId);
                }
                ended.add(track.copy());
            }
        }
    }

    /**
     * Decodes a chunk as BaseLocationService encodes it: the base point, then per point a packed
     * list led by an options int whose bits say which values follow, in order: bit 0 the time step
     * (else time_interval), bits 1-2 the latitude and longitude offsets from the base in
     * 1/2^angle_div degree (else the previous ones), bit 3 the altitude change, bits 4-5 the
     * speeds. Points not later than the track's last one (a chunk's base repeats the previous
     * chunk's last point; a frame may come twice) are skipped.
     */
    private static void addPoints(Track track, Pathchunk.PathCunk chunk) {
        double div = 1 << chunk.getAngleDiv();
        long time = chunk.getTimeBase() & 0xFFFFFFFFL;
        int alt = chunk.getAltBase();
        int lat = 0;
        int lon = 0;
        addPoint(track, new Point(chunk.getLatBase(), chunk.getLongBase(), alt, time));
        for (Pathchunk.PathCunk.CunkPoint p : chunk.getPointList()) {
            List<Integer> packed = p.getPackedList();
            if (packed.isEmpty()) {
                continue;
            }
            int options = packed.get(0);
            int i = 1;
            time += (options & 1) != 0 ? packed.get(i++) : chunk.getTimeInterval();
            if ((options & 2) != 0) {
                lat = packed.get(i++);
            }
            if ((options & 4) != 0) {
                lon = packed.get(i++);
            }
            if ((options & 8) != 0) {
                alt += packed.get(i);
            }
            if (p.hasAltBase()) {
                alt = p.getAltBase();
            }
            addPoint(track, new Point(chunk.getLatBase() + lat / div, chunk.getLongBase() + lon / div, alt, time));
        }
    }

    private static void addPoint(Track track, Point point) {
        List<Point> points = track.points;
        if (points.isEmpty() || points.get(points.size() - 1).time < point.time) {
            points.add(point);
        }
    }

    /**
     * The reply: 0xBA, TYPE_ANSWER, u16 length, FrameConf.
     */
    private static byte[] answer(long framesReceived) {
        byte[] conf = FrameConfProto.FrameConf.newBuilder().setFramesRecieved(framesReceived).build().toByteArray();
        byte[] frame = new byte[4 + conf.length];
        frame[0] = (byte) FIRST_BYTE;
        frame[1] = TYPE_ANSWER;
        frame[2] = (byte) (conf.length >> 8);
        frame[3] = (byte) conf.length;
        System.arraycopy(conf, 0, frame, 4, conf.length);
        return frame;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
