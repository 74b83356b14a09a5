package com.dorrador.tracknblog.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dorrador.tracknblog.AppTestCase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for driving the account screens: typing, clicks, dialogs and the screens they open. */
abstract class AccountTestCase extends AppTestCase {

    @Before
    public void phoneWithPlayServices() throws Exception {
        installPlayServices();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The alert shown last and still open (progress dialogs aside), or null. */
    static Dialog alert() {
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String alertText() {
        Dialog alert = alert();
        return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the open alert. */
    static void answer(int which) {
        Button button = alert() instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) alert()).getButton(which)
                : ((android.app.AlertDialog) alert()).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the activity starts this one, then starts it as the system would. */
    static Activity awaitStarted(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent[] started = new Intent[1];
        await(expected.getSimpleName() + " started", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null && expected.getName().equals(started[0].getComponent().getClassName()));
        Activity next = Robolectric.buildActivity(expected, started[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** A user as the REST stand-in shows them, by email. */
    static JsonObject user(String email) {
        for (JsonObject u : api.users()) {
            if (email.equals(u.get("email").getAsString())) {
                return u;
            }
        }
        return null;
    }
}
