/*
 * Tests for the rules that the trainings code relies on. They cover how `TrainingRepo` merges
 * server trainings and photos with edits made on the phone, how `OfflineSyncExecutor` builds its
 * queue from `SyncEvent`s, and how `TrainingTrackRequest` reads a track and its optional XC route.
 * `TrainingRepo` and `OfflineSyncExecutor` are singletons, so the tests act on shared instances.
 * The queue is read through reflection on private fields.
 */
package com.dorrador.tracknblog.trainings;

import android.util.Pair;

import com.dorrador.tracknblog.api.async.TrainingTrackRequest;
import com.dorrador.tracknblog.api.synchronize.OfflineSyncExecutor;
import com.dorrador.tracknblog.api.synchronize.Status;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Stat;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.events.EventBus;
import com.dorrador.tracknblog.events.SyncEvent;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.models.XCPath;
import com.dorrador.tracknblog.utils.GsonConfig;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the trainings jobs rest on: merging stored and server data, the sync queue, reading the track. */
public class TrainingRulesTest extends TrainingsTestCase {

    /**
     * Uses the app's own Gson setup, so `track_id`, `end_time` and `photos` map onto `OnlineTrack`
     * exactly as for server data.
     */
    private static final Gson GSON = GsonConfig.buildDefaultJson();

    @Test
    public void storedTrainingsAndPhotosMergeWithPendingEdits() {
        TrainingRepo repo = TrainingRepo.getInstance();
        // Training `a` has photos 11, 12 and 13 at orders 0, 1 and 2. `b` and `c` have none. End
        // times fall a day apart.
        repo.saveTrainings(Arrays.asList(online(1, "a", "2020-01-02", "{\"id\": 11, \"order\": 0}, {\"id\": 12, \"order\": 1}, {\"id\": 13, \"order\": 2}"),
                online(2, "b", "2020-01-03", ""), online(3, "c", "2020-01-04", "")));
        // on the phone: photo 11 deleted, 13 moved to the front, one added; c deleted; d recorded
        List<TrackImage> photos = repo.getTrackImages("a");
        // Photo 11 sits at index 0 because of its order 0, and photo 13 is at index 2. The photo
        // list must be read before these edits.
        repo.createImageDelete(photos.get(0));
        repo.updateOrder(photos.get(2), 0);
        OfflineImage added = new OfflineImage();
        added.setTrackID("a");
        added.setLocalPath("file:///sdcard/added.jpg");
        added.setPos(3);
        repo.saveImage(added);
        OfflineTrack a = repo.createOffline(stored("a"));
        repo.deleteTrack(stored("c"));
        OfflineTrack d = new OfflineTrack();
        d.setTrackID("d");
        d.setSport(Sport.RUNNING);
        d.setEndTime(new Date());
        repo.saveTraining(d);

        photos = repo.getTrackImages("a");
        // Expected after the edits: 11 is gone, 13 has moved ahead of 12, and the added photo
        // comes last with `pos` 3.
        assertEquals(3, photos.size());
        assertEquals(13L, (long) ((OnlineTrackImage) photos.get(0)).getImageID());
        assertEquals(12L, (long) ((OnlineTrackImage) photos.get(1)).getImageID());
        assertTrue(photos.get(2) instanceof OfflineImage);
        // The count is 1 although `a` shows three photos, so only the photo added on the phone is
        // counted. `deleteTrainingImages` takes that count to 0.
        assertEquals(1, repo.getImagesCount("a"));
        assertFalse(repo.isTrackSynced(a));
        // hidden copies and deleted trainings are left out, the phone's own recordings come first
        assertEquals(Arrays.asList("d", "b", "a"), trackIds(repo.getAllTracks(5)));
        repo.deleteTrainingImages("a");
        assertEquals(0, repo.getImagesCount("a"));
    }

    @Test
    public void storingTheFeedKeepsTheStatsOfOwnTrainings() {
        TrainingRepo repo = TrainingRepo.getInstance();
        OfflineTrack recorded = new OfflineTrack();
        recorded.setTrackID("r");
        Stat stat = new Stat();
        stat.setDistance(5.5);
        recorded.setStats(stat);
        repo.saveTraining(recorded);
        // Saving even an empty feed must leave the stats of the phone's own training untouched.
        // Distance 5.5 is read back.
        repo.saveFeed(new ArrayList<>());
        assertEquals(5.5, repo.getOffline("r").getStats().getDistance(), 0);
    }

