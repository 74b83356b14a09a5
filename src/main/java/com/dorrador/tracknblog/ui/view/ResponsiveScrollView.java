package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener which way the user scrolls and when scrolling stops.
 */
public class ResponsiveScrollView extends ScrollView {
    /**
     * Scrolling counts as ended when no scroll change came for this long.
     */
    private static final int SCROLL_END_DELAY = 100;

    private ScrollListener mScrollListener;

    private final Runnable mScrollEndedTask = new Runnable() {
        @Override
        public void run() {
            if (mScrollListener != null) {
                mScrollListener.onScrollEnded();
            }
        }
    };

    public ResponsiveScrollView(Context context) {
        super(context);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setmScrollListener(ScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener == null) {
            return;
        }
        if (t > oldt) {
            mScrollListener.onScrollToEnd();
        } else if (t < oldt) {
            mScrollListener.onScrollToBegin();
        }
        removeCallbacks(mScrollEndedTask);
        postDelayed(mScrollEndedTask, SCROLL_END_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollEndedTask);
        super.onDetachedFromWindow();
    }

    public interface ScrollListener {
        /**
         * The content moves towards its end (the user scrolls down).
         */
        void onScrollToEnd();

        /**
         * No scrolling happened for a moment.
         */
        void onScrollEnded();

        /**
         * The content moves towards its beginning (the user scrolls up).
         */
        void onScrollToBegin();
    }
}
