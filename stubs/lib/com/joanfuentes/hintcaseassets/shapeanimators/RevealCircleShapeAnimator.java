/* Stand-in for HintCase assets' RevealCircleShapeAnimator: the shape opens from its centre over
 * the default duration. Small working replacement. */
package com.joanfuentes.hintcaseassets.shapeanimators;

import com.joanfuentes.hintcase.ShapeAnimator;

public class RevealCircleShapeAnimator extends ShapeAnimator {
    public RevealCircleShapeAnimator() {
        super(DEFAULT_ANIMATION_DURATION_IN_MILLISECONDS);
    }
}
