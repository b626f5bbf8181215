/*
 * Drives MainActivity and the billing singleton to check the daily ad counter, the ad gate dialog,
 * and how purchase updates set SessionState and the list item threshold. SessionState is cleared
 * before and after each test. The billing instance and Koin are reset afterwards because both live
 * on in the JVM. Private fields are read by reflection to tell whether an interstitial ad was used
 * during a call.
 */
package vic.tools.random.pick.home

import android.widget.Button
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.bill.BillingClientLifecycle
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.ui.ads.ThemedAdActivity

/** The rules under ads and purchases (daily play counter, ad gate, purchases, list cap) and the wheel result. */
@RunWith(RobolectricTestRunner::class)
class AdsAndPurchasesTest {

    @Before
    fun setUp() = SessionState.clear()

    @After
    fun tearDown() {
        SessionState.clear()
        // The billing singleton outlives the test and would hand its purchase status to later ones.
        BillingClientLifecycle::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        stopKoin()
    }

    /**
     * A different object in interstitialAd after a call is taken as the sign that an ad was shown
     * during it.
     */
    private fun MainActivity.loadedAd(): Any? =
        ThemedAdActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(this)

    @Test
    fun dailyPlayCounterShowsAnAdAtTheFiveThresholdsStopsAt200AndRestartsOnANewDate() {
        val activity = TestSupport.launchMain().get()
        // With ads enabled, a first interstitial is loaded so the counter has one to show.
        SessionState.firstFlag = true
        activity.loadInterstitialAd()
        val shownAt = ArrayList<Int>()
        // 230 plays run past the 200 cap to prove no ad is shown after it and the counter stops
        // there.
        for (play in 1..230) {
            val before = activity.loadedAd()
            activity.countDailyPlay()
            if (activity.loadedAd() !== before) shownAt.add(play)
        }
        // The gaps between ads grow: 20, 30, 40, 50, 60 plays.
        assertEquals(listOf(20, 50, 90, 140, 200), shownAt)
        assertEquals(200, activity.preferences.sADShowCount)

        // A stored date before today makes the next play the first of a new day, so the count
        // restarts at 1.
        activity.preferences.sADDateLimit = "2000-01-01"
        activity.countDailyPlay()
        assertEquals(1, activity.preferences.sADShowCount)
    }

    @Test
    fun adGateLeaveDoesNothingConfirmRunsTheActionOnlyWhenAnAdWasShown() {
        val activity = TestSupport.launchMain().get()
        TestSupport.click(activity.findViewById(R.id.home_lay_btn_setting))
        // The gate names the settings page by tag and a view inside it, so that page's view must
        // exist first.
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        val style = { activity.supportFragmentManager.findFragmentByTag("FRG_STYLE_SETTING_TAG") }
        // Requests the style page through the gate, then idles so the ad dialog shows.
        val gate = { activity.requestGatedAction("FRG_SETTING_TAG", R.id.setting_lat_btn_style_setting_area); TestSupport.idle() }

        SessionState.firstFlag = true
        gate()
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.dialog_ad_btn_leave))
        assertFalse(TestSupport.latestDialog()!!.isShowing)
        assertNull(style())

        // Confirm with no ad loaded yet: the toast, and no page.
        gate()
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.dialog_ad_btn_confirm))
        assertEquals(activity.getString(R.string.ad_load_not_yet), ShadowToast.getTextOfLatestToast())
        assertNull(style())

        // The failed try loaded one: Confirm now shows it and opens the page.
        gate()
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.dialog_ad_btn_confirm))
        // The style page opens through posted work, so the test polls for it.
        TestSupport.waitFor { style() != null }
    }

    @Test
    fun adGateIsSkippedForPremiumAndWhenAdsAreOff() {
        val activity = TestSupport.launchMain().get()
        // True sets both flags (ads on but premium); false sets neither (ads off). In both cases
        // the backup name dialog opens directly, with no ad dialog.
        for (premium in listOf(true, false)) {
            SessionState.firstFlag = premium
            SessionState.secondFlag = premium
            val dialogBefore = TestSupport.latestDialog()
            activity.requestGatedAction("FRG_BACKUP_SETTING_TAG", R.id.backup_lay_btn_backup_data)
            TestSupport.idle()
            val dialog = TestSupport.latestDialog()!!
            // The dialog must be new, not one left from the previous pass.
            assertTrue(dialog !== dialogBefore && dialog.isShowing)
            assertNotNull(dialog.findViewById(R.id.backup_name_edit_name))
            dialog.dismiss()
        }
    }

    @Test
    fun purchasesSetPremiumAndTheListCapPerSkuOnlyWhenAcknowledged() {
        val activity = TestSupport.launchMain().get()
        val billing = BillingClientLifecycle.getInstance(activity.application)
        // Response code 0 is the billing OK code; each Purchase is built from its JSON with a
        // dummy signature.
        fun process(vararg json: String) = billing.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(0).build(), json.map { Purchase(it, "s") })

        assertEquals(100, LocaleProvider.getThreshold()) // not checked yet
        // An empty purchase list still counts as a finished check: ads turn on and the cap drops
        // to 50.
        process()
        assertTrue(SessionState.firstFlag)
        assertEquals(50, LocaleProvider.getThreshold()) // checked, not bought

        // Not acknowledged: acknowledging needs the store, which is absent, so nothing is granted.
        process("""{"productId":"remove_ads","purchaseToken":"a","acknowledged":false}""",
            """{"productId":"list_item_limit_extend","purchaseToken":"b","acknowledged":false}""")
        assertFalse(SessionState.secondFlag)
        assertEquals(50, LocaleProvider.getThreshold())

        // The acknowledged extend purchase lifts the cap back to 100 but does not grant premium.
        process("""{"productId":"list_item_limit_extend","purchaseToken":"b","acknowledged":true}""")
        assertEquals(100, LocaleProvider.getThreshold())
        assertFalse(SessionState.secondFlag)

        process("""{"productId":"remove_ads","purchaseToken":"a","acknowledged":true}""")
        // Only an acknowledged remove_ads sets premium.
        assertTrue(SessionState.secondFlag)
    }
}
