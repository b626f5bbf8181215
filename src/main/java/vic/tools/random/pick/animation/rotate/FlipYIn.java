/*
 * Flips a view into place about its vertical axis, animating rotationY from -90 to 0 degrees
 * through six keyframes.
 */
package vic.tools.random.pick.animation.rotate;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class FlipYIn extends BaseAnimator {
    @Override
    protected void animate(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", -90f, -80f, -60f, -40f, -20f, 0f)
        );
    }
}
