/*
 * Fades a view in from alpha 0 to 1 and, after setDirection, slides it at the same time from an
 * offset back to its resting position. setDirection picks the translation property and a signed
 * divisor, and animate divides the view height by that divisor to get the start offset. Without
 * setDirection only the fade runs.
 */
package vic.tools.random.pick.animation.slide;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class SlideFadeIn extends BaseAnimator {

    /**
     * Name of the animated View property, translationX or translationY; it stays null until
     * setDirection runs.
     */
    private String translationProperty;

    private float startAlpha = 0;
    private float endAlpha = 1;

    private boolean hasTranslation = false;

    // The slide offset is the view height divided by this value; its sign sets the direction.
    private int translationDistance = 1;

    @Override
    public void animate(View target) {
        if (hasTranslation && translationProperty != null) {
            // The offset uses integer division: a 300-pixel-high view with Up and distance 2
            // starts at 300 / -2 = -150 and slides down to 0.
            getAnimatorSet().playTogether(
                    ObjectAnimator.ofFloat(target, "alpha", startAlpha, endAlpha),
                    ObjectAnimator.ofFloat(target, translationProperty, target.getHeight() / translationDistance, 0)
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
    public SlideFadeIn setDirection(Direction direction, int distance) {
        hasTranslation = true;
        switch (direction) {
            case Up:
                translationProperty = "translationY";
                translationDistance = -distance;
                break;
            case Down:
                translationProperty = "translationY";
                translationDistance = distance;
                break;
            case Left:
                translationProperty = "translationX";
                translationDistance = distance;
                break;
            case Right:
                translationProperty = "translationX";
                translationDistance = -distance;
                break;
        }
        return this;
    }

}
