/*
 * Stands in for the app's REST API server (RunConfiguration.apiUrl + "api", api/http/ApiService):
 * a small in-memory HTTP server on 127.0.0.1, JSON as the app's Gson models read it (GsonConfig:
 * only the SerializedName keys, dates as ISO 8601). Users, tokens ("Authorization: Token ..."; 403
 * for a stale one), profiles, social accounts, follows, trackers, trainings with stats, photos,
 * comments, likes, feed, search, contests from stubs/server/contests.json, check-in, chat and bug
 * reports are kept in memory. Errors are {"field": ["message"]}, or {"msg": "..."} where the app
 * reads api/models/Error. Written from the app's calls and models.
 */
package com.dorrador.tracknblog.server;

import com.dorrador.tracknblog.proto.Pathchunk;
import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.GeoLocation;
import com.drew.metadata.exif.GpsDirectory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.TestAccounts;

public class ApiStandIn implements TrackingStandIn.TrackListener {

    public static final int PORT = 8080;
    private static final int PAGE_SIZE = 20;
    /** Metres from a contest's take-off within which a check-in succeeds. */
    private static final int CHECK_IN_RADIUS = 3000;
    /** TrackImage.MAX_IMAGES_COUNT. */
    private static final int MAX_PHOTOS = 50;
    private static final double AROUND_RADIUS = 100000;
    private static final String[] PROFILE = {"email", "first_name", "last_name", "birthdate", "gender", "country",
            "weight", "avatar_url", "optional_url"};
    private static final String[] TRAINING = {"sport", "timezone", "start_time", "end_time", "is_private",
            "is_finished", "location", "name", "equipment", "description", "preview_image", "country", "is_shared",
            "stats"};
    private static final String[] TRACKER = {"device_type", "device_id", "name", "notification_id", "model", "version"};
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private static class User {
        long id;
        String password;
        JsonObject data = new JsonObject();
        final Set<Long> follows = new LinkedHashSet<>();
        /** By backend: name, backend, avatar_url, and the network's uid. */
        final Map<String, JsonObject> socials = new LinkedHashMap<>();
    }

    private static class Training {
        long id, user;
        JsonObject data = new JsonObject();
        List<TrackingStandIn.Point> points = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>();
        /** A comment's "user" is the author's id here, rendered as the author's profile. */
        final List<JsonObject> photos = new ArrayList<>(), comments = new ArrayList<>();
    }

    private static class Contest {
        JsonObject data;
        ZoneOffset zone;
        LocalDate start, end;
        final Map<LocalDate, JsonObject> tasks = new LinkedHashMap<>();

        LocalDate today() { return LocalDate.now(zone); }

        long id() { return data.get("id").getAsLong(); }
    }

    private static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: path groups, query, body, token and the signed-in user (null without a valid token). */
    private static class Req {
        String method, path, base, type, token;
        Matcher m;
        Map<String, String> q = new LinkedHashMap<>();
        byte[] body;
        Long me;

        String s(int group) { return decode(m.group(group)); }

        long n(int group) { return parseId(m.group(group)); }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw fail(400, "detail", "JSON parse error.");
            }
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** backend + " " + token to the network's uid, as the network would answer for that token. */
    private final Map<String, String> socialTokens = new HashMap<>();
    /** Facebook's answer to "whose token is this": token to the Facebook user's uid and name. */
    private final Map<String, JsonObject> facebookTokens = new HashMap<>();
    private final Map<Long, Training> trainings = new LinkedHashMap<>();
    private final Map<String, JsonObject> trackers = new LinkedHashMap<>();
    private final Map<Long, Contest> contests = new LinkedHashMap<>();
    /** By contest + ":" + user: contest, user, tracker_id, checkin_status. */
    private final Map<String, JsonObject> checkIns = new LinkedHashMap<>();
    /** Pilot number by contest + ":" + user. */
    private final Map<String, Long> pilots = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>(), dayPhotos = new ArrayList<>(),
            reports = new ArrayList<>(), shares = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private long nextId;
    private int appVersion = 1;
    private TrackingStandIn tracking;
    private HttpServer server;

    public ApiStandIn() {
        routes();
        clear();
    }

    /** Serves on 127.0.0.1 at port. */
    public synchronized ApiStandIn start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiStandIn");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * Tracks started and ended on this live-tracking server become trainings of the tracker's
     * owner, and its path chunks are the positions a contest check-in is judged by.
     */
    public synchronized void setTracking(TrackingStandIn tracking) {
        this.tracking = tracking;
        tracking.setTrackListener(this);
    }

    /** Forgets everything and reloads the contest seed, for tests sharing one server. */
    public synchronized void clear() {
        for (Map<?, ?> map : Arrays.asList(users, tokens, socialTokens, facebookTokens, trainings, trackers, contests, checkIns, pilots, media)) {
            map.clear();
        }
        for (List<?> list : Arrays.asList(messages, dayPhotos, reports, shares, passwordResets)) {
            list.clear();
        }
        nextId = 1000;
        appVersion = 1;
        loadContests();
    }

    // ---- for tests: copies of what reached the server, as the API shows it ----

    /** Every user as their own profile shows it. */
    public synchronized List<JsonObject> users() {
        return users.values().stream().map(u -> user(u, u.id)).collect(Collectors.toList());
    }

    /** The current token of the user with this email, or null. */
    public synchronized String tokenOf(String email) {
        User u = byEmail(email);
        return u == null ? null : token(u);
    }

    /** Facebook's part: the Facebook user (id and name) this token was given to, as Facebook tells a server that asks. */
    public synchronized void addFacebookToken(String token, String userId, String name) {
        facebookTokens.put(token, obj("uid", userId, "name", name));
    }

    /** Makes an account as the sign-up would and returns its token. */
    public synchronized String addUser(String email, String password, String firstName, String lastName) {
        return token(newUser(obj("email", email, "first_name", firstName, "last_name", lastName), password));
    }

    /** Adds a running training, as a track start does; startTime in seconds since the epoch. Returns its id. */
    public synchronized long addTraining(long userId, String trackId, int sport, long startTime) {
        return newTraining(userId, trackId, sport, startTime).id;
    }

    /** Every training as its owner sees it: track_id, stats, photos, comments, likes. */
    public synchronized List<JsonObject> trainings() {
        return trainings.values().stream().map(t -> training(t, t.user)).collect(Collectors.toList());
    }

    /** Every training photo, its training's id under "training". */
    public synchronized List<JsonObject> photos() { return collect(t -> t.photos); }

    /** Every comment, its training's id under "training" and the author's id under "user". */
    public synchronized List<JsonObject> comments() { return collect(t -> t.comments); }

    /** Every like as {"training", "user"}. */
    public synchronized List<JsonObject> likes() {
        return collect(t -> t.likes.stream().map(u -> obj("user", u)).collect(Collectors.toList()));
    }

