/*
 * Checks that the Around tab lists only trainings near the phone's position, and that sharing from
 * one of its rows links that training. Two running tracks are recorded: one beside the faked
 * position and one several degrees away. The network provider's last known location is set before
 * the main screen is built. The test then reaches the Around page through the Line tab and waits
 * for the near row. It shares the first row and checks that the link ends with the near training's
 * id.
 */
package com.dorrador.tracknblog.trainings;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dorrador.tracknblog.App;
import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.MainActivity;
import com.dorrador.tracknblog.ui.fragments.main.UserAroundFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trainings around the phone's position. */
public class AroundTest extends TrainingsTestCase {

    @Test
    public void trainingsAroundThePhoneAreListed() throws Exception {
        User me = signIn(EMAIL);
        // The returned id is kept so that the shared link can be checked against it at the end.
        long kyiv = recordTrack(me, Sport.RUNNING, "Kyiv park", new double[]{50.45, 30.52, 180}, new double[]{50.46, 30.53, 190});
        recordTrack(me, Sport.RUNNING, "Alps trail", new double[]{46.0, 7.0, 1500}, new double[]{46.01, 7.01, 1510});
        LocationManager locations = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and its fix set before MainActivity is built, so the fix is
        // already there whenever the screen asks for a position.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // 50.44, 30.51 lies 0.01 degree south and west of the near track's first point, while the
        // far track starts near 46.0, 7.0.
        here.setLatitude(50.44);
        here.setLongitude(30.51);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabLine).performClick();
        // Runs the tasks posted by the tab click so the tabs exist before the Around tab is tapped
        // by its title.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getWindow().getDecorView(), main.getString(R.string.feed_around_tab));
        // The Around page is a child of the fragment in content_frame; it is found by type, not by
        // position among the children.
        Fragment around = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof UserAroundFragment).findFirst().get();
        ListView list = around.getView().findViewById(R.id.list);
        // The trailing comma makes the match end where the row's location ends.
        await("around", () -> shown(list).contains("Kyiv park,"));
        assertFalse(rows(list).contains("Alps trail"));
        screenshot(main, "trainings-9-around");

        // shared from its row: the Around page answers, not the Feed page behind it
        list.getChildAt(0).findViewById(R.id.btn_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Share");
        main.findViewById(R.id.btn_share_other).performClick();
        // The Other button starts a chooser whose EXTRA_INTENT carries the actual send intent with
        // the text.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/tracks__" + kyiv));
    }
}
