/* Stand-in for HintCase (com.joanfuentes.hintcase): a small working replacement. show() lays a
 * dark overlay over the given window view, cuts the target's shape out of it and shows the hint
 * block below the target (above it when the target sits in the lower half). Any tap closes the
 * hint; a tap inside the shape of a clickable target also clicks the target. */
package com.joanfuentes.hintcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class HintCase {
    private static final int OVERLAY_COLOR = Color.argb(204, 0, 0, 0);

    private final ViewGroup parent;
    private View target;
    private Shape shape;
    private boolean targetClickable;
    private ShapeAnimator showShapeAnimator = ShapeAnimator.NO_ANIMATOR;
    private ShapeAnimator hideShapeAnimator = ShapeAnimator.NO_ANIMATOR;
    private HintContentHolder contentHolder;
    private ContentHolderAnimator showContentAnimator;
    private ContentHolderAnimator hideContentAnimator;
    private OverlayView overlay;
    private View contentView;

    /**
     * @param view the window's decor view (any ViewGroup that covers the screen)
     */
    public HintCase(View view) {
        parent = (ViewGroup) view;
    }

    public HintCase setTarget(View target, Shape shape, boolean isTargetClickable) {
        this.target = target;
        this.shape = shape;
        this.targetClickable = isTargetClickable;
        return this;
    }

    public HintCase setShapeAnimators(ShapeAnimator showShapeAnimator, ShapeAnimator hideShapeAnimator) {
        this.showShapeAnimator = showShapeAnimator;
        this.hideShapeAnimator = hideShapeAnimator;
        return this;
    }

    public HintCase setHintBlock(HintContentHolder contentHolder, ContentHolderAnimator showAnimator,
                                 ContentHolderAnimator hideAnimator) {
        this.contentHolder = contentHolder;
        this.showContentAnimator = showAnimator;
        this.hideContentAnimator = hideAnimator;
        return this;
    }

    /**
     * Waits for the target's first layout when it has no size yet.
     */
    public void show() {
        if (target.getWidth() > 0 || target.getHeight() > 0) {
            attach();
            return;
        }
        target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (target.getWidth() > 0 || target.getHeight() > 0) {
                    target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    attach();
                }
            }
        });
    }

    public void hide() {
        if (overlay == null) {
            return;
        }
        final OverlayView closing = overlay;
        overlay = null;
        if (contentView != null && hideContentAnimator != null) {
            hideContentAnimator.getAnimator(contentView).start();
        }
        // Only the shape animator's duration is used here. The cut opens or closes as a plain
        // 0-to-1 fraction handed to the shape, whereas the library's shape animators build their
        // own animation.
        animateShape(closing, 1f, 0f, hideShapeAnimator.getDuration(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(closing);
            }
        });
    }

    private void attach() {
        Context context = parent.getContext();
        int[] parentLocation = new int[2];
        int[] targetLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        target.getLocationInWindow(targetLocation);
        float left = targetLocation[0] - parentLocation[0];
        float top = targetLocation[1] - parentLocation[1];
        shape.setTargetBounds(left, top, left + target.getWidth(), top + target.getHeight());

        overlay = new OverlayView(context);
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (contentHolder != null) {
            contentView = contentHolder.getView(context, this, overlay);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int parentHeight = parent.getHeight();
            if (shape.getBottom() < parentHeight / 2f) {
                params.gravity = Gravity.TOP;
                params.topMargin = (int) shape.getBottom();
            } else {
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = (int) (parentHeight - shape.getTop());
            }
            overlay.addView(contentView, params);
            if (showContentAnimator != null) {
                showContentAnimator.getAnimator(contentView).start();
            }
        }
        animateShape(overlay, 0f, 1f, showShapeAnimator.getDuration(), null);
    }

    private void animateShape(final OverlayView view, float from, float to, long duration,
                              AnimatorListenerAdapter endListener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            view.fraction = (Float) animation.getAnimatedValue();
            view.invalidate();
        });
        if (endListener != null) {
            animator.addListener(endListener);
        }
        animator.start();
    }

    private class OverlayView extends FrameLayout {
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float fraction;

        OverlayView(Context context) {
            super(context);
            setWillNotDraw(false);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(OVERLAY_COLOR);
            shape.cut(canvas, clearPaint, fraction);
            canvas.restoreToCount(layer);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean onTarget = shape.contains(event.getX(), event.getY());
                hide();
                if (targetClickable && onTarget) {
                    target.performClick();
                }
            }
            return true;
        }
    }
}
