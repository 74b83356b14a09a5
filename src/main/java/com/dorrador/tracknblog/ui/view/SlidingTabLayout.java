/*
 * Builds one TextView per pager page inside TabStrip, a LinearLayout held in this horizontal
 * scroller. setViewPager registers an InternalViewPagerListener. On each pager callback it updates
 * the strip's selected position and offset, which TabStrip.onDraw reads to place the line, and it
 * scrolls the row; it then forwards the callback to the outer listener. setDistributeEvenly only
 * affects tabs built afterwards, so it must be called before setViewPager.
 */
package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page, and a line under the tabs follows the pager while it scrolls. The page
 * change listener set here gets the pager's callbacks.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Sizes in dp and sp, turned into pixels when the tabs and the line are built or drawn.
     */
    private static final int TAB_PADDING_DIPS = 12;
    private static final int TAB_TEXT_SIZE_SP = 14;
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private InternalViewPagerListener mInternalListener;
    /**
     * Read only while tabs are built in populateTabStrip.
     */
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the full width, so evenly distributed tabs fill the row.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With true every tab gets the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * The pager must already have its adapter: the tabs are built from it here.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared and the old pager's listener removed, so a replaced pager no longer
        // moves this row. A null pager leaves the row empty.
        mTabStrip.removeAllViews();
        if (mViewPager != null && mInternalListener != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
            mInternalListener = null;
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            mInternalListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(mInternalListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share: three tabs in 900 px get
                // 300 px each.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            tabView.setText(adapter.getPageTitle(i));
            // A final copy, so each tab's click opens its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Marks the current page and places the line before any scroll happens.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = dipsToPixels(TAB_PADDING_DIPS);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private int dipsToPixels(int dips) {
        // Truncates: 3 dp at density 2.75 gives 8.25, so 8 px.
        return (int) (dips * getResources().getDisplayMetrics().density);
    }

    private void scrollToTab(int tabIndex, float positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Scrolls so the tab's left edge, moved on by the offset's share of its width, sits at
            // the row's start. A tab at left 200 with width 120 and offset 0.5 gives 260.
            int targetScrollX = selectedChild.getLeft()
                    + (int) (positionOffset * selectedChild.getWidth());
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state reported by the pager, checked in onPageSelected.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called for each frame while the pager is dragged or settles, so the line and the row
            // track it continuously.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap moves the pager without a drag, so the indicator is put in place here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Holds the tab views and draws the selection line under them.
     */
    private class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        /**
         * Page left of the current scroll position, and the fraction from 0 to 1 of the way
         * towards the next page.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, the LinearLayout's onDraw is skipped and no line is drawn.
            setWillNotDraw(false);
            TypedValue outValue = new TypedValue();
            // The line takes the theme's accent colour when there is one.
            if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, outValue, true)) {
                mIndicatorPaint.setColor(outValue.data);
            } else {
                // Fixed fallback colour when the theme does not resolve the attribute.
                mIndicatorPaint.setColor(0xFF33B5E5);
            }
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                // The selected state lets tab styling mark the current page.
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (getChildCount() == 0) {
                return;
            }
            View selectedTab = getChildAt(mSelectedPosition);
            // No line is drawn when the position has no tab.
            if (selectedTab == null) {
                return;
            }
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            // Between two pages the line slides from one tab towards the next.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                // With offset 0.25, the current tab's left at 0 and the next tab's left at 200,
                // the line starts at 50.
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            int height = getHeight();
            // The bar fills the strip's bottom INDICATOR_HEIGHT_DIPS, converted to pixels.
            canvas.drawRect(left, height - dipsToPixels(INDICATOR_HEIGHT_DIPS), right, height,
                    mIndicatorPaint);
        }
    }
}
