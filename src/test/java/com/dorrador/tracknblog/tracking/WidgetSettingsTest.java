/*
 * Covers the tracker's widget choice for running without starting a training. The three default
 * widgets are checked first. In the Widgets screen, Altitude and then Calories are turned on, and
 * Calories asks for a weight that reaches the user's server record. Calories is moved to the top,
 * the activity is recreated to check that the open screen and the order survive, and then the live
 * list is reordered. The saved ids must survive Widget.fillDB and a new tracker. Views are looked
 * up again through live after each recreation, because the old activity's views are gone.
 */
package com.dorrador.tracknblog.tracking;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import android.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.db.WidgetRepo;
import com.dorrador.tracknblog.db.models.WidgetSelector;
import com.dorrador.tracknblog.models.Sport;
import com.dorrador.tracknblog.ui.activities.TrackerActivity;
import com.dorrador.tracknblog.ui.fragments.tracker.TrackerWidgetsFragment;
import com.dorrador.tracknblog.widget.Widget;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing and ordering the widgets, the calories widget asking for the weight. */
public class WidgetSettingsTest extends TrackingTestCase {

    @Test
    public void chooseReorderAndWeightForCalories() throws Exception {
        signIn("rider@example.com");
        // The controller is kept so that recreate can be called on it later.
        ActivityController<TrackerActivity> tracker = Robolectric.buildActivity(TrackerActivity.class,
                TrackerActivity.getStartIntent(app, Sport.RUNNING)).setup();
        TrackerActivity activity = tracker.get();
        ListView live = activity.findViewById(R.id.drag_widget_list);
        await("the widgets", () -> titles(live, R.id.txt_title).equals(Arrays.asList("DURATION", "SPEED", "DISTANCE")));

        clickAction(activity, "Widgets");
        DragSortListView choose = activity.findViewById(R.id.drag_widget_list);
        // The choice list for running shows 7 widgets, and rows 3 and 6 are switched on below.
        await("the choice", () -> choose.getChildCount() == 7);
        // Altitude on
        ((SwitchCompat) choose.getChildAt(3).findViewById(R.id.checkbox)).performClick();
        // Calories on: the weight first
        ((SwitchCompat) choose.getChildAt(6).findViewById(R.id.checkbox)).performClick();
        // Turning Calories on opens the weight dialog before the widget is counted.
        AlertDialog weight = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) weight.findViewById(R.id.etWeight)).setText("70");
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving 70 updates the user on the server, and the selection grows from the 3 defaults to
        // 5.
        await("the weight saved", () -> api.users().get(0).get("weight").getAsDouble() == 70
                && WidgetRepo.getInstance().getSelectedWidgets(Sport.RUNNING).size() == 5);
        // Calories to the top
        choose.moveItem(6, 0);
        // turning the phone keeps the screen that is open
        TrackerActivity turned = tracker.recreate().get();
        assertTrue(current(turned) instanceof TrackerWidgetsFragment);
        // Row 0 of the choice screen must still be Calories after the recreation.
        await("the order kept", () -> text(live(turned), 0, R.id.txt_name).equals("Calories"));
        screenshot(turned, "tracking-widget-settings");
        turned.findViewById(R.id.btn_back).performClick();
        // Calories first, the three defaults next, and Altitude appended at the end.
        await("the widgets chosen", () -> titles(live(turned), R.id.txt_title).equals(
                Arrays.asList("CALORIES", "DURATION", "SPEED", "DISTANCE", "ALTITUDE ASL")));

        // the live widgets reordered: Altitude second
        ((DragSortListView) live(turned)).moveItem(4, 1);
        List<Integer> order = Arrays.asList(8, 1, 4, 2, 5);
        await("the order saved", () -> ids(WidgetRepo.getInstance().getSelectedWidgets(Sport.RUNNING)).equals(order));
        // kept at the next start of the app
        Widget.fillDB();
        TrackerActivity again = openTracker(Sport.RUNNING);
        await("the widgets again", () -> titles(live(again), R.id.txt_title).equals(
                Arrays.asList("CALORIES", "ALTITUDE ASL", "DURATION", "SPEED", "DISTANCE")));
    }

    private static ListView live(TrackerActivity activity) {
        return activity.findViewById(R.id.drag_widget_list);
    }

    /**
     * Only the rows the list has as children are read, one title per row in row order.
     */
    private static List<String> titles(ListView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list, i, id));
        }
        return titles;
    }

    /**
     * Each selector's widget id, in list order.
     */
    private static List<Integer> ids(List<WidgetSelector> selectors) {
        List<Integer> ids = new ArrayList<>();
        for (WidgetSelector s : selectors) {
            ids.add(s.getWidgetID());
        }
        return ids;
    }
}
