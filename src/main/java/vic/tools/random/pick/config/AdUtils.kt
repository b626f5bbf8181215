/*
 * Every answer is read live from SessionState, so a change there reaches all callers at once.
 * isAdFree and canShowAds only forward to isPremium and isAdEnabled.
 */
package vic.tools.random.pick.config

import com.android.billingclient.api.SkuDetails

/**
 * Ad and purchase gate over SessionState: premium is the remove_ads purchase, and ads are enabled
 * once the purchase check has run.
 */
object AdUtils {
    fun isPremium(): Boolean = SessionState.secondFlag

    fun isAdFree(): Boolean = isPremium()

    fun isAdEnabled(): Boolean = SessionState.firstFlag

    fun canShowAds(): Boolean = isAdEnabled()

    fun getSkuList(): HashMap<String, SkuDetails> = SessionState.skuDetailsMap
}
