/*
 * Helpers the list tests use to seed and read lists through the repository held by Koin, find
 * pages by fragment tag, and answer dialogs. A list's items are stored as a JSON array string in
 * listContain: saveList encodes them with JSONArray, and items decodes them back in the same
 * order. Repository calls run inside onWorker. openPage waits for the tagged fragment's view, so a
 * test calls it after the tap that opens a page.
 */
package vic.tools.random.pick.lists

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import org.json.JSONArray
import org.koin.core.context.GlobalContext
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.TestSupport.onWorker
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** Steps shared by the list add, list edit and groups tests: lists through the app's repository, pages by tag, taps. */
internal object ListEditSteps {

    /**
     * Looked up on each call rather than kept, so it always follows whichever Koin context is
     * current.
     */
    private fun repository(): ListDataRepository = GlobalContext.get().get()

    /** The database instance can outlive a test: each test starts with no lists. */
    fun clearLists() = onWorker { repository().deleteAll() }

    /**
     * Inserts the list, then reads the row back by name to get its generated id; the !! fails the
     * test if no row has that name. For example, saveList("Lunch", listOf("Rice", "Soup")) stores
     * listContain as ["Rice","Soup"].
     */
    fun saveList(name: String, items: List<String>): Int = onWorker {
        repository().insert(ListData(name, JSONArray(items).toString(), false, 1L, 1L))
        repository().findByKeyName(name)!!.id
    }

    fun stored(name: String): ListData? = onWorker { repository().findByKeyName(name) }

    /**
     * Reads each index with getString, so the item order is kept; an empty array gives an empty
     * list.
     */
    fun items(data: ListData): List<String> = JSONArray(data.listContain).let { a -> (0 until a.length()).map { a.getString(it) } }

    fun page(controller: ActivityController<MainActivity>, tag: String): Fragment? =
        controller.get().supportFragmentManager.findFragmentByTag(tag)

    /**
     * Waits for the view, not just the fragment, so requireView then finds it set.
     */
    fun openPage(controller: ActivityController<MainActivity>, tag: String): View {
        TestSupport.waitFor { page(controller, tag)?.view != null }
        return page(controller, tag)!!.requireView()
    }

    /** The pages' SingleClickListener drops taps closer than 500 ms apart (wall clock). */
    /** A row's delete button carries its row's id once the row is added. */
    fun deleteButton(row: View): View = (row as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) }.first { it.id == row.id } }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Types [text] into the dialog's [inputId] field and taps its [buttonId]. */
    fun answerDialog(inputId: Int, text: String, buttonId: Int) {
        // The !! fails the test when no dialog has been shown.
        val dialog = TestSupport.latestDialog()!!
        dialog.findViewById<EditText>(inputId).setText(text)
        tap(dialog.findViewById<Button>(buttonId))
    }
}
