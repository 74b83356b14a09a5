/*
 * LinearLayout that passes each new width and height to an optional listener after the framework's
 * own size handling has run. It lets code react once the layout has a measured size.
 */
package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its new size after each layout size change.
 */
public class CustomLinearLayout extends LinearLayout {

    private SizeListener sizeListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the latest listener gets calls; null stops them.
     */
    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Super runs first, so the view is in its new size before the listener hears of it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h);
        }
    }

    public interface SizeListener {
        void onSizeChanged(int w, int h);
    }
}
