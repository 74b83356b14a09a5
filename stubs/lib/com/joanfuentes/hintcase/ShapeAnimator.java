/* Stand-in for HintCase's ShapeAnimator: how long the cut-out shape takes to open (show) or
 * close (hide). NO_ANIMATOR changes it at once. Small working replacement. */
package com.joanfuentes.hintcase;

public abstract class ShapeAnimator {
    public static final int DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS = 300;

    public static final ShapeAnimator NO_ANIMATOR = new ShapeAnimator(0) {
    };

    protected final long durationInMilliseconds;

    protected ShapeAnimator(long durationInMilliseconds) {
        this.durationInMilliseconds = durationInMilliseconds;
    }

    long getDuration() {
        return durationInMilliseconds;
    }
}