    /** Bug reports: their text parts, "archive" (the zip's entry names) and "screenshots" (a count). */
    public synchronized List<JsonObject> reports() { return copies(reports); }

    public synchronized List<JsonObject> trackers() { return copies(trackers.values()); }

    /** Check-ins as {"contest", "user", "tracker_id", "checkin_status"}. */
    public synchronized List<JsonObject> checkIns() { return copies(checkIns.values()); }

    /** Chat messages, the organisers' included; "_contest" and "_date" name the room. */
    public synchronized List<JsonObject> chatMessages() { return copies(messages); }

    /** Contest day photos: contest, date, user, description, image. */
    public synchronized List<JsonObject> dayPhotos() { return copies(dayPhotos); }

    /** Shares as {"training", "user", "backend"}; backend "email" for the track mailed to its owner. */
    public synchronized List<JsonObject> shares() { return copies(shares); }

    /** Emails a password reset was asked for. */
    public synchronized List<String> passwordResets() { return new ArrayList<>(passwordResets); }

    /** The version code /mobile_version/android announces (1 until set). */
    public synchronized void setAppVersion(int version) { appVersion = version; }

    private List<JsonObject> collect(Function<Training, List<JsonObject>> items) {
        List<JsonObject> out = new ArrayList<>();
        for (Training t : trainings.values()) {
            for (JsonObject o : items.apply(t)) {
                JsonObject c = o.deepCopy();
                c.addProperty("training", t.id);
                out.add(c);
            }
        }
        return out;
    }

