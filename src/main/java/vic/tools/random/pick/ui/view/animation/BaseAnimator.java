/*
 * Each start replaces the set, lets the subclass add its animators through getAnimatorSet, and
 * then sets the duration and optional listener before playing. A subclass should fill the set only
 * inside animate, because any set obtained before start is dropped.
 */
package vic.tools.random.pick.ui.view.animation;

import android.animation.AnimatorSet;
import android.view.View;

/**
 * Base of the view animations: a subclass adds its animators to the set in {@link #animate(View)},
 * and {@link #start(View, long, android.animation.Animator.AnimatorListener)} plays them once.
 */
public abstract class BaseAnimator {

    public enum Direction { Up, Down, Left, Right }

    private AnimatorSet animatorSet = new AnimatorSet();

    protected abstract void animate(View target);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void start(View target, long duration, android.animation.Animator.AnimatorListener listener) {
        // A fresh set per play keeps animators from an earlier play from being added twice.
        animatorSet = new AnimatorSet();
        animate(target);
        // Applied after animate, so the duration covers every child animator the subclass added
        // and overrides their own.
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
