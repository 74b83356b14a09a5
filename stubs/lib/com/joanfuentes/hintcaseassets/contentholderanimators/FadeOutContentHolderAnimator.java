/* Stand-in for HintCase assets' FadeOutContentHolderAnimator: the hint block fades out. Small
 * working replacement. */
package com.joanfuentes.hintcaseassets.contentholderanimators;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.joanfuentes.hintcase.ContentHolderAnimator;

public class FadeOutContentHolderAnimator extends ContentHolderAnimator {
    public FadeOutContentHolderAnimator() {
        super(DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS);
    }

    public FadeOutContentHolderAnimator(int durationInMilliseconds) {
        super(durationInMilliseconds);
    }

    @Override
    public Animator getAnimator(View contentView) {
        return ObjectAnimator.ofFloat(contentView, View.ALPHA, 1f, 0f).setDuration(durationInMilliseconds);
    }
}
