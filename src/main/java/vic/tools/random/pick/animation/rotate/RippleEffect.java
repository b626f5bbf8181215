/*
 * Fills the AnimatorSet that BaseAnimator.start makes for each play: scale runs 1, 0.9, 1.05, 1 on
 * both axes while alpha runs 1, 0.6, 1. All three use the one duration passed to start.
 */
package vic.tools.random.pick.animation.rotate;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class RippleEffect extends BaseAnimator {
    @Override
    protected void animate(View target) {
        // A tap answer: the view shrinks a little and dims, then springs back to its own size.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 0.9f, 1.05f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.9f, 1.05f, 1f),
                ObjectAnimator.ofFloat(target, "alpha", 1f, 0.6f, 1f)
        );
    }
}
