/* Stand-in for target-tooltip's Tooltip (it.sephiroth.android.library.tooltip): only
 * remove(context, id), which takes the tooltip with that id off the activity's window. A tooltip
 * is a view in the window's decor view tagged with TAG_PREFIX plus its id. */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

public final class Tooltip {
    public static final String TAG_PREFIX = "tooltip:";

    private Tooltip() {
    }

    /**
     * Returns true when a tooltip with this id was showing and has been removed. A context that
     * is not an activity, or a window without the tooltip, gives false.
     */
    public static boolean remove(Context context, int tooltipId) {
        Activity activity = findActivity(context);
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().peekDecorView();
        if (decor == null) {
            return false;
        }
        View tooltip = decor.findViewWithTag(TAG_PREFIX + tooltipId);
        if (tooltip == null || !(tooltip.getParent() instanceof ViewGroup)) {
            return false;
        }
        ((ViewGroup) tooltip.getParent()).removeView(tooltip);
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
