package com.dorrador.tracknblog.tracking;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.TrainingRepo;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.proto.TrackInfoSender;
import com.dorrador.tracknblog.service.ParaglidingService;
import com.dorrador.tracknblog.service.WidgetCalculatorService;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: privacy and the public link, in the dialog the start of a training shows. */
public class PrivacyWhileTrackingTest extends TrackingTestCase {

    @Test
    public void privateTrainingAndLinkCopiedAndShared() throws Exception {
        User user = signIn("rider@example.com");
        TrackerActivity activity = openTracker(Sport.RUNNING);
        TextView title = activity.findViewById(R.id.action_bar_title);
        assertTrue(title.getText().toString().endsWith(activity.getString(R.string.font_public)));
        tracker = host(ParaglidingService.class);
        calculator = host(WidgetCalculatorService.class);
        slide(activity);
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .getWindow().getDecorView();
        ListView widgets = dialog.findViewById(R.id.list);
        ((SwitchCompat) widgets.getChildAt(0).findViewById(R.id.checkbox)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(title.getText().toString().endsWith(activity.getString(R.string.font_private)));

        dialog.findViewById(R.id.btnCopy).performClick();
        String link = "127.0.0.1/" + user.getUserId();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.coppied), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_link_text, link), share.getStringExtra(Intent.EXTRA_TEXT));
        screenshot(activity, "tracking-privacy");

        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        fix(46.0, 7.0, 500, System.currentTimeMillis() / 1000);
        await("the training", () -> TrackInfoSender.getTrackId() != null && !calculator.getAllWidgets().isEmpty());
        assertTrue(TrainingRepo.getInstance().getOffline(TrackInfoSender.getTrackId()).getPrivateMode());
    }
}
