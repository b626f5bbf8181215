/*
 * Fades a view out from alpha 1 to 0 and, after setDirection, slides it at the same time from its
 * resting position to an offset. The divisor signs are the reverse of SlideFadeIn's, so for a
 * given direction the view moves the same way on screen in both classes. Without setDirection only
 * the fade runs.
 */
package vic.tools.random.pick.animation.slide;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class SlideFadeOut extends BaseAnimator {

    private String translationProperty;

    private float startAlpha = 1;
    private float endAlpha = 0;

    private boolean hasTranslation = false;

    // The slide offset is the view height divided by this value; its sign sets the direction.
    private int translationDistance = 1;

    @Override
    protected void animate(View target) {
        if (hasTranslation && translationProperty != null) {
            // The view ends at height / translationDistance: a 300-pixel-high view with Up and
            // distance 3 moves from 0 down to 100, with integer division.
            getAnimatorSet().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, endAlpha),
                    ObjectAnimator.ofFloat(target, translationProperty, 0, target.getHeight() / translationDistance)
            );
        } else {
            getAnimatorSet().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, endAlpha)
            );
        }
    }

    /**
     * distance must be nonzero, because animate divides by it; a larger distance gives a shorter
     * slide. Returns this so calls can be chained.
     */
    public SlideFadeOut setDirection(Direction direction, int distance) {
        hasTranslation = true;
        switch (direction) {
            case Up:
                translationProperty = "translationY";
                translationDistance = distance;
                break;
            case Down:
                translationProperty = "translationY";
                translationDistance = -distance;
                break;
            case Left:
                translationProperty = "translationX";
                translationDistance = -distance;
                break;
            case Right:
                translationProperty = "translationX";
                translationDistance = distance;
                break;

        }
        return this;
    }
}
