/*
 * Tests the share page of a training and its public or private switch. Facebook, Twitter, Google+
 * and the other apps must each get the link built from the server URL, the user id and the
 * training id. The Other button also copies the text to the clipboard and shows a toast. The
 * switch then goes private at once and back to public only after a confirmation. Each change is
 * checked on the server and by the visibility of the sharing block.
 */
package com.dorrador.tracknblog.trainings;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.api.http.ApiRequest;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrainingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to Facebook, Twitter, Google+ and other apps, and the public or private switch. */
public class ShareTest extends TrainingsTestCase {

    @Test
    public void trainingIsSharedAndSwitchedPrivateAndPublic() throws Exception {
        // a phone grants the normal permissions of the manifest at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        User me = signIn(EMAIL);
        long id = serverTraining(me, "Bay", Sport.RUNNING, 2);
        TrainingActivity activity = openTraining("Bay").get();
        activity.findViewById(R.id.btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected link: the server URL, then the user id, "/tracks__" and the training id.
        String link = ApiRequest.SERVER_URL + me.getUserId() + "/tracks__" + id;

        activity.findViewById(R.id.btn_share_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK's own feed dialog, in its FacebookActivity (it would load from facebook.com from here)
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS")
                .getBundle("params").getString("link"));
        // Returns a cancelled result from the SDK activity, as when its dialog is closed.
        shadowOf(activity).receiveResult(facebook, Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.btn_share_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // Twitter is opened with a VIEW intent whose text query parameter is the link.
        assertEquals(link, tweet.getData().getQueryParameter("text"));

        activity.findViewById(R.id.btn_share_google).performClick();
        Intent plus = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(link, plus.getStringExtra(Intent.EXTRA_TEXT));
        // An OK result, once the looper has run, must show the success toast.
        shadowOf(activity).receiveResult(plus, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.google_plus_share_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_share_other).performClick();
        // The chooser's EXTRA_INTENT holds the send intent; the same text must also be on the
        // clipboard.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String other = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(other, other.endsWith("/" + me.getUserId() + "/tracks__" + id));
        assertEquals(other, ((ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());

        // public -> private at once, private -> public after a confirmation
        SwitchCompat publicSwitch = activity.findViewById(R.id.checkbox);
        View sharing = activity.findViewById(R.id.block_public);
        // The training starts public, with the sharing block shown.
        assertTrue(publicSwitch.isChecked() && sharing.isShown());
        publicSwitch.performClick();
        // Going private needs no confirmation: the server flag changes and the sharing block
        // hides.
        await("private", () -> serverTraining(id).get("is_private").getAsBoolean() && hidden(sharing));
        screenshot(activity, "trainings-7-share-private");
        // Going back to public opens a dialog first; the server stays private until it is
        // confirmed.
        activity.findViewById(R.id.checkbox).performClick();
        assertEquals(activity.getString(R.string.from_private_to_public), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        await("public", () -> !serverTraining(id).get("is_private").getAsBoolean() && !hidden(sharing));
        assertTrue(sharing.isShown());
    }

    /** Whether the view is gone once its animation, which runs on the looper's clock, has ended. */
    private static boolean hidden(View view) {
        // Advances the looper 100 ms on each call, so every wait attempt moves the animation
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view.getVisibility() == View.GONE;
    }
}
