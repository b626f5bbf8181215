package vic.tools.random.pick.c2b

import android.view.View
import androidx.fragment.app.Fragment
import java.util.concurrent.Executors
import org.json.JSONArray
import org.koin.core.context.GlobalContext
import org.robolectric.android.controller.ActivityController
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** Settings-area steps shared by the c2b tests: lists through the app's repository, pages by tag. */
internal object C2bPages {

    inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /** Room refuses the main thread, so repository calls run on a worker. */
    fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().let { ex ->
        try { ex.submit<T> { block() }.get() } finally { ex.shutdown() }
    }

    fun saveLists(vararg names: String) = onWorker {
        val repository = koin<ListDataRepository>()
        repository.deleteAll()
        names.forEach { repository.insert(ListData(it, JSONArray(listOf("$it 1", "$it 2")).toString(), false, 1L, 1L)) }
    }

    fun savedNames(): List<String> = onWorker { koin<ListDataRepository>().getAll().map { it.keyName } }

    fun page(controller: ActivityController<MainActivity>, tag: String): Fragment? =
        controller.get().supportFragmentManager.findFragmentByTag(tag)

    /** Rows share a SingleClickListener that drops taps closer than 500 ms apart. */
    fun tap(view: View) {
        Thread.sleep(550)
        TestSupport.click(view)
    }

    fun tapIn(controller: ActivityController<MainActivity>, tag: String, id: Int) =
        tap(page(controller, tag)!!.requireView().findViewById(id))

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