    @Test
    public void syncQueueHoldsEachTrackOnceAndEndsWithTheDeletes() throws Exception {
        OfflineSyncExecutor sync = OfflineSyncExecutor.getInstance();
        // while an item is in progress the worker takes nothing, so the queue can be read
        field(OfflineSyncExecutor.class, "currentStatus").set(sync, Status.IN_PROGRESS);
        for (String id : new String[]{"a", "b"}) {
            OfflineTrack t = new OfflineTrack();
            t.setTrackID(id);
            TrainingRepo.getInstance().saveTraining(t);
        }
        // Expected: this full sync queues both stored tracks and one delete pass. Each later event
        // adds a delete pass, and adds its track only when that track is not queued yet. So `a`
        // and the second `c` add only a delete.
        EventBus.getBus().post(new SyncEvent(null, true));
        EventBus.getBus().post(new SyncEvent(TrainingRepo.getInstance().getOffline("a"), false));
        // `c` exists only as a parsed server training and is never saved to the repo.
        OnlineTrack c = online(3, "c", "2020-01-04", "");
        EventBus.getBus().post(new SyncEvent(c, true));
        EventBus.getBus().post(new SyncEvent(c, true));
        assertEquals(Arrays.asList("a", "b", "delete", "delete", "c", "delete", "delete"), queue(sync));
        // Another full sync replaces the queue with `a`, `b` and one delete pass, which drops `c`.
        EventBus.getBus().post(new SyncEvent(null, true));
        assertEquals(Arrays.asList("a", "b", "delete"), queue(sync));
    }

    @Test
    public void trackIsReadFromGeoJsonWithItsRouteWhenOneIsAsked() throws Exception {
        User me = signIn(EMAIL);
        long run = recordTrack(me, Sport.RUNNING, "Park", TrainingDetailTest.RIDE);
        long flight = recordTrack(me, Sport.PARAGLIDING, "Alps", MapAndGalleryTest.FLIGHT);
        String user = String.valueOf(me.getUserId());

        // `true` also asks for the XC route. `first` holds the track points and `second` the
        // route.
        Pair<List<LatLng>, XCPath> ride = new TrainingTrackRequest(user, String.valueOf(run), true).execute();
        assertEquals(TrainingDetailTest.RIDE.length, ride.first.size());
        for (int i = 0; i < ride.first.size(); i++) {
            // The tolerance covers the packing in `recordTrack`. Offsets are rounded to 1/65536
            // degree (about 1.5e-5) on float bases, which stays well inside 1e-4.
            assertEquals(TrainingDetailTest.RIDE[i][0], ride.first.get(i).latitude, 1e-4);
            assertEquals(TrainingDetailTest.RIDE[i][1], ride.first.get(i).longitude, 1e-4);
        }
        // a run has no XC route: the server's 404 leaves it out
        assertNull(ride.second);
        // The route starts at the flight's first fix and ends at `FLIGHT[4]`'s longitude, so
        // `FLIGHT` needs at least five points.
        List<LatLng> route = new TrainingTrackRequest(user, String.valueOf(flight), true).execute().second.getConvertedPoints();
        assertEquals(MapAndGalleryTest.FLIGHT[0][0], route.get(0).latitude, 1e-4);
        assertEquals(MapAndGalleryTest.FLIGHT[4][1], route.get(route.size() - 1).longitude, 1e-4);
        // With `false` no route is fetched, even for a flight.
        assertNull(new TrainingTrackRequest(user, String.valueOf(flight), false).execute().second);
    }

    /** A training as the server lists it. */
    private static OnlineTrack online(long id, String trackId, String day, String photos) {
        // Sport is fixed at 4 and the end time at 10:00 UTC of `day`. `photos` is spliced into the
        // array as raw JSON, so an empty string gives `[]`.
        return GSON.fromJson("{\"id\": " + id + ", \"track_id\": \"" + trackId + "\", \"sport\": 4, \"end_time\": \""
                + day + "T10:00:00Z\", \"photos\": [" + photos + "]}", OnlineTrack.class);
    }

    private static List<String> trackIds(Collection<? extends Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track t : tracks) ids.add(t.getTrackID());
        return ids;
    }

    private static OnlineTrack stored(String trackId) {
        // Throws `NoSuchElementException` when no stored online training has this id.
        return TrainingRepo.getInstance().getOnlineTracks().stream().filter(t -> trackId.equals(t.getTrackID())).findFirst().get();
    }

    /** The queued items: a track's id, or "delete" for a pass over the pending deletes. */
    private static List<String> queue(OfflineSyncExecutor sync) throws Exception {
        List<String> items = new ArrayList<>();
        // This depends on the private names `queue` and `track` and on the class name
        // `TrackDeleteData`. Renaming any of them breaks the test.
        for (Object item : (Collection<?>) field(OfflineSyncExecutor.class, "queue").get(sync)) {
            items.add(item.getClass().getSimpleName().equals("TrackDeleteData") ? "delete"
                    : ((Track) field(item.getClass(), "track").get(item)).getTrackID());
        }
        return items;
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        // `getDeclaredField` finds only fields declared on `cls` itself, not inherited ones.
        // `setAccessible` allows private fields to be read and set.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
