/*
 * Launches MainActivity and moves through home tiles, settings, the upgrade page and banners the
 * way a user does, finding pages by fragment tag. open waits out the tiles' tap guard and then
 * waits for the page's view, so tests can read the page's widgets at once. SessionState and Koin
 * are reset around each test, and SKU details are placed in SessionState directly to reach the
 * upgrade page.
 */
package vic.tools.random.pick.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.bill.BillingClientLifecycle
import vic.tools.random.pick.contain.ui.activity.MainActivity
import java.time.Duration

/** Home, navigation, upgrade and banners, driven from MainActivity as a user would. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() = SessionState.clear()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    /**
     * Null when no fragment with that tag is in the manager.
     */
    private fun MainActivity.page(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /** Taps [id] (after the home tiles' 500 ms double-tap guard) and waits for [tag] to show. */
    private fun MainActivity.open(id: Int, tag: String) {
        Thread.sleep(550)
        TestSupport.click(findViewById(id))
        // Waits for the view, not just the fragment, because tests read widgets from it.
        TestSupport.waitFor { page(tag)?.view != null }
    }

    @Test
    fun eachHomeTileOpensItsPageAndBackPopsIt() {
        val activity = TestSupport.launchMain().get()
        // The linked map keeps the order, so the tiles open one at a time from an empty back
        // stack.
        val tiles = linkedMapOf(
            R.id.home_lay_btn_number to "FRG_RANDOM_NUMBER_TAG",
            R.id.home_lay_btn_circle_pick to "FRG_RANDOM_WHEEL_TAG",
            R.id.home_lay_btn_list_draw to "FRG_RANDOM_LIST_DRAW_TAG",
            R.id.home_lay_btn_dice_roller to "FRG_DICE_ROLLER_TAG",
            R.id.home_lay_btn_group_list to "FRG_GROUP_LIST_TAG",
            R.id.home_lay_btn_double_list_draw to "FRG_LIST_COMBINATION_TAG",
            R.id.home_lay_btn_quick_draw to "FRG_QUICK_DRAW_TAG",
            R.id.home_lay_btn_q_and_a to "FRG_Q_AND_A_TAG",
            R.id.home_lay_btn_card_draw to "FRG_CARD_DRAW_TAG",
            R.id.home_lay_btn_setting to "FRG_SETTING_TAG"
        )
        for ((id, tag) in tiles) {
            activity.open(id, tag)
            // Each page is pushed under its own tag as the back stack entry name; index 0 holds it
            // because the stack starts empty.
            assertEquals(tag, activity.supportFragmentManager.getBackStackEntryAt(0).name)
            activity.onBackPressed()
            // The pop is not immediate, so the test polls until the page is gone.
            TestSupport.waitFor { activity.page(tag) == null }
            // An empty stack again keeps index 0 right for the next tile.
            assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        }
        // The settings list row asks for the list manager (PurchaseView.openListManager).
        activity.open(R.id.home_lay_btn_setting, "FRG_SETTING_TAG")
        activity.open(R.id.setting_lat_btn_list_data_area, "FRG_LIST_DATA_TAG")
        // A refresh while the list page is open must leave it in place.
        activity.refreshListPages()
        TestSupport.idle()
        assertNotNull(activity.page("FRG_LIST_DATA_TAG"))
    }

    @Test
    fun upgradeRowWithoutProductsHintsAndWithProductsShowsPrices() {
        val activity = TestSupport.launchMain().get()
        activity.open(R.id.home_lay_btn_setting, "FRG_SETTING_TAG")
        TestSupport.click(activity.findViewById(R.id.setting_lat_btn_app_upgrade))
        // SessionState was cleared, so no SKU details exist; the row shows the network hint and
        // opens nothing.
        assertEquals(activity.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast())
        assertNull(activity.page("FRG_APP_UPGRADE_TAG"))

        // Prices come from the SkuDetails put straight into SessionState, with no store involved.
        SessionState.skuDetailsMap["remove_ads"] = sku("remove_ads", "$1.99")
        SessionState.skuDetailsMap["list_item_limit_extend"] = sku("list_item_limit_extend", "$0.99")
        activity.open(R.id.setting_lat_btn_app_upgrade, "FRG_APP_UPGRADE_TAG")
        val page = activity.page("FRG_APP_UPGRADE_TAG")!!.requireView()
        // The page shows each SKU's price string as it is.
        assertEquals("$1.99", page.findViewById<TextView>(R.id.app_upgrade_txt_remove_ads_price).text.toString())
        assertEquals("$0.99", page.findViewById<TextView>(R.id.app_upgrade_txt_item_limit_price).text.toString())
        // Buy hands the details to the billing flow; with no store the app stays unpaid.
        TestSupport.click(page.findViewById(R.id.app_upgrade_btn_remove_ads))
        assertFalse(SessionState.secondFlag)
    }

    @Test
    fun pageBannerShowsOnlyWhileAdsAreOnAndAPurchaseHidesIt() {
        val activity = TestSupport.launchMain().get()
        activity.open(R.id.home_lay_btn_setting, "FRG_SETTING_TAG")
        val banner = { activity.page("FRG_SETTING_TAG")!!.requireView().findViewById<AdView>(R.id.setting_add_adView) }
        // Advances 1.5 s of looper time so delayed banner work has run; with ads off the banner
        // stays gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(View.GONE, banner().visibility)
        activity.onBackPressed()
        TestSupport.waitFor { activity.page("FRG_SETTING_TAG") == null }

        SessionState.firstFlag = true
        // With ads on, both the settings banner and the home banner show.
        activity.open(R.id.home_lay_btn_setting, "FRG_SETTING_TAG")
        TestSupport.waitFor { banner().visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.home_adView).visibility)

        // Billing reports an owned remove_ads: the purchase status reaches MainActivity, which
        // hides the home banner and the settings page's.
        BillingClientLifecycle.getInstance(activity.application).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(0).build(),
            listOf(Purchase("""{"productId":"remove_ads","purchaseToken":"t","acknowledged":true}""", "s"))
        )
        // Lets the purchase status reach the activity before the banners are checked.
        TestSupport.idle()
        assertEquals(View.GONE, banner().visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.home_adView).visibility)
    }

    /**
     * Builds SkuDetails from JSON. The micros value is the same for both SKUs; the checks above
     * read only the price string.
     */
    private fun sku(id: String, price: String) = SkuDetails(
        """{"productId":"$id","type":"inapp","price":"$price","price_amount_micros":1990000,"price_currency_code":"USD","title":"$id","description":"$id"}"""
    )
}
