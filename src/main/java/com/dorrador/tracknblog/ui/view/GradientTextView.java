/*
 * Draws a moving gleam by putting a LinearGradient shader on the text paint and shifting it with a
 * repeating ValueAnimator. The animator writes gradientOffset and calls invalidate; onDraw then
 * moves the shader by that offset. The animate flag is shared state: onSizeChanged drops the
 * width-bound gradient and restarts, reattaching restarts, and detaching cancels the animator.
 */
package com.dorrador.tracknblog.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView with a light gleam that runs across the text over and over while animating, the
 * "slide to start" hint of the tracker's slide button.
 */
public class GradientTextView extends AppCompatTextView {
    /**
     * Milliseconds for one pass of the gleam across the view.
     */
    private static final int GLEAM_DURATION = 1500;

    private final Matrix gradientMatrix = new Matrix();
    private LinearGradient gradient;
    private ValueAnimator animator;
    /**
     * Written by the animator and read in onDraw, in pixels.
     */
    private float gradientOffset;
    /**
     * Remembered so a size change or reattach can restart the gleam.
     */
    private boolean animate;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * false stops the gleam and leaves the plain text colour.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
        if (animate) {
            startGleam();
        } else {
            stopGleam();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is sized from the old width and is rebuilt at the next start.
        gradient = null;
        if (animate) {
            startGleam();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animate) {
            startGleam();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The shader stays set; onAttachedToWindow starts a fresh animator when animate is still
        // true.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animate && gradient != null) {
            // With width 300, the band spans -100 to 0 and the offset runs from 0 to 400, so the
            // band moves from just off the left edge to just off the right.
            gradientMatrix.setTranslate(gradientOffset, 0);
            gradient.setLocalMatrix(gradientMatrix);
        }
        super.onDraw(canvas);
    }

    /**
     * The gleam is a third of the view wide and travels from left of the view to right of it.
     * Nothing runs before the view has a width.
     */
    private void startGleam() {
        final int width = getWidth();
        if (width == 0) {
            return;
        }
        if (gradient == null) {
            int color = getCurrentTextColor();
            // Both ends are the text colour, so CLAMP leaves text outside the band in its normal
            // colour.
            gradient = new LinearGradient(-width / 3f, 0, 0, 0,
                    new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
        }
        getPaint().setShader(gradient);
        // The old animator is cancelled so only one drives the offset.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, width * 4 / 3f);
        animator.setDuration(GLEAM_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            gradientOffset = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopGleam() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Removing the shader returns the text to its plain colour.
        getPaint().setShader(null);
        invalidate();
    }
}
