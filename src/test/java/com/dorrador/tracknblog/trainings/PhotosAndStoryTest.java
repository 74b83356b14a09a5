/*
 * Tests that story and photo edits made on the phone reach the server after the sync. A private
 * training with three uploaded photos gets a story typed in and a fourth photo picked from the
 * gallery. The new photo is then dragged to the first place and deleted. After each step the test
 * waits until the sync has ended, judged by no offline track ids remaining. It then compares the
 * server's photo ids, in order, with the expected list.
 */
package com.dorrador.tracknblog.trainings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story and the photos (add, delete, reorder) edited on the phone reach the server through the sync. */
public class PhotosAndStoryTest extends TrainingsTestCase {

    @Test
    public void storyAndPhotoEditsReachTheServer() throws Exception {
        User me = signIn(EMAIL);
        long id = serverTraining(me, "Coast", Sport.RUNNING, 2);
        // The training is made private first; after the sync it must still be private.
        http("PATCH", "/user/" + me.getUserId() + "/training/" + id, api.tokenOf(EMAIL), "{\"is_private\": true}");
        // a, b and d are uploaded in that order. c is kept for the photo added from the gallery,
        // which the server puts fourth.
        long a = uploadPhoto(me, id, 0, 0xFF3366CC);
        long b = uploadPhoto(me, id, 1, 0xFFCC6633);
        long d = uploadPhoto(me, id, 2, 0xFF33CC66);
        TrainingActivity activity = openTraining("Coast").get();
        View screen = activity.getWindow().getDecorView();

        activity.findViewById(R.id.btn_desc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Windy but fun");
        tap(screen, "Accept");
        await("story shown", () -> shown(screen).contains("Windy but fun"));

        activity.findViewById(R.id.btn_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.grid_images);
        // add one from the gallery
        tap(screen, "Add");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the chooser's list is the gallery entry.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers the picked file as the result of the activity started for result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photoFile("gallery", 0xFFEEDD00))));
        await("uploaded", () -> grid.getChildCount() == 4 && photoIds(id).size() == 4 && synced());
        assertEquals("Windy but fun", serverTraining(id).get("description").getAsString());
        assertTrue(serverTraining(id).get("is_private").getAsBoolean());
        // Index 3 is the photo just added from the gallery.
        long c = photoIds(id).get(3);

        // drag the one just uploaded (c) onto the first's place: it is moved there, not uploaded
        // again, and the others follow it
        drag(grid, grid.getChildAt(3), grid.getChildAt(0));
        // Moving the last photo to the front gives c, a, b, d, and still four photos in total.
        await("reordered", () -> synced() && photoIds(id).equals(listOf(c, a, b, d)));

        // and deleted: the uploaded one goes
        grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // Confirms the delete dialog.
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        // Child 0 is c after the reorder, so deleting it leaves a, b, d.
        await("deleted", () -> grid.getChildCount() == 3 && synced() && photoIds(id).equals(listOf(a, b, d)));
        screenshot(activity, "trainings-5-photos");
    }

    /** The sync has ended: no training shows the offline badge of My trainings. */
    private static boolean synced() {
        return TrainingRepo.getInstance().getOfflineTrackIDs().isEmpty();
    }

    /** The training's photos on the server, in their order. */
    private static List<Long> photoIds(long trainingId) {
        List<Long> ids = new ArrayList<>();
        // Ids are taken in the order of the server's photos array.
        for (JsonElement p : serverTraining(trainingId).getAsJsonArray("photos")) {
            ids.add(p.getAsJsonObject().get("id").getAsLong());
        }
        return ids;
    }

    private static List<Long> listOf(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long i : ids) list.add(i);
        return list;
    }

    /**
     * Simulates a drag from one grid cell's centre to another's. A touch down at the source is
     * followed by the grid's long-click listener, called directly with the child index as
     * position. A move and an up 100 and 200 ms later follow at the target. Idling the looper
     * afterwards runs any work the drop posted.
     */
    private static void drag(GridView grid, View from, View to) {
        long now = SystemClock.uptimeMillis();
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
        grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, from, grid.indexOfChild(from), 0);
        grid.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        grid.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
