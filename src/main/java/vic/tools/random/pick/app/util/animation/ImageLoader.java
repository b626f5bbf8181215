/*
 * Holds one BaseAnimator and an optional duration and listener, set through chained calls, and
 * hands all three to BaseAnimator.start on every playOn. Because start builds a fresh set each
 * time, one ImageLoader can be played again and again, which BlurLayout relies on for every show
 * and hide.
 */
package vic.tools.random.pick.app.util.animation;

import android.animation.Animator;
import android.view.View;

import vic.tools.random.pick.ui.view.animation.BaseAnimator;

/** Puts an animation, its duration and its listener together and plays it on a view. */
public class ImageLoader {

    private final BaseAnimator animator;
    /**
     * Used when duration is never called: one second.
     */
    private long duration = 1000L;
    /**
     * Stays null unless withListener is called, and start then adds no listener.
     */
    private Animator.AnimatorListener listener;

    private ImageLoader(BaseAnimator animator) {
        this.animator = animator;
    }

    public static ImageLoader with(BaseAnimator animator) {
        return new ImageLoader(animator);
    }

    public ImageLoader duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ImageLoader withListener(Animator.AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View target) {
        animator.start(target, duration, listener);
    }
}
