/*
 * Tests the My trainings list. It merges trainings on the server with ones stored on the phone,
 * and the sync to the server. The setup has 21 server trainings, one stored locally as deleted,
 * and an offline edit with a photo for a recorded training. It also adds an offline training that
 * was never sent. A single wait checks that the edit and photo reached the server, the deleted one
 * left it, the unsent one stays local, and the list shows the right rows. Scrolling then loads the
 * next page.
 */
package com.dorrador.tracknblog.trainings;

import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.OfflineImage;
import com.dorrador.tracknblog.db.models.OfflineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My trainings, stored and server ones merged, paging, refresh and the offline sync. */
public class MyTrainingsTest extends TrainingsTestCase {

    @Test
    public void listMergesStoredAndServerTrainingsPagesAndSyncsOfflineOnes() throws Exception {
        User me = signIn(EMAIL);
        // The last argument runs from 99 for Place 1 down to 79 for Place 21; Place 21 must be on
        // the first page and Place 1 only on the second.
        for (int i = 1; i <= 21; i++) {
            serverTraining(me, "Place " + i, Sport.RUNNING, 100 - i);
        }
        // A server training whose stored copy is deleted on the phone. The wait below expects it
        // gone from the server and absent from the list.
        long gone = serverTraining(me, "Gone", Sport.RUNNING, 3);
        OnlineTrack deleted = new OnlineTrack();
        deleted.setTrainingID(gone);
        deleted.setTrackID("track-Gone");
        TrainingRepo.getInstance().deleteTrack(deleted);
        // recorded on the phone while offline: the live tracker got the track, the story and photo stayed here
        long recorded = recordTrack(me, Sport.RUNNING, "Recorded", new double[]{50.45, 30.52, 180}, new double[]{50.46, 30.53, 190});
        // The server's track id for the recorded training is the key that links the offline copy
        // and photo to it.
        String recordedTrackId = api.trainings().stream().filter(t -> t.get("id").getAsLong() == recorded)
                .findFirst().get().get("track_id").getAsString();
        // The offline copy changes the location; after the sync the server training must carry
        // "Offline ride" and one photo.
        storeOffline(recordedTrackId, "Offline ride", 1);
        OfflineImage photo = new OfflineImage();
        photo.setTrackID(recordedTrackId);
        photo.setLocalPath(Uri.fromFile(photoFile("ride", 0xFF3366CC)).toString());
        TrainingRepo.getInstance().saveImage(photo);
        // A track id the server has never seen; it is still listed and must remain stored offline
        // after the sync.
        storeOffline("never-sent", "Unsent walk", 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabMyTrainings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.list);

        // All conditions are tested together on each attempt, so the list is checked only once the
        // sync has ended.
        await("sync and list", () -> rows(list).contains("Offline ride") && rows(list).contains("Unsent walk")
                && rows(list).contains("Place 21") && !TrainingRepo.getInstance().isOfflineExist(recordedTrackId)
                && api.trainings().stream().noneMatch(t -> t.get("id").getAsLong() == gone) && !rows(list).contains("Gone"));
        JsonObject synced = api.trainings().stream().filter(t -> t.get("id").getAsLong() == recorded).findFirst().get();
        assertEquals("Offline ride", synced.get("location").getAsString());
        assertEquals(1, synced.getAsJsonArray("photos").size());
        // The newline keeps "Place 1\n" from matching Place 10 through Place 19.
        assertFalse(rows(list).contains("Place 1\n"));
        assertTrue(TrainingRepo.getInstance().isOfflineExist("never-sent"));

        // scrolling to the end brings the next page (a frame lays the list out at its new place)
        await("page 2", () -> {
            list.setSelection(list.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows(list).contains("Place 1\n");
        });
        screenshot(main, "trainings-1-my-trainings");
    }

    /**
     * Saves a finished running training on the phone that started hoursAgo hours before now. The
     * long factor makes the product long, so the hour count is not multiplied in int.
     */
    private static void storeOffline(String trackId, String location, int hoursAgo) {
        OfflineTrack track = new OfflineTrack();
        track.setTrackID(trackId);
        track.setSport(Sport.RUNNING);
        track.setLocation(location);
        track.setFinished(true);
        track.setStartTime(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
        TrainingRepo.getInstance().saveTraining(track);
    }
}
