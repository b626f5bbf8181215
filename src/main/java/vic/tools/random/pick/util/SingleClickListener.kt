/*
 * Calls onSingleClick only when at least interval ms have passed since the last accepted click.
 * Rejected clicks do not restart the timer.
 */
package vic.tools.random.pick.util

import android.view.View

abstract class SingleClickListener(private val interval: Int = 500) : View.OnClickListener {
    private var lastClickTime = 0L
    
    override fun onClick(v: View?) {
        if (!isRapidClick() && v != null) {
            onSingleClick(v)
        }
    }
    
    private fun isRapidClick(): Boolean {
        if (System.currentTimeMillis() - lastClickTime < interval) {
            return true
        }
        // With the default 500, clicks at 0, 300 and 600 ms pass the first and third.
        lastClickTime = System.currentTimeMillis()
        return false
    }
    
    protected abstract fun onSingleClick(v: View)
}
