/*
 * Every path reads one flag, hoverShown. Taps go through the gesture detector to showHover or to
 * the click listener. showHover and hideHover each return early unless the flag is in the opposite
 * state, and the fade-out's end action checks it again before detaching. The per-child animators
 * are stored once and replayed on each show or hide.
 */
package vic.tools.random.pick.contain.custom

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import vic.tools.random.pick.app.util.animation.ImageLoader

/**
 * A card that lays its hover view over itself on a tap. The hover fades in over blurDuration and
 * the registered children play their "in" animations; hideHover plays the "out" ones and then
 * takes the hover away. A tap while the hover is up goes to the card's click listener.
 */
class BlurLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var hoverView: View? = null
    /**
     * It is flipped at the very start of showHover and hideHover, before any animation runs, so a
     * second call in the same state does nothing.
     */
    private var hoverShown = false
    private var blurDuration = 300L
    /**
     * Keeps insertion order, so children start in the order they were registered; registering the
     * same child again replaces its animator.
     */
    private val inAnimators = LinkedHashMap<View, ImageLoader>()
    private val outAnimators = LinkedHashMap<View, ImageLoader>()

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Answering true to the down event keeps the detector receiving the rest of the gesture;
        // otherwise onSingleTapUp would never fire.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (hoverShown) performClick() else showHover()
            return true
        }
    })

    fun setHoverView(view: View) {
        hoverView = view
    }

    fun addChildInAnimator(child: View, animator: ImageLoader) {
        inAnimators[child] = animator
    }

    fun addChildOutAnimator(child: View, animator: ImageLoader) {
        outAnimators[child] = animator
    }

    fun setBlurDuration(duration: Long) {
        blurDuration = duration
    }

    fun showHover() {
        val hover = hoverView ?: return
        if (hoverShown) return
        hoverShown = true
        (hover.parent as? ViewGroup)?.removeView(hover)
        // Stops a fade-out that is still running, so it does not pull alpha back down during the
        // new fade-in.
        hover.animate().cancel()
        hover.alpha = 0f
        addView(hover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        hover.animate().alpha(1f).setDuration(blurDuration).start()
        for ((child, animator) in inAnimators) animator.playOn(child)
    }

    fun hideHover() {
        val hover = hoverView ?: return
        if (!hoverShown) return
        hoverShown = false
        for ((child, animator) in outAnimators) animator.playOn(child)
        hover.animate().alpha(0f).setDuration(blurDuration).withEndAction {
            // If showHover ran during the fade, the flag is true again and the hover stays
            // attached.
            if (!hoverShown) removeView(hover)
        }.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector's result is ignored and true is returned, so the layout claims every touch
        // sequence it receives.
        gestureDetector.onTouchEvent(event)
        return true
    }
}
