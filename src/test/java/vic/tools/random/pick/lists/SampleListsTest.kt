/*
 * Robolectric tests of the sample list page opened from the list manager. They cover turning a
 * sample into a stored list, the bonus samples behind a network check and an ad dialog, and
 * refusing a name already in use. openSamples opens the manager, taps its sample button and waits
 * for the FRG_SAMPLE_LIST_DATA_TAG fragment. network fakes the active network's capabilities
 * through Robolectric shadows. tearDown clears SessionState, which one test sets, and also stops
 * Koin.
 */
package vic.tools.random.pick.lists

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.lists.ListManagerSteps.cards
import vic.tools.random.pick.lists.ListManagerSteps.openListManager
import vic.tools.random.pick.lists.ListManagerSteps.page
import vic.tools.random.pick.TestSupport.saveLists
import vic.tools.random.pick.lists.ListManagerSteps.stored
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** Job 14: sample lists, from the list manager's sample button. */
@RunWith(RobolectricTestRunner::class)
class SampleListsTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    private fun openSamples(): ActivityController<MainActivity> {
        val controller = openListManager()
        tap(page(controller, "FRG_LIST_DATA_TAG")!!.findViewById(R.id.list_data_lay_btn_sample_list_data))
        TestSupport.waitFor { page(controller, "FRG_SAMPLE_LIST_DATA_TAG") != null }
        return controller
    }

    private fun network(on: Boolean) {
        // With on false the capabilities carry no transport. With on true they carry Wi-Fi only.
        // Either way they are set on the current active network, which is what the page's network
        // check reads.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun aSampleBecomesAListUnderItsEditableName() {
        // Called with no lists, so afterwards the stored map holds only the sample.
        saveLists()
        val controller = openSamples()
        tap(page(controller, "FRG_SAMPLE_LIST_DATA_TAG")!!.findViewById(R.id.sample_list_lay_btn_yes_or_no))
        val name = TestSupport.latestDialog()!!.findViewById<EditText>(R.id.dialog_create_def_list_edit_list_name)
        // The name field starts with the sample's own name from resources.
        assertEquals(app.getString(R.string.sample_list_yes_or_no_name), name.text.toString())

        name.setText("Coin")
        tap(TestSupport.latestDialog()!!.findViewById(R.id.dialog_create_def_list_btn_create))
        // Creating closes the sample page and returns to the manager, whose single card is counted
        // below.
        TestSupport.waitFor { page(controller, "FRG_SAMPLE_LIST_DATA_TAG") == null }
        // The items are the resource array yes_or_no_default_list, in order, stored under the
        // typed name.
        assertEquals(mapOf("Coin" to app.resources.getStringArray(R.array.yes_or_no_default_list).toList()), stored())
        assertEquals(1, cards(controller, 1).size)
    }

    @Test
    fun theBonusSamplesShowBehindTheNetworkCheckAndTheAdGate() {
        SessionState.firstFlag = true
        saveLists()
        val controller = openSamples()
        val view = page(controller, "FRG_SAMPLE_LIST_DATA_TAG")!!
        val truth = view.findViewById<LinearLayout>(R.id.sample_list_lay_btn_truth)
        // The bonus samples start hidden.
        assertEquals(View.GONE, truth.visibility)

        network(false)
        tap(view.findViewById(R.id.sample_list_data_lay_btn_bonus_list))
        // With no transport, the bonus button gives the network_error_hint toast.
        assertEquals(app.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast())

        // The gate opens only once an interstitial has been shown: the first one is still loading.
        network(true)
        tap(view.findViewById(R.id.sample_list_data_lay_btn_bonus_list))
        tap(TestSupport.latestDialog()!!.findViewById(R.id.dialog_ad_btn_confirm))
        assertEquals(app.getString(R.string.ad_load_not_yet), ShadowToast.getTextOfLatestToast())
        // The refused attempt leaves the bonus samples hidden.
        assertEquals(View.GONE, truth.visibility)
        // A second try with the same steps opens the gate.
        tap(view.findViewById(R.id.sample_list_data_lay_btn_bonus_list))
        tap(TestSupport.latestDialog()!!.findViewById(R.id.dialog_ad_btn_confirm))
        TestSupport.waitFor { truth.visibility == View.VISIBLE }
        val area = view.findViewById<LinearLayout>(R.id.sample_list_lay_auto_truth_area)
        // The auto truth area gets its children after the bonus list shows, so it is awaited.
        TestSupport.waitFor { area.childCount > 0 }
        assertTrue(view.findViewById<View>(R.id.sample_list_lay_btn_situation).isShown)
    }

    /** Rule: a sample cannot be saved under a name already in use. */
    @Test
    fun aSampleUnderANameInUseIsRefused() {
        saveLists("Coin" to listOf("Heads", "Tails"))
        val controller = openSamples()
        tap(page(controller, "FRG_SAMPLE_LIST_DATA_TAG")!!.findViewById(R.id.sample_list_lay_btn_english))
        ListManagerSteps.answerDialog(R.id.dialog_create_def_list_edit_list_name, "Coin", R.id.dialog_create_def_list_btn_create)
        // The same-name toast is awaited. The stored map stays as seeded, and the create dialog
        // stays open for another name.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.list_add_add_same_key_title) }
        assertEquals(mapOf("Coin" to listOf("Heads", "Tails")), stored())
        assertTrue(TestSupport.latestDialog()!!.isShowing)
    }
}
