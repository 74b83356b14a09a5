/*
 * An end-to-end test of the settings screen, reached from My trainings. It opens a recorded
 * training, goes to settings and re-creates the activity there, then mails the IGS file through
 * two dialogs. Finally it deletes the training and checks both the server and the My trainings
 * list.
 */
package com.dorrador.tracknblog.trainings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The training's settings: the IGS file by e-mail, and deleting the training. */
public class TrainingSettingsTest extends TrainingsTestCase {

    @Test
    public void igsFileIsMailedAndTheTrainingDeleted() throws Exception {
        User me = signIn(EMAIL);
        // A second training, so the list still shows `Lake` after `Ridge` is deleted.
        serverTraining(me, "Lake", Sport.RUNNING, 5);
        long id = recordTrack(me, Sport.RUNNING, "Ridge", TrainingDetailTest.RIDE);
        // Also sets `main`, `myTrainings` and `opened`, which the delete check uses.
        ActivityController<TrainingActivity> controller = openTraining("Ridge");
        controller.get().findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // re-created on the settings screen, as on a rotation: the screen stays
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        TrainingActivity activity = controller.get();

        activity.findViewById(R.id.btn_get_igs).performClick();
        assertEquals(activity.getString(R.string.get_igs_file_dialog), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The mail request runs asynchronously, so this waits until the success dialog replaces
        // the question.
        await("mailed", () -> activity.getString(R.string.igs_success).equals(dialogMessage()));
        assertEquals(1, api.shares().size());
        assertEquals("email", api.shares().get(0).get("backend").getAsString());
        // Closes the success dialog before deleting.
        answer(DialogInterface.BUTTON_POSITIVE);

        activity.findViewById(R.id.btn_delete_training).performClick();
        assertEquals(activity.getString(R.string.delete_training_dialog), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Hands the detail screen's result back to the main screen through the intent it started.
        // The list then has to reload without `Ridge`.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        await("deleted", () -> serverTraining(id) == null && !shown(myTrainings).contains("Ridge") && shown(myTrainings).contains("Lake"));
        assertNull(serverTraining(id));
    }
}
