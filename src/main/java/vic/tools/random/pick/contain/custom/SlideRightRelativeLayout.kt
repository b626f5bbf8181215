/*
 * Exposes xFraction, which shifts the layout sideways by that fraction of its width, such as 0.5 ×
 * 400 = 200 px. Before layout, when height is 0, it defers the shift until the next pre-draw pass.
 */
package vic.tools.random.pick.contain.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

class SlideRightRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    var xFraction: Float = 0f
        set(value) {
            field = value
            if (height == 0) {
                if (preDrawListener == null) {
                    preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // The listener removes itself, then reassigns xFraction so the setter
                            // runs again with the real size.
                            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                            xFraction = xFraction
                            return true
                        }
                    }
                    viewTreeObserver.addOnPreDrawListener(preDrawListener)
                }
                return
            }
            translationX = value * width
        }

    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
}
