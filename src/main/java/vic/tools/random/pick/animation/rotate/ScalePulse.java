/*
 * Pulses a view by running scaleX and scaleY together from 1 up to 1.1 and back to 1, so it
 * briefly grows ten percent.
 */
package vic.tools.random.pick.animation.rotate;

import android.animation.ObjectAnimator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

public class ScalePulse extends BaseAnimator {
    @Override
    protected void animate(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.1f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.1f, 1f)
        );
    }
}
