/*
 * Tests the comments mode of TrainingActivity against the test server. The first test lists a
 * comment posted by a second user, adds a plain comment, re-creates the screen, and replies by
 * tapping that user's row. It then checks the server's stored texts and to_user_id values. The
 * second test deletes the training on the server, re-creates the screen while a send is held back,
 * and expects the old progress dialog closed. A later send must end in the request error alert.
 * Both tests type and send through the send helper.
 */
package com.dorrador.tracknblog.trainings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments screen: list, add, reply to a user, and the screen re-created. */
public class CommentsTest extends TrainingsTestCase {

    @Test
    public void commentsAreListedAddedAndRepliedToAcrossRecreation() throws Exception {
        User me = signIn(EMAIL);
        // The returned string is passed as the second user's credential to http, so the comment
        // below is posted as that user.
        String bob = api.addUser("bob@example.com", PASSWORD, "Bob", "Stone");
        long id = serverTraining(me, "Hill", Sport.RUNNING, 2);
        http("POST", "/user/" + me.getUserId() + "/training/" + id + "/comment", bob, "{\"text\": \"Great ride!\"}");
        // The second user's numeric id is read from the server's user list by email; the reply's
        // to_user_id must equal it.
        long bobId = api.users().stream().filter(u -> u.get("email").getAsString().equals("bob@example.com"))
                .findFirst().get().get("id").getAsLong();

        // setup() takes the activity through create, start and resume with a start intent built
        // for comment mode, so the comment list is the first screen.
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(App.getContext(), fetch(me, id), me, true, TrainingActivity.MODE_COMMENT)).setup();
        await("comments", () -> shown(controller.get().getWindow().getDecorView()).contains("Great ride!"));

        send(controller.get(), "Thanks!");
        // Two comments are expected: the second user's first one and this one.
        await("comment sent", () -> api.comments().size() == 2
                && shown(controller.get().getWindow().getDecorView()).contains("Thanks!"));

        // the screen is re-created (rotation, process kept) and the reply goes to Bob
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.comments_list);
        // After recreate the list is a new view that loads again, so the test waits until it holds
        // both rows before tapping.
        await("comments again", () -> list.getChildCount() == 2);
        // Row 0 is the second user's comment; tapping it puts an "@First_Last " mention with a
        // trailing space in the message box.
        list.performItemClick(list.getChildAt(0), 0, 0);
        EditText message = controller.get().findViewById(R.id.edit_message);
        assertEquals("@Bob_Stone ", message.getText().toString());
        // The typed text is appended to the mention, so the stored reply text starts with it.
        send(controller.get(), message.getText() + "see you there");
        await("reply sent", () -> api.comments().size() == 3);
        List<JsonObject> comments = api.comments();
        // Comments are checked in server order: index 0 is the second user's, 1 the plain comment
        // with a JSON null to_user_id, and 2 the reply addressed to that user.
        assertEquals("Thanks!", comments.get(1).get("text").getAsString());
        assertTrue(comments.get(1).get("to_user_id").isJsonNull());
        assertEquals("@Bob_Stone see you there", comments.get(2).get("text").getAsString());
        assertEquals(bobId, comments.get(2).get("to_user_id").getAsLong());
        await("reply shown", () -> shown(controller.get().getWindow().getDecorView()).contains("see you there"));
        screenshot(controller.get(), "trainings-3-comments");
    }

    /**
     * Expects a send whose screen was re-created before the answer came to leave no progress
     * dialog showing. A send refused by the server must then show the request error alert on the
     * new screen.
     */
    @Test
    public void aSendRefusedAfterTheScreenWasRecreatedEndsQuietly() throws Exception {
        User me = signIn(EMAIL);
        String bob = api.addUser("bob@example.com", PASSWORD, "Bob", "Stone");
        long id = serverTraining(me, "Hill", Sport.RUNNING, 2);
        String training = "/user/" + me.getUserId() + "/training/" + id;
        http("POST", training + "/comment", bob, "{\"text\": \"Great ride!\"}");
        ActivityController<TrainingActivity> controller = Robolectric.buildActivity(TrainingActivity.class,
                TrainingActivity.getStartIntent(App.getContext(), fetch(me, id), me, true, TrainingActivity.MODE_COMMENT)).setup();
        await("comments", () -> shown(controller.get().getWindow().getDecorView()).contains("Great ride!"));
        // deleted from another phone, so the server refuses the comment
        http("DELETE", training, api.tokenOf(EMAIL), null);

        // The progress dialog is taken inside the block, so it is the one opened by the first
        // screen's send and not one from the re-created screen.
        Dialog progress;
        // the server answers only once the screen is re-created
        synchronized (api) {
            send(controller.get(), "Thanks!");
            progress = ShadowDialog.getLatestDialog();
            controller.recreate();
        }
        // The dialog belongs to the destroyed screen and must not stay showing.
        assertFalse(progress.isShowing());
        send(controller.get(), "Thanks!");
        // The training is gone on the server, so this second send from the new screen is refused
        // and must end in an alert with the request error text.
        String refused = controller.get().getString(R.string.request_error);
        await("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && refused.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
    }

    /**
     * Types the text into the current screen's message box and clicks send. The views are looked
     * up on each call because recreate replaces them.
     */
    private static void send(TrainingActivity activity, String text) {
        EditText message = activity.findViewById(R.id.edit_message);
        message.setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }
}
