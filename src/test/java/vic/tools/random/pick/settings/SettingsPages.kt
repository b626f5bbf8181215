/*
 * Every page step goes through the activity's support fragment manager, so a page is found only
 * while its fragment is added under that tag.
 */
package vic.tools.random.pick.settings

import androidx.fragment.app.Fragment
import org.koin.core.context.GlobalContext
import org.robolectric.android.controller.ActivityController
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.TestSupport.onWorker
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** Steps shared by the settings tests: lists through the app's repository, pages by tag. */
internal object SettingsPages {

    /**
     * Reads from the global Koin context, so it works only while that context is started; the
     * tests stop it in their teardown.
     */
    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Each name gets two items, so Lunch becomes a list holding Lunch 1 and Lunch 2.
     */
    fun saveLists(vararg names: String) = TestSupport.saveLists(*names.map { it to listOf("$it 1", "$it 2") }.toTypedArray())

    fun savedNames(): List<String> = onWorker { koin<ListDataRepository>().getAll().map { it.keyName } }

    fun page(controller: ActivityController<MainActivity>, tag: String): Fragment? =
        controller.get().supportFragmentManager.findFragmentByTag(tag)

    /**
     * The page must already have a view: a missing page fails on !! and a page without a view
     * fails in requireView.
     */
    fun tapIn(controller: ActivityController<MainActivity>, tag: String, id: Int) =
        tap(page(controller, tag)!!.requireView().findViewById(id))

    /**
     * Only waits and does not navigate, so a tap that opens the page must come first.
     */
    fun openPage(controller: ActivityController<MainActivity>, tag: String) =
        TestSupport.waitFor { page(controller, tag)?.view != null }

    /** Launches the app and opens the settings page from the home tile. */
    fun openSettings(): ActivityController<MainActivity> {
        val controller = TestSupport.launchMain()
        tap(controller.get().findViewById(R.id.home_lay_btn_setting))
        openPage(controller, "FRG_SETTING_TAG")
        return controller
    }
}
