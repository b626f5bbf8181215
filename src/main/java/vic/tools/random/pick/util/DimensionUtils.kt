/*
 * Converts density-independent pixels to pixels and reports display metrics: getDensity and
 * getScreenWidth read the system-wide Resources, while dpToPx uses the given context's metrics.
 */
package vic.tools.random.pick.util

import android.content.Context
import android.content.res.Resources

class DimensionUtils {
    companion object DimensionConverter {
        fun getDensity(): Float {
            return Resources.getSystem().displayMetrics.density
        }

        fun dpToPx(context: Context, dp: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75
            // gives 27.5 + 0.5 = 28.0, so 28 px.
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
        
        /**
         * Get screen width in pixels
         * @return Screen width in pixels
         */
        fun getScreenWidth(): Int {
            return Resources.getSystem().displayMetrics.widthPixels
        }
    }
}
