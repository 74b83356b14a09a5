/*
 * Enables a SwipeRefreshLayout only while the attached list is idle and its first visible row sits
 * at the top, so a refresh pull cannot start partway down the list.
 */
package com.dorrador.tracknblog.ui.helper;

import android.view.View;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ListListener implements AbsListView.OnScrollListener {

    SwipeRefreshLayout mSwipe;
    public ListListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.mSwipe = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // 0 is the idle scroll state; while scrolling or flinging, refresh is turned off.
        if (scrollState == 0) {
            View firstChild = absListView.getChildAt(0);
            // Top of the first visible child minus the list's top padding: a top of 16 with
            // padding 16 gives 0, which enables refresh. A list with no children counts as being
            // at the top.
            int topRowVerticalPosition =
                    firstChild == null ?
                            0 : firstChild.getTop() - absListView.getPaddingTop();
            if (topRowVerticalPosition == 0) {
                mSwipe.setEnabled(true);
            } else {
                mSwipe.setEnabled(false);
            }
        } else {
            mSwipe.setEnabled(false);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
