/*
 * Process-wide mutable state: three flags and a map of billing-library SkuDetails keyed by string,
 * all reset together by clear().
 */
package vic.tools.random.pick.config

import com.android.billingclient.api.SkuDetails

object SessionState {
    var firstFlag = false
    var secondFlag = false
    var thirdFlag = false
    var skuDetailsMap = HashMap<String, SkuDetails>()

    fun clear() {
        firstFlag = false
        secondFlag = false
        thirdFlag = false
        skuDetailsMap.clear()
    }
}
