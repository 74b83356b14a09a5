package com.dorrador.tracknblog.tracking;

import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.TrackImage;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a photo taken while tracking is kept with the training and reaches the server. */
public class PhotoWhileTrackingTest extends TrackingTestCase {

    @Test
    public void photoStoredWithTrainingAndUploaded() throws Exception {
        signIn("rider@example.com");
        installCamera();
        TrackerActivity activity = startTraining(Sport.RUNNING);
        String trackId = TrackInfoSender.getTrackId();
        await("the training on the server", () -> !api.trainings().isEmpty());

        activity.findViewById(R.id.btn_take_photo).performClick();
        shoot(activity, new File(activity.getExternalCacheDir(), "temp/tmp_image.jpg"));

        List<TrackImage> images = TrainingRepo.getInstance().getTrackImages(trackId);
        assertEquals(1, images.size());
        assertTrue(new File(android.net.Uri.parse(images.get(0).getLocalUri()).getPath()).exists());
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_photo_count)).getText().toString());
        // the camera opens again for the next shot
        assertTrue(shadowOf(activity).peekNextStartedActivityForResult() != null);
        await("the photo on the server", () -> api.photos().size() == 1);
        assertEquals(46.0, api.photos().get(0).get("lat").getAsDouble(), 1e-4);
    }
}
