/* Stand-in for HintCase's Shape: the highlighted area around the hint's target, cut out of the
 * dark overlay. Small working replacement written for the app's calls. */
package com.joanfuentes.hintcase;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Shape {

    /**
     * Places the shape around the target, whose bounds are given in overlay coordinates.
     */
    protected abstract void setTargetBounds(float left, float top, float right, float bottom);

    /**
     * Cuts the shape out of the overlay. fraction runs from 0 (nothing cut) to 1 (the full
     * shape) while a shape animator plays.
     */
    protected abstract void cut(Canvas canvas, Paint clearPaint, float fraction);

    protected abstract boolean contains(float x, float y);

    /**
     * Lowest point of the shape, in overlay coordinates; the hint text goes below or above it.
     */
    protected abstract float getBottom();

    protected abstract float getTop();
}
