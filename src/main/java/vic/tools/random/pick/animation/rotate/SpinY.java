/*
 * Spins a view one full turn about its vertical axis, animating rotationY from 0 to 360 degrees
 * through twelve keyframes.
 */
package vic.tools.random.pick.animation.rotate;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class SpinY extends BaseAnimator {
    @Override
    protected void animate(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "rotationY", 0f, 30f, 60f, 120f, 150f, 180f, 210f, 240f, 270f, 300f, 330f, 360f)
        );
    }
}
