/* Stand-in for SlidingMenu's SlidingMenu: a FrameLayout whose first child is the content and whose
 * later children are the menu drawn above it; showContent() hides the menu so the content shows. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public SlidingMenu(Context context) {
        super(context);
    }

    public void showContent() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }
}
