package vic.tools.random.pick.shell

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.bill.BillingClientLifecycle
import vic.tools.random.pick.contain.custom.CircleView
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.ui.ads.ThemedAdActivity
import java.time.Duration

/** The rules under ads and purchases (daily play counter, ad gate, purchases, list cap) and the wheel result. */
@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {

    @Before
    fun setUp() = SessionState.clear()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    private fun MainActivity.loadedAd(): Any? =
        ThemedAdActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(this)

    @Test
    fun dailyPlayCounterShowsAnAdAtTheFiveThresholdsStopsAt200AndRestartsOnANewDate() {
        val activity = TestSupport.launchMain().get()
        SessionState.firstFlag = true
        activity.loadInterstitialAd()
        val shownAt = ArrayList<Int>()
        for (play in 1..230) {
            val before = activity.loadedAd()
            activity.showProgress()
            if (activity.loadedAd() !== before) shownAt.add(play)
        }
        assertEquals(listOf(20, 50, 90, 140, 200), shownAt)
        assertEquals(200, activity.preferences.sADShowCount)

        activity.preferences.sADDateLimit = "2000-01-01"
        activity.showProgress()
        assertEquals(1, activity.preferences.sADShowCount)
    }

    @Test
    fun adGateLeaveDoesNothingConfirmRunsTheActionOnlyWhenAnAdWasShown() {
        val activity = TestSupport.launchMain().get()
        TestSupport.click(activity.findViewById(R.id.home_lay_btn_setting))
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        val style = { activity.supportFragmentManager.findFragmentByTag("FRG_STYLE_SETTING_TAG") }
        val gate = { activity.showToast("FRG_SETTING_TAG", R.id.setting_lat_btn_style_setting_area); TestSupport.idle() }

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
        TestSupport.waitFor { style() != null }
    }

    @Test
    fun adGateIsSkippedForPremiumAndWhenAdsAreOff() {
        val activity = TestSupport.launchMain().get()
        for (premium in listOf(true, false)) {
            SessionState.firstFlag = premium
            SessionState.secondFlag = premium
            val dialogBefore = TestSupport.latestDialog()
            activity.showToast("FRG_BACKUP_SETTING_TAG", R.id.backup_lay_btn_backup_data)
            TestSupport.idle()
            val dialog = TestSupport.latestDialog()!!
            assertTrue(dialog !== dialogBefore && dialog.isShowing)
            assertNotNull(dialog.findViewById(R.id.backup_name_edit_name))
            dialog.dismiss()
        }
    }

    @Test
    fun purchasesSetPremiumAndTheListCapPerSkuOnlyWhenAcknowledged() {
        val activity = TestSupport.launchMain().get()
        val billing = BillingClientLifecycle.getInstance(activity.application)
        fun process(vararg json: String) = billing.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(0).build(), json.map { Purchase(it, "s") })

        assertEquals(100, LocaleProvider.getThreshold()) // not checked yet
        process()
        assertTrue(SessionState.firstFlag)
        assertEquals(50, LocaleProvider.getThreshold()) // checked, not bought

        // Not acknowledged: acknowledging needs the store, which is absent, so nothing is granted.
        process("""{"productId":"remove_ads","purchaseToken":"a","acknowledged":false}""",
            """{"productId":"list_item_limit_extend","purchaseToken":"b","acknowledged":false}""")
        assertFalse(SessionState.secondFlag)
        assertEquals(50, LocaleProvider.getThreshold())

        process("""{"productId":"list_item_limit_extend","purchaseToken":"b","acknowledged":true}""")
        assertEquals(100, LocaleProvider.getThreshold())
        assertFalse(SessionState.secondFlag)

        process("""{"productId":"remove_ads","purchaseToken":"a","acknowledged":true}""")
        assertTrue(SessionState.secondFlag)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wheelResultIsTheSliceUnderThePointer() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val colours = context.resources.getIntArray(R.array.color_mix)
        for (n in listOf(7, 11, 13)) {
            val wheel = CircleView(context, Robolectric.buildAttributeSet().build())
            wheel.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            wheel.layout(0, 0, 800, 800)
            val entries = ArrayList((0 until n).map { "e$it" })
            wheel.setDataArray(entries)
            var selected: String? = null
            wheel.setCircleCallback(object : CircleView.CircleCallback {
                override fun onSelected(data: String) { selected = data }
            })
            repeat(15) {
                selected = null
                wheel.spin()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
                val bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
                wheel.draw(Canvas(bitmap))
                // The pointer stands at the top: the slice drawn just under it is the result.
                val underPointer = colours.indexOf(bitmap.getPixel(400, 30))
                assertEquals("n=$n", "e$underPointer", selected)
            }
        }
    }
}
