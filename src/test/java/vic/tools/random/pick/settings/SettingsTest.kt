/*
 * Covers the settings page rows: theme and language choices saved to AppPreferences and applied
 * when the activity recreates, the Chinese share text after a language change, the rate and share
 * links, and the list manager row. Recreation is detected when controller.get() returns a new
 * activity instance, and views must then be looked up on the new one. The last test stores
 * preferences before launch to check that they are applied at start and shown checked.
 */
package vic.tools.random.pick.settings

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.TypedValue
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.prefs.AppPreferences

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Clears SessionState and stops Koin after each test; nothing is cleared before one.
     */
    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    /**
     * Gives the active network a Wi-Fi transport in the shadow ConnectivityManager, so code that
     * reads the active network's capabilities sees Wi-Fi; both theme tests call it before launch.
     */
    private fun wifiOn() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun styleSavesAThemeAndTheActivityComesBackInIt() {
        wifiOn()
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_style_setting_area)
        SettingsPages.openPage(controller, "FRG_STYLE_SETTING_TAG")
        val group = SettingsPages.page(controller, "FRG_STYLE_SETTING_TAG")!!.requireView().findViewById<RadioGroup>(R.id.style_set_radio_group)
        // Index 0 is the style checked when nothing is stored.
        assertTrue((group.getChildAt(0) as RadioButton).isChecked)

        val before = controller.get()
        TestSupport.tap(group.getChildAt(2)) // green
        // The choice is taken only when save is tapped, and the test then waits for the activity
        // to be replaced.
        SettingsPages.tapIn(controller, "FRG_STYLE_SETTING_TAG", R.id.style_setting_lay_btn_save)
        // A new instance is the only sign of recreation, which is why before is kept for the
        // identity check.
        TestSupport.waitFor { controller.get() !== before }

        assertEquals(2, SettingsPages.koin<AppPreferences>().themeColorValue)
        // resolveAttribute with true follows references, so data holds the colorPrimary color of
        // the new theme.
        val shown = TypedValue().also { controller.get().theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        // Reads colorPrimary straight from the green style, so the check compares colors rather
        // than style ids.
        val green = app.obtainStyledAttributes(R.style.AppThemeGreen, intArrayOf(R.attr.colorPrimary)).getColor(0, 0)
        assertEquals(green, shown)
    }

    @Test
    fun languageSavesALocaleAndTheActivityRecreatesInIt() {
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_language_setting_area)
        SettingsPages.openPage(controller, "FRG_LANGUAGE_SETTING_TAG")
        val page = SettingsPages.page(controller, "FRG_LANGUAGE_SETTING_TAG")!!.requireView()
        assertTrue(page.findViewById<RadioButton>(R.id.language_english).isChecked)

        val before = controller.get()
        TestSupport.tap(page.findViewById(R.id.language_japan))
        // Unlike the style page, tapping a language alone makes the activity recreate.
        TestSupport.waitFor { controller.get() !== before }

        assertEquals("ja-JP", SettingsPages.koin<AppPreferences>().languageValue)
        // The stored value is a language tag, and the new activity's first locale must give the
        // same tag.
        assertEquals("ja-JP", controller.get().resources.configuration.locales[0].toLanguageTag())
        // There is no tap here: since openPage only waits, the language page must come back on its
        // own with the recreated activity.
        SettingsPages.openPage(controller, "FRG_LANGUAGE_SETTING_TAG")
        val again = SettingsPages.page(controller, "FRG_LANGUAGE_SETTING_TAG")!!.requireView()
        assertTrue(again.findViewById<RadioButton>(R.id.language_japan).isChecked)
    }

    @Test
    fun chineseLanguageGivesTheChineseShareTextWithTheListNameAndThePickInPlace() {
        // One list with one item, so the draw can only pick Curry house.
        TestSupport.saveLists("Lunch spots" to listOf("Curry house"))
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_language_setting_area)
        SettingsPages.openPage(controller, "FRG_LANGUAGE_SETTING_TAG")
        val before = controller.get()
        TestSupport.tap(SettingsPages.page(controller, "FRG_LANGUAGE_SETTING_TAG")!!.requireView().findViewById(R.id.language_chinese_china))
        TestSupport.waitFor { controller.get() !== before }

        val activity = controller.get()
        TestSupport.tap(activity.findViewById(R.id.home_lay_btn_list_draw))
        // The ?. is needed because the list name view exists only once the draw page is shown.
        TestSupport.waitFor { activity.findViewById<TextView>(R.id.list_draw_txt_list_name)?.text == "Lunch spots" }
        TestSupport.tap(activity.findViewById(R.id.list_draw_fab_btn_play))
        TestSupport.tap(activity.findViewById(R.id.list_draw_fab_btn_share))
        val shared = TestSupport.sharedText()
        // The list name and the pick, written as a JSON array, must sit inside the Chinese share
        // sentence; shared is the failure message, so a mismatch prints the real text.
        assertTrue(shared, shared.contains("从清单 Lunch spots 抽出：[\"Curry house\"]"))
    }

    @Test
    fun rateAppOpensTheStoreAndShareAppTheChooserWithTheStoreLink() {
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lay_btn_give_stars_area)
        // nextStartedActivity removes the intent it returns, so the next call sees only the share
        // chooser.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=vic.tools.random.pick", store.dataString)

        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lay_btn_share_this_app)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=vic.tools.random.pick"))
    }

    @Test
    fun listRowOpensTheListManager() {
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_list_data_area)
        // Passes as long as the list data page gets a view; there is no other assertion.
        SettingsPages.openPage(controller, "FRG_LIST_DATA_TAG")
    }

    @Test
    fun theStoredThemeAndLanguageAreAppliedAndShownChecked() {
        // Theme 5 and zh-CN are stored before the app starts, so both must be applied on the first
        // launch.
        SettingsPages.koin<AppPreferences>().apply { themeColorValue = 5; languageValue = "zh-CN" }
        wifiOn()
        val controller = SettingsPages.openSettings()
        assertEquals("zh-CN", controller.get().resources.configuration.locales[0].toLanguageTag())
        val shown = TypedValue().also { controller.get().theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        // Index 5 goes with the gray theme, as index 2 went with green above.
        val gray = app.obtainStyledAttributes(R.style.AppThemeGray, intArrayOf(R.attr.colorPrimary)).getColor(0, 0)
        assertEquals(gray, shown)

        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_language_setting_area)
        SettingsPages.openPage(controller, "FRG_LANGUAGE_SETTING_TAG")
        val language = SettingsPages.page(controller, "FRG_LANGUAGE_SETTING_TAG")!!.requireView()
        assertTrue(language.findViewById<RadioButton>(R.id.language_chinese_china).isChecked)
        // Taps a settings row while the language page is up, so the settings fragment must still
        // hold its view at this point.
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_style_setting_area)
        SettingsPages.openPage(controller, "FRG_STYLE_SETTING_TAG")
        val group = SettingsPages.page(controller, "FRG_STYLE_SETTING_TAG")!!.requireView().findViewById<RadioGroup>(R.id.style_set_radio_group)
        assertTrue((group.getChildAt(5) as RadioButton).isChecked)
    }
}
