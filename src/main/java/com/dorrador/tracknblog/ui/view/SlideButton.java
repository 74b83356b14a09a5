package com.dorrador.tracknblog.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide-to-confirm button: a SeekBar whose thumb must be dragged to the end. A drag can only
 * start on the thumb, and on release the thumb slides back to the start. Reaching the end fires
 * handleSlide after onEndDragButton.
 */
public class SlideButton extends SeekBar {
    /**
     * Share of the track, in percent, the thumb must reach to count as slid to the end.
     */
    private static final int SLIDE_END_PERCENT = 95;

    private SlideButtonListener listener;
    private boolean dragging;

    public SlideButton(Context context) {
        super(context);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taps on the track are ignored, so the thumb cannot jump to the end.
                if (!isOnThumb(event.getX())) {
                    return false;
                }
                dragging = true;
                if (listener != null) {
                    listener.onStartDragButton();
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                super.onTouchEvent(event);
                dragging = false;
                boolean slid = event.getAction() == MotionEvent.ACTION_UP
                        && getProgress() * 100 >= getMax() * SLIDE_END_PERCENT;
                setProgress(0);
                if (listener != null) {
                    listener.onEndDragButton();
                    if (slid) {
                        listener.handleSlide();
                    }
                }
                return true;
            default:
                return dragging && super.onTouchEvent(event);
        }
    }

    /**
     * The thumb's bounds are relative to the padded track, so they are shifted by the left
     * padding and the thumb offset. Without a thumb drawable any touch counts.
     */
    private boolean isOnThumb(float x) {
        Drawable thumb = getThumb();
        if (thumb == null) {
            return true;
        }
        Rect bounds = thumb.getBounds();
        float left = bounds.left + getPaddingLeft() - getThumbOffset();
        return x >= left && x <= left + bounds.width();
    }

    public interface SlideButtonListener {
        /**
         * The thumb was released at the end of the track.
         */
        void handleSlide();

        void onStartDragButton();

        void onEndDragButton();
    }
}
