/* Stand-in for HintCase assets' FadeInContentHolderAnimator: the hint block fades in. Small
 * working replacement. */
package com.joanfuentes.hintcaseassets.contentholderanimators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.joanfuentes.hintcase.ContentHolderAnimator;

public class FadeInContentHolderAnimator extends ContentHolderAnimator {
    public FadeInContentHolderAnimator() {
        super(DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS);
    }

    public FadeInContentHolderAnimator(int durationInMilliseconds) {
        super(durationInMilliseconds);
    }

    @Override
    public Animator getAnimator(View contentView) {
        return ObjectAnimator.ofFloat(contentView, View.ALPHA, 0f, 1f).setDuration(durationInMilliseconds);
    }
}
