/* Stand-in for HintCase's ContentHolderAnimator: the animation of the hint's text block when it
 * appears or goes away. Small working replacement. */
package com.joanfuentes.hintcase;

import android.animation.Animator;
import android.view.View;

public abstract class ContentHolderAnimator {
    public static final int DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS = 300;

    protected final long durationInMilliseconds;

    protected ContentHolderAnimator(long durationInMilliseconds) {
        this.durationInMilliseconds = durationInMilliseconds;
    }

    public abstract Animator getAnimator(View contentView);
}