    private static List<JsonObject> copies(Collection<JsonObject> items) {
        return items.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    // ---- tracks from the live-tracking server ----

    @Override
    public synchronized void onTrackStarted(TrackingStandIn.Track track) { trainingOf(track); }

    @Override
    public synchronized void onTrackEnded(TrackingStandIn.Track track) {
        Training t = trainingOf(track);
        if (t == null) return;
        t.points = new ArrayList<>(track.getPoints());
        t.data.addProperty("end_time", iso(track.getEndTime()));
        t.data.addProperty("is_finished", true);
        t.data.add("stats", stats(t.points, track.getStartTime(), track.getEndTime(), track.getSport()));
    }

    /** The training of this track, made for the owner of the tracker that sent it; null for an unknown tracker. */
    private Training trainingOf(TrackingStandIn.Track track) {
        for (Training t : trainings.values()) {
            if (track.getTrackId().equals(str(t.data, "track_id"))) return t;
        }
        for (JsonObject tracker : trackers.values()) {
            if (track.getDeviceId() != null && track.getDeviceId().equals(str(tracker, "device_id"))) {
                return newTraining(tracker.get("user").getAsLong(), track.getTrackId(), track.getSport(), track.getStartTime());
            }
        }
        return null;
    }

    private Training newTraining(long userId, String trackId, int sport, long startTime) {
        Training t = new Training();
        t.id = nextId++;
        t.user = userId;
        t.data = obj("track_id", trackId, "sport", sport, "start_time", iso(startTime), "is_private", false,
                "is_finished", false);
        trainings.put(t.id, t);
        return t;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object result;
            synchronized (this) {
                result = dispatch(ex);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else {
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = fail(500, "detail", "Server error: " + e).body.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.body = readAll(ex.getRequestBody());
        r.type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            r.q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        String raw = ex.getRequestURI().getRawPath();
        if (media.containsKey(raw.substring(1))) return media.get(raw.substring(1));
        if (!raw.startsWith("/api/")) throw notFound();
        r.path = raw.substring(4);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : null;
        r.me = r.token == null ? null : tokens.get(r.token);
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            pathKnown |= m.matches();
            if (m.matches() && route.method.equals(r.method)) {
                if (route.auth) signedIn(r);
                r.m = m;
                return route.handler.handle(r);
            }
        }
        throw pathKnown ? fail(405, "detail", "Method \"" + r.method + "\" not allowed.") : notFound();
    }

    /** 401 without a token, 403 for a stale or unknown one (the app then signs out). */
    private static void signedIn(Req r) {
        if (r.me == null) {
            throw r.token == null ? fail(401, "detail", "Authentication credentials were not provided.")
                    : fail(403, "detail", "Invalid token.");
        }
    }

    private void on(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    private void routes() {
        String training = "/user/(\\d+)/training/(\\d+)";
        // accounts
        on("POST", "/user/auth", false, this::auth);
        on("POST", "/user/auth/(facebook|twitter|google-plus)", false, this::socialAuth);
        on("POST", "/user/register", false, this::register);
        on("POST", "/user/reset_password", false, this::resetPassword);
        on("POST", "/user/change_password", false, this::changePassword);
        on("GET", "/user", false, this::findUsers);
        on("GET", "/user/search", true, this::search);
        on("GET", "/user/profile", true, r -> user(users.get(r.me), r.me));
        on("POST", "/user/profile/social/(facebook|twitter|google-plus)", true, this::connectSocial);
        on("POST", "/user/profile/social/(facebook|twitter|google-plus)/disconnect", true, r -> {
            if (users.get(r.me).socials.remove(r.s(1)) == null) throw msg("No " + r.s(1) + " account is connected.");
            return new JsonObject();
        });
        on("GET", "/user/(\\d+)", true, r -> user(found(users.get(r.n(1))), r.me));
        on("PATCH", "/user/(\\d+)", true, this::editProfile);
        on("POST", "/user/(\\d+)/follow", true, this::follow);
        // trainings
        on("GET", "/user/(\\d+)/training_summary", true, this::summary);
        on("GET", "/user/(\\d+)/training", true, r -> {
            long owner = found(users.get(r.n(1))).id;
            String sport = r.q.get("sport");
            return page(r, newestFirst(t -> t.user == owner && visible(t, r.me)
                    && (sport == null || sport.equals(str(t.data, "sport")))), t -> training(t, r.me));
        });
        on("GET", "/user/(\\d+)/training/by_track_id/([^/]+)", true, r -> newestFirst(t -> t.user == r.n(1)
                && visible(t, r.me) && r.s(2).equals(str(t.data, "track_id"))).stream().findFirst()
                .map(t -> training(t, r.me)).orElseThrow(ApiStandIn::notFound));
        on("GET", training, true, r -> training(trainingAt(r), r.me));
        on("PATCH", training, true, r -> {
            // the offline sync sends the whole track with the device's stats, the share screen only is_private
            Training t = ownTraining(r);
            copy(r.json(), t.data, TRAINING);
            nameCountry(t.data);
            if (t.data.has("stats") && t.data.get("stats").isJsonObject()) t.data.getAsJsonObject("stats").remove("id");
            return training(t, r.me);
        });
        on("DELETE", training, true, r -> strip(training(trainings.remove(ownTraining(r).id), r.me)));
        on("GET", training + "/track", true, r -> geoJson(trainingAt(r)));
        on("GET", training + "/xc_route", true, this::xcRoute);
        on("POST", training + "/like", true, r -> {
            Training t = trainingAt(r);
            if (bool(r.json(), "delete")) t.likes.remove(r.me);
            else t.likes.add(r.me);
            return training(t, r.me);
        });
        on("GET", training + "/liked_this", true, r -> page(r, new ArrayList<>(trainingAt(r).likes),
                id -> user(users.get(id), r.me)));
        on("POST", training + "/comment", true, this::comment);
        on("GET", training + "/comment", true, r -> comments(trainingAt(r), r.me));
        on("POST", training + "/photo", true, this::uploadPhoto);
        on("GET", training + "/photo", true, r -> photos(trainingAt(r)));
        on("PATCH", training + "/photo/(\\d+)", true, r -> {
            JsonObject photo = photoAt(r), b = r.json();
            copy(b, photo, new String[]{"lat", "lon", "alt"});
            if (b.has("order")) moveTo(ownTraining(r), photo, b.get("order").getAsInt());
            return photo.deepCopy();
        });
        on("DELETE", training + "/photo/(\\d+)", true, r -> {
            JsonObject photo = photoAt(r);
            ownTraining(r).photos.remove(photo);
            return photo;
        });
        on("POST", training + "/share/(facebook|twitter)", true, r -> {
            if (!users.get(r.me).socials.containsKey(r.s(3))) throw msg("Connect your " + r.s(3) + " account first.");
            return share(ownTraining(r), r.s(3));
        });
        on("POST", training + "/email_file", true, r -> {
            // mails the track to its owner as a file
            Training t = ownTraining(r);
            if (t.points.isEmpty()) throw msg("This training has no track to send.");
            if (isEmpty(str(users.get(r.me).data, "email"))) throw msg("Your profile has no email address.");
            return share(t, "email");
        });
        on("GET", "/feed/user", true, this::feed);
        on("GET", "/trainings_around/([^,/]+),([^,/]+)", true, this::around);
        // devices and the app
        on("POST", "/tracker", true, this::createTracker);
        on("GET", "/tracker/([^/]+)", true, r -> found(trackers.get(r.s(1))).deepCopy());
        on("PATCH", "/tracker/([^/]+)", true, r -> {
            // the caller becomes the owner: a tracker is taken over from another user this way
            JsonObject t = found(trackers.get(r.s(1)));
            copy(r.json(), t, TRACKER);
            t.addProperty("user", r.me);
            return t.deepCopy();
        });
        on("GET", "/mobile_version/android", false, r -> obj("version", String.valueOf(appVersion)));
        on("GET", "/time/unixtime", false, r -> obj("unixtime", Instant.now().getEpochSecond()));
        on("POST", "/reports", false, this::report);
        // contests
        on("GET", "/user/current_contest", true, r -> array(contests.values().stream()
                .filter(k -> !k.end.isBefore(k.today())).map(k -> strip(k.data))));
        on("GET", "/user/current_task", true, this::currentTask);
        on("GET", "/contest/(\\d+)", true, r -> strip(found(contests.get(r.n(1))).data));
        on("GET", "/contest/(\\d+)/tasks", true, r -> array(found(contests.get(r.n(1))).tasks.values().stream().map(ApiStandIn::strip)));
        on("GET", "/contest/(\\d+)/participants/([^/]+)", true, r -> pilot(found(contests.get(r.n(1))), found(byEmail(r.s(2))), null));
        on("GET", "/contest/(\\d+)/day/([^/]+)", true, r -> obj("date", dayAt(r, 2).toString()));
        on("GET", "/contest/(\\d+)/day/([^/]+)/participants/([^/]+)", true,
                r -> pilot(found(contests.get(r.n(1))), found(byEmail(r.s(3))), dayAt(r, 2)));
        on("GET", "/contest/(\\d+)/chatroom/([^/]+)", true, this::chat);
        on("POST", "/contest/(\\d+)/chatroom/([^/]+)", true, this::postMessage);
        on("POST", "/contest/(\\d+)/day/([^/]+)/add_photo", true, this::dayPhoto);
        on("POST", "/contest/(\\d+)/checkin", true, this::startCheckIn);
        on("GET", "/contest/(\\d+)/checkin", true, this::checkInStatus);
    }

    // ---- accounts ----

    private Object auth(Req r) {
        JsonObject b = r.json();
        User u = byEmail(str(b, "email"));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            throw fail(400, "non_field_errors", "Unable to log in with provided credentials.");
        }
        return tokenJson(u, false);
    }

    private Object register(Req r) {
        JsonObject b = r.json();
        JsonObject errors = validateProfile(b, true);
        if (isEmpty(str(b, "password"))) errors.add("password", message("This field is required."));
        if (errors.size() > 0) throw new ApiError(400, errors);
        return tokenJson(newUser(b, str(b, "password")), true);
    }

    /** Signs in by a social account; with a profile given, a first sign-in makes the account or links it by email. */
    private Object socialAuth(Req r) {
        String backend = r.s(1);
        JsonObject b = r.json();
        JsonObject given = b.has("user") && b.get("user").isJsonObject() ? b.getAsJsonObject("user") : null;
        JsonObject account = socialAccount(backend, str(b, "token"), given);
        User u = bySocial(backend, str(account, "uid"));
        boolean created = false;
        if (u == null) {
            if (given == null) throw fail(400, "non_field_errors", "No account is connected to this " + backend + " account.");
            u = byEmail(str(given, "email"));
            if (u == null) {
                JsonObject errors = validateProfile(given, true);
                if (errors.size() > 0) throw new ApiError(400, errors);
                u = newUser(given, null);
                created = true;
            }
            if (given.has("avatar_url")) account.add("avatar_url", given.get("avatar_url"));
            u.socials.put(backend, account);
        }
        return tokenJson(u, created);
    }

    private Object resetPassword(Req r) {
        String email = str(r.json(), "email");
        if (byEmail(email) == null) throw fail(400, "email", "User with this email address does not exist.");
        // No mail is sent: the email is only recorded, so a test reads it back through
        // passwordResets().
        passwordResets.add(email);
        return new JsonObject();
    }

    /** Sets a new password; the user gets a new token and the old one goes stale. */
    private Object changePassword(Req r) {
        JsonObject b = r.json();
        User u = r.me != null ? users.get(r.me) : byEmail(str(b, "email"));
        if (u == null || u.password != null && !u.password.equals(str(b, "current_password"))) {
            throw fail(400, "current_password", "Wrong password.");
        }
        if (isEmpty(str(b, "password"))) throw fail(400, "password", "This field is required.");
        u.password = str(b, "password");
        tokens.values().removeIf(id -> id == u.id);
        return tokenJson(u, false);
    }

    /** /user?email=, ?social_backend=&social_uid= (open to all), ?follows= and ?followed_by= (signed in). */
    private Object findUsers(Req r) {
        Stream<User> found;
        if (r.q.containsKey("email")) {
            found = Stream.of(byEmail(r.q.get("email")));
        } else if (r.q.containsKey("social_backend")) {
            found = Stream.of(bySocial(r.q.get("social_backend"), r.q.get("social_uid")));
        } else {
            signedIn(r);
            long follows = r.q.containsKey("follows") ? parseId(r.q.get("follows")) : -1;
            User of = users.get(r.q.containsKey("followed_by") ? parseId(r.q.get("followed_by")) : -1);
            found = follows >= 0 ? users.values().stream().filter(u -> u.follows.contains(follows))
                    : of == null ? Stream.empty() : of.follows.stream().map(users::get);
        }
        return page(r, found.filter(u -> u != null).collect(Collectors.toList()), u -> user(u, r.me));
    }

    private Object search(Req r) {
        String query = String.valueOf(r.q.get("query")).toLowerCase(Locale.ROOT).trim();
        return page(r, users.values().stream().filter(u -> u.id != r.me && (str(u.data, "first_name") + " "
                + str(u.data, "last_name") + " " + str(u.data, "email")).toLowerCase(Locale.ROOT).contains(query))
                .collect(Collectors.toList()), u -> user(u, r.me));
    }

    /** The profile fields (JSON), or the avatar (multipart). */
    private Object editProfile(Req r) {
        User u = found(users.get(r.n(1)));
        if (u.id != r.me) throw notFound();
        if (r.type.startsWith("multipart/")) {
            u.data.addProperty("avatar", saveImage(parts(r), "avatar", "media/avatars/"));
            return user(u, r.me);
        }
        JsonObject b = r.json();
        JsonObject errors = validateProfile(b, false);
        User other = byEmail(str(b, "email"));
        if (other != null && other != u) errors.add("email", message("User with this email address already exists."));
        if (errors.size() > 0) throw new ApiError(400, errors);
        copy(b, u.data, PROFILE);
        nameCountry(u.data);
        return user(u, r.me);
    }

    private Object follow(Req r) {
        User target = found(users.get(r.n(1)));
        if (target.id == r.me) throw fail(400, "non_field_errors", "You can not follow yourself.");
        if (bool(r.json(), "delete")) users.get(r.me).follows.remove(target.id);
        else users.get(r.me).follows.add(target.id);
        return obj("follower_count", followers(target));
    }

    private Object connectSocial(Req r) {
        String backend = r.s(1);
        JsonObject account = socialAccount(backend, str(r.json(), "token"), null);
        User owner = bySocial(backend, str(account, "uid"));
        if (owner != null && owner.id != r.me) throw msg("This " + backend + " account is connected to another user.");
        users.get(r.me).socials.put(backend, account);
        return obj("success", true);
    }

    /**
     * What the network would say of this token: uid and name. Facebook answers for the tokens of
     * addFacebookToken and refuses any other. The Twitter and Google test accounts of the sign-in
     * stand-ins (standin.TestAccounts) are known; any other token is accepted and keyed by the user
     * id Twitter puts before its "-", else by the email given, else by itself.
     */
    private JsonObject socialAccount(String backend, String token, JsonObject given) {
        if (isEmpty(token)) throw fail(400, "token", "This field is required.");
        String uid = socialTokens.get(backend + " " + token);
        // The fallback name comes from the profile given with the request. With no first or last
        // name, the word null is taken out, so {"first_name": "Ann"} gives "Ann". An empty result
        // makes the answer use the uid as the name.
        String name = given == null ? null : (str(given, "first_name") + " " + str(given, "last_name")).replace("null", "").trim();
        if (backend.equals("facebook")) {
            JsonObject owner = facebookTokens.get(token);
            if (owner == null) throw fail(400, "token", "Invalid Facebook token.");
            uid = str(owner, "uid");
            name = str(owner, "name");
        } else if (backend.equals("twitter") && token.equals(TestAccounts.TWITTER_TOKEN)) {
            uid = String.valueOf(TestAccounts.TWITTER_USER_ID);
            name = TestAccounts.TWITTER_SCREEN_NAME;
        } else if (backend.equals("google-plus") && token.equals(TestAccounts.GOOGLE_TOKEN)) {
            uid = TestAccounts.GOOGLE_EMAIL;
            name = TestAccounts.GOOGLE_GIVEN_NAME + " " + TestAccounts.GOOGLE_FAMILY_NAME;
        } else if (uid == null && backend.equals("twitter") && token.matches("\\d+-.+")) {
            uid = token.substring(0, token.indexOf('-'));
        } else if (uid == null) {
            uid = given != null && !isEmpty(str(given, "email")) ? str(given, "email") : token;
        }
        // Caching the uid makes a later call with the same token find the same uid without the
        // profile. connectSocial can then match the account that socialAuth linked before.
        socialTokens.put(backend + " " + token, uid);
        return obj("backend", backend, "uid", uid, "name", isEmpty(name) ? uid : name);
    }

    private JsonObject validateProfile(JsonObject b, boolean signUp) {
        JsonObject errors = new JsonObject();
        for (String field : new String[]{"email", "first_name", "last_name"}) {
            if (isEmpty(str(b, field)) && (signUp || b.has(field))) errors.add(field, message("This field is required."));
        }
        String email = str(b, "email"), gender = str(b, "gender");
        if (!isEmpty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add("email", message("Enter a valid email address."));
        } else if (signUp && byEmail(email) != null) {
            errors.add("email", message("User with this email address already exists."));
        }
        if (!isEmpty(gender) && !gender.matches("[MF]")) errors.add("gender", message("\"" + gender + "\" is not a valid choice."));
        return errors;
    }

    private User newUser(JsonObject profile, String password) {
        User u = new User();
        u.id = nextId++;
        u.password = password;
        copy(profile, u.data, PROFILE);
        nameCountry(u.data);
        users.put(u.id, u);
        return u;
    }

    private String token(User u) {
        for (Map.Entry<String, Long> e : tokens.entrySet()) {
            if (e.getValue() == u.id) return e.getKey();
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    private JsonObject tokenJson(User u, boolean created) {
        return obj("token", token(u), "created", created);
    }

    private JsonObject user(User u, Long viewer) {
        JsonObject j = u.data.deepCopy();
        User me = viewer == null ? null : users.get(viewer);
        copy(obj("id", u.id, "follower_count", followers(u), "follows_count", u.follows.size(),
                "followed_by_me", me != null && me.follows.contains(u.id)), j, null);
        j.add("social_accounts", array(u.socials.values().stream().map(s -> {
            JsonObject c = s.deepCopy();
            c.remove("uid");
            return c;
        })));
        return j;
    }

    private int followers(User u) {
        return (int) users.values().stream().filter(o -> o.follows.contains(u.id)).count();
    }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> email != null && email.equalsIgnoreCase(str(u.data, "email")))
                .findFirst().orElse(null);
    }

    private User bySocial(String backend, String uid) {
        return users.values().stream().filter(u -> u.socials.containsKey(backend)
                && str(u.socials.get(backend), "uid").equals(uid)).findFirst().orElse(null);
    }

    /** Gives a country {"code"} its English name, as the app shows country.name. */
    private static void nameCountry(JsonObject o) {
        JsonObject country = o.has("country") && o.get("country").isJsonObject() ? o.getAsJsonObject("country") : null;
        if (country == null || isEmpty(str(country, "code"))) return;
        String code = str(country, "code").toUpperCase(Locale.ROOT);
        copy(obj("code", code, "name", new Locale("", code).getDisplayCountry(Locale.ENGLISH)), country, null);
    }

    // ---- trainings ----

    private Training trainingAt(Req r) {
        Training t = trainings.get(r.n(2));
        if (t == null || t.user != r.n(1) || !visible(t, r.me)) throw notFound();
        return t;
    }

    /** The training, when the caller owns it; others get 404 (a 403 would sign them out). */
    private Training ownTraining(Req r) {
        Training t = trainingAt(r);
        if (t.user != r.me) throw notFound();
        return t;
    }

    private static boolean visible(Training t, Long viewer) {
        return viewer != null && t.user == viewer || !bool(t.data, "is_private");
    }

    /** A training always carries a country, with an empty code while none is known (the feed reads it). */
    private JsonObject training(Training t, Long viewer) {
        JsonObject j = t.data.deepCopy();
        if (!j.has("country") || !j.get("country").isJsonObject()) j.add("country", obj("code", "", "name", ""));
        copy(obj("id", t.id, "num_comments", t.comments.size(),
                "liked_this", obj("me", viewer != null && t.likes.contains(viewer), "number", t.likes.size()),
                "photos", photos(t), "comments", comments(t, viewer), "user", user(users.get(t.user), viewer)), j, null);
        return j;
    }

    private JsonArray photos(Training t) {
        return array(t.photos.stream().sorted(Comparator.comparingInt(p -> p.get("order").getAsInt())).map(JsonObject::deepCopy));
    }

    /** Puts a photo at this place in the training's order; the photos from there on move one place back. */
    private static void moveTo(Training t, JsonObject photo, int place) {
        List<JsonObject> order = t.photos.stream().filter(p -> p != photo)
                .sorted(Comparator.comparingInt(p -> p.get("order").getAsInt())).collect(Collectors.toList());
        order.add(Math.min(place, order.size()), photo);
        for (int i = 0; i < order.size(); i++) order.get(i).addProperty("order", i);
    }

    private JsonArray comments(Training t, Long viewer) {
        return array(t.comments.stream().map(c -> {
            JsonObject o = c.deepCopy();
            User author = users.get(c.get("user").getAsLong());
            o.add("user", author == null ? JsonNull.INSTANCE : user(author, viewer));
            return o;
        }));
    }

    /** Trainings by sport id: {"0": 3, "5": 1}. */
    private Object summary(Req r) {
        long owner = found(users.get(r.n(1))).id;
        JsonObject counts = new JsonObject();
        for (Training t : newestFirst(t -> t.user == owner && visible(t, r.me))) {
            String sport = str(t.data, "sport");
            counts.addProperty(sport, counts.has(sport) ? counts.get(sport).getAsInt() + 1 : 1);
        }
        return counts;
    }

    private Object comment(Req r) {
        Training t = trainingAt(r);
        JsonObject b = r.json();
        if (isEmpty(str(b, "text"))) throw fail(400, "text", "This field is required.");
        JsonObject c = obj("user", r.me, "text", str(b, "text"), "to_user_id", b.get("to_user_id"),
                "date", iso(Instant.now().getEpochSecond()));
        t.comments.add(c);
        JsonObject out = c.deepCopy();
        out.add("user", user(users.get(r.me), r.me));
        return out;
    }

    /** A photo (multipart image and order); its place comes from the EXIF GPS tags the app writes (GeoTagImage). */
    private Object uploadPhoto(Req r) {
        Training t = ownTraining(r);
        Map<String, List<byte[]>> parts = parts(r);
        if (t.photos.size() >= MAX_PHOTOS) throw fail(400, "image", "A training can have at most " + MAX_PHOTOS + " photos.");
        String path = saveImage(parts, "image", "media/photos/");
        // The thumbnail is the same stored image as the full one; no smaller copy is made. The id
        // and the image path both take numbers from nextId.
        JsonObject photo = obj("id", nextId++, "image", path, "thumbnail", path);
        try {
            String order = parts.containsKey("order") ? text(parts.get("order").get(0)).replace("\"", "") : null;
            photo.addProperty("order", order == null ? t.photos.size() : Integer.parseInt(order));
        } catch (NumberFormatException e) {
            throw fail(400, "order", "A valid integer is required.");
        }
        try {
            GpsDirectory gps = ImageMetadataReader.readMetadata(new ByteArrayInputStream(media.get(path)))
                    .getFirstDirectoryOfType(GpsDirectory.class);
            GeoLocation place = gps == null ? null : gps.getGeoLocation();
            if (place != null) {
                copy(obj("lat", place.getLatitude(), "lon", place.getLongitude()), photo, null);
                Double alt = gps.getDoubleObject(GpsDirectory.TAG_ALTITUDE);
                if (alt != null) photo.addProperty("alt", Math.round(alt));
            }
        } catch (Exception e) {
            // no readable EXIF: the photo has no place
        }
        t.photos.add(photo);
        return photo.deepCopy();
    }

    private JsonObject photoAt(Req r) {
        long id = r.n(3);
        return ownTraining(r).photos.stream().filter(p -> p.get("id").getAsLong() == id).findFirst()
                .orElseThrow(ApiStandIn::notFound);
    }

    private Object share(Training t, String backend) {
        // Sharing posts nothing to Facebook, Twitter or mail. It only records who shared which
        // training by which backend, for shares() to return.
        shares.add(obj("training", t.id, "user", t.user, "backend", backend));
        return new JsonObject();
    }

    /** Trainings of the caller and of the users followed, as feed items. */
    private Object feed(Req r) {
        Set<Long> follows = users.get(r.me).follows;
        return page(r, newestFirst(t -> (t.user == r.me || follows.contains(t.user)) && visible(t, r.me)),
                t -> obj("id", t.id, "action_type", "training", "timestamp",
                        t.data.has("end_time") ? t.data.get("end_time") : t.data.get("start_time"), "action", training(t, r.me)));
    }

    /** Public trainings that start within AROUND_RADIUS of the point, nearest first; the path gives lon, then lat. */
    private Object around(Req r) {
        double lon, lat;
        try {
            lon = Double.parseDouble(r.s(1));
            lat = Double.parseDouble(r.s(2));
        } catch (NumberFormatException e) {
            throw notFound();
        }
        return page(r, trainings.values().stream()
                .filter(t -> !t.points.isEmpty() && visible(t, null) && distance(t.points.get(0), lat, lon) <= AROUND_RADIUS)
                .sorted(Comparator.comparingDouble(t -> distance(t.points.get(0), lat, lon)))
                .collect(Collectors.toList()), t -> training(t, r.me));
    }

    private List<Training> newestFirst(Predicate<Training> filter) {
        List<Training> list = trainings.values().stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    /** The track as a GeoJSON Feature with a LineString of [lon, lat, alt]. */
    private static JsonObject geoJson(Training t) {
        JsonArray coordinates = array(t.points.stream().map(p -> {
            JsonArray c = new JsonArray();
            c.add(p.getLon());
            c.add(p.getLat());
            c.add(p.getAlt());
            return c;
        }));
        return obj("type", "Feature", "geometry", obj("type", "LineString", "coordinates", coordinates),
                "properties", new JsonObject());
    }

    private Object xcRoute(Req r) {
        Training t = trainingAt(r);
        List<TrackingStandIn.Point> route = freeDistance(t.points);
        if (route.isEmpty() || !isFlying(t.data.get("sport").getAsInt())) throw notFound();
        return obj("points", array(route.stream().map(p -> obj("lat", p.getLat(), "lon", p.getLon()))));
    }

    /** Sport ids 0-3: paragliding, tandem, hang gliding, gliding. */
    private static boolean isFlying(int sport) {
        return sport >= 0 && sport <= 3;
    }

    /**
     * Free distance through up to three turnpoints: the start, turnpoints and end (in track order)
     * giving the longest path, by dynamic programming over at most about 200 track points.
     */
    private static List<TrackingStandIn.Point> freeDistance(List<TrackingStandIn.Point> track) {
        List<TrackingStandIn.Point> pts = new ArrayList<>();
        for (int i = 0, step = Math.max(1, track.size() / 200); i < track.size(); i += step) {
            pts.add(track.get(i));
        }
        if (!track.isEmpty() && pts.get(pts.size() - 1) != track.get(track.size() - 1)) pts.add(track.get(track.size() - 1));
        int n = pts.size(), legs = Math.min(4, n - 1), end = 0;
        double[][] best = new double[legs + 1][n];
        int[][] from = new int[legs + 1][n];
        for (int k = 1; k <= legs; k++) {
            for (int i = 0; i < n; i++) {
                best[k][i] = -1;
                for (int j = 0; j < i; j++) {
                    double d = best[k - 1][j] + distance(pts.get(j), pts.get(i).getLat(), pts.get(i).getLon());
                    if (best[k - 1][j] >= 0 && d > best[k][i]) {
                        best[k][i] = d;
                        from[k][i] = j;
                    }
                }
            }
        }
        List<TrackingStandIn.Point> route = new ArrayList<>();
        if (legs < 1) return route;
        for (int i = 1; i < n; i++) {
            end = best[legs][i] > best[legs][end] ? i : end;
        }
        for (int k = legs, i = end; k >= 0; i = from[k][i], k--) {
            route.add(0, pts.get(i));
        }
        return route;
    }

    /** Stats as the app's Stat reads them: km, km/h, seconds, metres, m/s. */
    private static JsonObject stats(List<TrackingStandIn.Point> pts, long start, long end, int sport) {
        long duration = Math.max(0, end - start);
        JsonObject s = obj("duration", duration, "takeoff_time", iso(start), "landing_time", iso(end));
        if (pts.isEmpty()) return s;
        double dist = 0, maxSpeed = 0, up = 0, down = 0, maxVario = 0, minVario = 0;
        double first = pts.get(0).getAlt(), maxAsl = first, minAsl = first;
        for (int i = 1; i < pts.size(); i++) {
            TrackingStandIn.Point a = pts.get(i - 1), b = pts.get(i);
            double d = distance(a, b.getLat(), b.getLon()), climb = b.getAlt() - a.getAlt();
            long dt = b.getTime() - a.getTime();
            dist += d;
            up += Math.max(0, climb);
            down += Math.max(0, -climb);
            maxAsl = Math.max(maxAsl, b.getAlt());
            minAsl = Math.min(minAsl, b.getAlt());
            if (dt > 0) {
                maxSpeed = Math.max(maxSpeed, d / dt * 3.6);
                maxVario = Math.max(maxVario, climb / dt);
                minVario = Math.min(minVario, climb / dt);
            }
        }
        double hours = duration / 3600.0;
        copy(obj("distance", dist / 1000, "average_speed", hours > 0 ? dist / 1000 / hours : 0, "max_speed", maxSpeed,
                "max_asl", maxAsl, "min_asl", minAsl, "total_uphill", up, "total_downhill", down, "max_vario", maxVario,
                "min_vario", minVario, "takeoff_asl", first, "landing_asl", (double) pts.get(pts.size() - 1).getAlt(),
                "altitude_gained", maxAsl - first), s, null);
        List<TrackingStandIn.Point> route = freeDistance(pts);
        double xc = 0;
        for (int i = 1; i < route.size(); i++) {
            xc += distance(route.get(i - 1), route.get(i).getLat(), route.get(i).getLon());
        }
        if (isFlying(sport) && xc > 0) {
            copy(obj("xc_type", "open_distance", "xc_distance", xc / 1000, "xc_duration", duration,
                    "avg_xc_speed", hours > 0 ? xc / 1000 / hours : 0), s, null);
        }
        return s;
    }

    /** Metres between a point and lat/lon. */
    private static double distance(TrackingStandIn.Point p, double lat, double lon) {
        return distance(p.getLat(), p.getLon(), lat, lon);
    }

    /** Haversine, in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- trackers, reports ----

    private Object createTracker(Req r) {
        JsonObject b = r.json();
        String id = str(b, "id");
        if (isEmpty(id)) throw fail(400, "id", "This field is required.");
        if (trackers.containsKey(id)) throw fail(400, "id", "Tracker with this id already exists.");
        JsonObject t = obj("id", id, "user", r.me);
        copy(b, t, TRACKER);
        trackers.put(id, t);
        return t.deepCopy();
    }

    private Object report(Req r) throws IOException {
        JsonObject report = new JsonObject();
        for (Map.Entry<String, List<byte[]>> part : parts(r).entrySet()) {
            if (part.getKey().equals("archive")) {
                JsonArray entries = new JsonArray();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.getValue().get(0)))) {
                    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        entries.add(e.getName());
                    }
                }
                if (entries.size() == 0) throw fail(400, "archive", "Not a zip archive.");
                report.add("archive", entries);
            } else if (!part.getKey().equals("screenshots")) {
                report.addProperty(part.getKey(), text(part.getValue().get(0)));
            }
        }
        if (isEmpty(str(report, "text"))) throw fail(400, "text", "This field is required.");
        report.addProperty("screenshots", parts(r).getOrDefault("screenshots", Collections.emptyList()).size());
        reports.add(report);
        return new JsonObject();
    }

    // ---- contests ----

    /** Contests from the seed: days counted from today in the contest's zone, task times on their day. */
    private void loadContests() {
        String seed;
        try (InputStream in = ApiStandIn.class.getResourceAsStream("/contests.json")) {
            seed = new String(in != null ? readAll(in) : Files.readAllBytes(new File("stubs/server/contests.json").toPath()),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No contests.json on the class path nor in stubs/server", e);
        }
        for (JsonElement e : JsonParser.parseString(seed).getAsJsonArray()) {
            Contest k = new Contest();
            k.data = e.getAsJsonObject().deepCopy();
            // Seed dates are relative to today in the contest's offset, so the seed does not age.
            // For example, start_day -1 and end_day 2 make a contest that began yesterday and ends
            // in two days. Task and message days shift the same way.
            k.zone = ZoneOffset.ofTotalSeconds(k.data.get("timeoffset").getAsInt());
            LocalDate today = k.today();
            k.start = today.plusDays(k.data.remove("start_day").getAsInt());
            k.end = today.plusDays(k.data.remove("end_day").getAsInt());
            copy(obj("start_date", k.start.toString(), "end_date", k.end.toString()), k.data, null);
            for (JsonElement te : k.data.remove("tasks").getAsJsonArray()) {
                JsonObject task = te.getAsJsonObject();
                LocalDate day = today.plusDays(task.remove("day").getAsInt());
                for (String key : new String[]{"window_open", "start_time", "window_close", "deadline"}) {
                    if (!isEmpty(str(task, key))) task.addProperty(key, localTime(day, str(task, key), k.zone));
                }
                k.tasks.put(day, task);
            }
            JsonElement seeded = k.data.remove("messages");
            for (JsonElement me : seeded == null ? new JsonArray() : seeded.getAsJsonArray()) {
                JsonObject m = me.getAsJsonObject();
                LocalDate day = today.plusDays(m.get("day").getAsInt());
                messages.add(obj("id", nextId++, "sender", "organiser", "body", m.get("body"),
                        "date", localTime(day, str(m, "time"), k.zone), "_contest", k.id(), "_date", day.toString(), "_to_all", true));
            }
            contests.put(k.id(), k);
        }
    }

    private static String localTime(LocalDate day, String time, ZoneOffset zone) {
        return OffsetDateTime.of(day, LocalTime.parse(time), zone).format(ISO);
    }

    /** A contest day given as yyyy-MM-dd; 404 outside the contest. */
    private LocalDate dayAt(Req r, int group) {
        Contest k = found(contests.get(r.n(1)));
        LocalDate day = null;
        try {
            day = LocalDate.parse(r.s(group));
        } catch (RuntimeException e) {
            // not a date
        }
        if (day == null || day.isBefore(k.start) || day.isAfter(k.end)) throw notFound();
        return day;
    }

    private long pilotId(Contest k, long user) {
        // Pilot numbers are handed out from 101 in the order contest and user pairs are first
        // asked about, so the first pair gets 101 and the next 102. There is no registration step,
        // and the same user gets a new number in each contest.
        return pilots.computeIfAbsent(k.id() + ":" + user, key -> (long) (101 + pilots.size()));
    }

    /**
     * A participant (every user takes part): pilot number "c", check-in, tracker, and for a day
     * the leaderboard status from that day's training.
     */
    private JsonObject pilot(Contest k, User u, LocalDate day) {
        JsonObject checkIn = checkIns.get(k.id() + ":" + u.id);
        String status = checkIn == null ? "not_checked_in" : str(checkIn, "checkin_status");
        // Every user is a participant whose confirmation_status is always "confirmed". Only the
        // check-in status varies.
        JsonObject p = obj("c", String.valueOf(pilotId(k, u.id)), "checkin_status", status, "confirmation_status", "confirmed");
        if ("checked_in".equals(status)) p.add("mobile_app", obj("id", str(checkIn, "tracker_id")));
        if (day == null) return p;
        JsonObject board = obj("status", "on_ground", "goal", false, "time", 0, "distance", 0);
        // The leaderboard is taken only from the newest training whose start falls on that day in
        // the contest's offset. It gives "fly" or "landed" and the XC or plain distance in metres,
        // for example 12.3456 km becomes 12346. Time and goal stay 0 and false.
        for (Training t : newestFirst(t -> t.user == u.id && day.equals(localDate(str(t.data, "start_time"), k.zone)))) {
            JsonObject s = t.data.has("stats") ? t.data.getAsJsonObject("stats") : new JsonObject();
            String km = s.has("xc_distance") ? "xc_distance" : "distance";
            copy(obj("status", bool(t.data, "is_finished") ? "landed" : "fly",
                    "distance", s.has(km) ? Math.round(s.get(km).getAsDouble() * 1000) : 0), board, null);
            break;
        }
        p.add("leaderbord_data", board);
        return p;
    }

    /** Today's task of the contest the caller is checked in to. */
    private Object currentTask(Req r) {
        for (JsonObject checkIn : checkIns.values()) {
            Contest k = contests.get(checkIn.get("contest").getAsLong());
            if (checkIn.get("user").getAsLong() == r.me && "checked_in".equals(str(checkIn, "checkin_status"))
                    && k != null && k.tasks.containsKey(k.today())) {
                return strip(k.tasks.get(k.today()));
            }
        }
        throw fail(404, "detail", "No task today.");
    }

    /** Starts a check-in with the caller's tracker; 409 while one with it runs or holds. */
    private Object startCheckIn(Req r) {
        Contest k = found(contests.get(r.n(1)));
        String trackerId = str(r.json(), "tracker_id");
        JsonObject tracker = trackerId == null ? null : trackers.get(trackerId);
        if (tracker == null || tracker.get("user").getAsLong() != r.me) throw fail(400, "tracker_id", "Unknown tracker.");
        JsonObject old = checkIns.get(k.id() + ":" + r.me);
        if (old != null && trackerId.equals(str(old, "tracker_id"))
                && Arrays.asList("in_progress", "checked_in").contains(str(old, "checkin_status"))) {
            throw fail(409, "detail", "Check-in already started.");
        }
        boolean open = !k.today().isBefore(k.start) && !k.today().isAfter(k.end);
        checkIns.put(k.id() + ":" + r.me, obj("contest", k.id(), "user", r.me, "tracker_id", trackerId,
                "checkin_status", open ? "in_progress" : "not_in_timerange",
                "_chunks", tracking == null ? 0 : tracking.getPathChunks().size()));
        return new JsonObject();
    }

    /**
     * While in progress, the first position the tracking server receives after the start decides:
     * checked in within CHECK_IN_RADIUS of the take-off, else too_far:<metres>.
     */
    private Object checkInStatus(Req r) {
        Contest k = found(contests.get(r.n(1)));
        JsonObject checkIn = checkIns.get(k.id() + ":" + r.me);
        if (checkIn == null) throw notFound();
        List<Pathchunk.PathCunk> chunks = tracking == null ? Collections.emptyList() : tracking.getPathChunks();
        int seen = checkIn.get("_chunks").getAsInt();
        if ("in_progress".equals(str(checkIn, "checkin_status")) && chunks.size() > seen) {
            // The check-in is decided from one position, the base latitude and longitude of that
            // chunk, against the contest's lat and lon. For example, 2.5 km away gives checked_in,
            // and 4.2 km gives too_far:4200. Once decided, the status no longer changes.
            double d = distance(chunks.get(seen).getLatBase(), chunks.get(seen).getLongBase(),
                    k.data.get("lat").getAsDouble(), k.data.get("lon").getAsDouble());
            checkIn.addProperty("checkin_status", d <= CHECK_IN_RADIUS ? "checked_in" : "too_far:" + Math.round(d));
        }
        return obj("checkin_status", str(checkIn, "checkin_status"));
    }

    /** The caller's chat with the organisers on a contest day. */
    private Object chat(Req r) {
        Contest k = found(contests.get(r.n(1)));
        String date = r.s(2), pilot = String.valueOf(pilotId(k, r.me));
        return array(messages.stream().filter(m -> m.get("_contest").getAsLong() == k.id() && date.equals(str(m, "_date"))
                && (m.has("_to_all") || pilot.equals(str(m, "from_id")) || pilot.equals(str(m, "to_id"))))
                .map(m -> {
                    JsonObject o = strip(m);
                    // Messages seeded for everyone are shown as addressed to the caller, by taking
                    // the caller's own pilot number as to_id.
                    if (m.has("_to_all")) o.addProperty("to_id", Long.parseLong(pilot));
                    return o;
                }));
    }

    private Object postMessage(Req r) {
        Contest k = found(contests.get(r.n(1)));
        JsonObject b = r.json();
        if (isEmpty(str(b, "body"))) throw fail(400, "body", "This field is required.");
        JsonObject m = obj("id", nextId++, "from_id", String.valueOf(pilotId(k, r.me)),
                "sender", isEmpty(str(b, "sender")) ? "mobile_app" : str(b, "sender"), "body", str(b, "body"),
                "date", iso(Instant.now().getEpochSecond()), "_contest", k.id(), "_date", r.s(2));
        messages.add(m);
        return strip(m);
    }

    private Object dayPhoto(Req r) {
        Contest k = found(contests.get(r.n(1)));
        LocalDate day = dayAt(r, 2);
        Map<String, List<byte[]>> parts = parts(r);
        JsonObject photo = obj("contest", k.id(), "date", day.toString(), "user", r.me,
                "description", parts.containsKey("description") ? text(parts.get("description").get(0)) : "",
                "image", saveImage(parts, "image", "media/days/"));
        dayPhotos.add(photo);
        return photo.deepCopy();
    }

    // ---- helpers ----

    /** One page (page parameter, from 1) as count, next (URL or null) and results. */
    private <T> JsonObject page(Req r, List<T> items, Function<T, JsonElement> render) {
        int page = r.q.get("page") == null ? 1 : (int) Math.min(parseId(r.q.get("page")), Integer.MAX_VALUE);
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || page > 1 && from >= items.size()) throw fail(404, "detail", "Invalid page.");
        String next = null;
        if (from + PAGE_SIZE < items.size()) {
            Map<String, String> q = new LinkedHashMap<>(r.q);
            q.put("page", String.valueOf(page + 1));
            next = r.base + r.path + "?" + q.entrySet().stream().map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                    .collect(Collectors.joining("&"));
        }
        return obj("count", items.size(), "next", next,
                "results", array(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)).stream().map(render)));
    }

    /** The parts of a multipart body by name. */
    private static Map<String, List<byte[]>> parts(Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.type);
        if (!r.type.startsWith("multipart/") || !b.find()) throw fail(400, "detail", "Multipart form data expected.");
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, List<byte[]>> parts = new LinkedHashMap<>();
        for (int at = indexOf(r.body, delimiter, 0), next; at >= 0; at = next) {
            int start = at + delimiter.length + 2;
            next = indexOf(r.body, delimiter, start);
            int data = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || data < 0 || data > next) break;
            Matcher name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"").matcher(new String(r.body, start, data - start,
                    StandardCharsets.UTF_8));
            parts.computeIfAbsent(name.find() ? name.group(1) : "", key -> new ArrayList<>())
                    .add(Arrays.copyOfRange(r.body, data + 4, Math.max(data + 4, next - 2)));
        }
        return parts;
    }

    /** Keeps the JPEG or PNG part under media/ and gives its path, which the app prefixes with the server URL. */
    private String saveImage(Map<String, List<byte[]>> parts, String name, String folder) {
        byte[] d = parts.containsKey(name) ? parts.get(name).get(0) : new byte[0];
        if (d.length < 4 || !(d[0] == (byte) 0xFF && d[1] == (byte) 0xD8 || d[0] == (byte) 0x89 && d[1] == 'P')) {
            throw fail(400, name, "Upload a valid image.");
        }
        String path = folder + (nextId++) + ".jpg";
        media.put(path, d);
        return path;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(byte[] data) {
        return new String(data, StandardCharsets.UTF_8).trim();
    }

    /** Copies the given fields that are present and not null; all of them when fields is null. */
    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String f : fields == null ? from.keySet().toArray(new String[0]) : fields) {
            if (from.has(f) && !from.get(f).isJsonNull()) to.add(f, from.get(f).deepCopy());
        }
    }

    /** A copy without the server's own "_" keys. */
    private static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        o.keySet().stream().filter(key -> key.startsWith("_")).forEach(c::remove);
        return c;
    }

    /** An object of key, value pairs; values are JSON elements, numbers, booleans, strings or null. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonArray message(String text) {
        JsonArray a = new JsonArray();
        a.add(text);
        return a;
    }

    private static ApiError fail(int status, String field, String text) {
        return new ApiError(status, obj(field, message(text)));
    }

    /** An error as api/models/Error reads it. */
    private static ApiError msg(String text) {
        return new ApiError(400, obj("msg", text));
    }

    /** The thing, or 404 when it is null. */
    private static <T> T found(T thing) {
        if (thing == null) throw notFound();
        return thing;
    }

    private static ApiError notFound() {
        return fail(404, "detail", "Not found.");
    }

    /** A string member, or null when absent or null. */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    /** Seconds since the epoch as an ISO 8601 date-time in UTC. */
    private static String iso(long seconds) {
        return OffsetDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneOffset.UTC).format(ISO);
    }

    /** The date of an ISO date-time in zone; null if it doesn't parse. */
    private static LocalDate localDate(String isoDateTime, ZoneOffset zone) {
        try {
            return OffsetDateTime.parse(isoDateTime).atZoneSameInstant(zone).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
