/* Stand-in for HintCase assets' CircularShape: a circle around the target's centre, a little
 * wider than the target. Small working replacement. */
package com.joanfuentes.hintcaseassets.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.joanfuentes.hintcase.Shape;

public class CircularShape extends Shape {
    private static final float MARGIN_FACTOR = 1.2f;

    private float centerX;
    private float centerY;
    private float radius;

    @Override
    protected void setTargetBounds(float left, float top, float right, float bottom) {
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = Math.max(right - left, bottom - top) / 2 * MARGIN_FACTOR;
    }

    @Override
    protected void cut(Canvas canvas, Paint clearPaint, float fraction) {
        canvas.drawCircle(centerX, centerY, radius * fraction, clearPaint);
    }

    @Override
    protected boolean contains(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    protected float getBottom() {
        return centerY + radius;
    }

    @Override
    protected float getTop() {
        return centerY - radius;
    }
}
