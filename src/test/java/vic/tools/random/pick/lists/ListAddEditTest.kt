/*
 * Tests the add and edit list pages. Each opens MainActivity, reaches a page through PurchaseView
 * the way the list manager does, and works its container of item rows. Rows are added with the
 * page's add button and typed into, and their number labels and texts are read back by position.
 * Stored lists are read back through ListEditSteps. Taps go through TestSupport.tap to pass the
 * 500 ms guard. Stored lists are cleared before each test; SessionState and Koin are reset after.
 */
package vic.tools.random.pick.lists

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.lists.ListEditSteps.answerDialog
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.contain.ui.activity.PurchaseView

@RunWith(RobolectricTestRunner::class)
class ListAddEditTest {

    @Before
    fun setUp() = ListEditSteps.clearLists()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    /**
     * Set by openAdd and openEdit; the other helpers read it, so one of those must run first.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** Opens the add page as the list manager does after its name check. */
    private fun openAdd(name: String): LinearLayout {
        // Each open launches a fresh activity.
        controller = TestSupport.launchMain()
        (controller.get() as PurchaseView).openListAdd(name)
        return ListEditSteps.openPage(controller, "FRG_LIST_ADD_TAG").findViewById(R.id.list_add_lay_dynamic_input_area)
    }

    /** Opens the edit page as the list manager's edit button does. */
    private fun openEdit(name: String): LinearLayout {
        controller = TestSupport.launchMain()
        (controller.get() as PurchaseView).editList(name)
        return ListEditSteps.openPage(controller, "FRG_LIST_EDIT_TAG").findViewById(R.id.list_edit_lay_dynamic_input_area)
    }

    /** Taps the page's add button (the edit page's when it is open) and types into the new row. */
    private fun addRows(rows: LinearLayout, vararg texts: String) = texts.forEach {
        // When the edit page is open its add button is used, otherwise the add page's.
        val edit = ListEditSteps.page(controller, "FRG_LIST_EDIT_TAG") != null
        tap(controller.get().findViewById(if (edit) R.id.list_edit_lay_btn_add else R.id.list_add_lay_btn_add))
        (rows.getChildAt(rows.childCount - 1).findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)).setText(it)
    }

    /**
     * Reads each row's number label, such as "1.".
     */
    private fun labels(rows: LinearLayout) = (0 until rows.childCount).map {
        rows.getChildAt(it).findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count).text.toString()
    }

    private fun texts(rows: LinearLayout) = (0 until rows.childCount).map {
        rows.getChildAt(it).findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content).text.toString()
    }

    /**
     * Uses the tap guard so a save right after another tap is not dropped.
     */
    private fun saveOn(id: Int) = tap(controller.get().findViewById(id))

    @Test
    fun addListJob_rowsAreAddedDeletedAndTheListIsSavedAndClosed() {
        val rows = openAdd("Fruits")
        assertEquals("Fruits", controller.get().findViewById<TextView>(R.id.list_add_txt_name_value).text.toString())
        // The third row is left blank on purpose.
        addRows(rows, "Apple", "Plum", "", "Pear")
        // The blank row is still numbered.
        assertEquals(listOf("1.", "2.", "3.", "4."), labels(rows))

        // Deletes the second row, Plum.
        tap(ListEditSteps.deleteButton(rows.getChildAt(1)))
        // The row is not removed at once, so the test polls.
        TestSupport.waitFor { rows.childCount == 3 }
        // The remaining rows are renumbered from 1.
        assertEquals(listOf("1.", "2.", "3."), labels(rows))

        saveOn(R.id.list_add_lay_btn_save)
        TestSupport.waitFor { ListEditSteps.page(controller, "FRG_LIST_ADD_TAG") == null }
        // The blank row is left out when saving: only Apple and Pear are stored.
        assertEquals(listOf("Apple", "Pear"), ListEditSteps.items(ListEditSteps.stored("Fruits")!!))
        assertEquals("Saved", ListEditSteps.toast())
    }

    @Test
    fun editListJob_renameChecksDuplicatesAndSaveUpdatesById() {
        // The id is kept to check that saving updates this row instead of adding one.
        val id = ListEditSteps.saveList("Fruits", listOf("Apple", "Pear"))
        ListEditSteps.saveList("Veg", listOf("Kale", "Leek"))
        val rows = openEdit("Fruits")
        assertEquals(listOf("Apple", "Pear"), texts(rows))

        tap(controller.get().findViewById(R.id.list_edit_lay_btn_title_name_area))
        // Veg is already taken, so the rename must be refused.
        answerDialog(R.id.dialog_add_list_txt_title_name, "Veg", R.id.dialog_add_list_btn_save)
        // Waits until either outcome shows, so a wrong result fails on the asserts below rather
        // than as a timeout.
        TestSupport.waitFor(15000) { ListEditSteps.toast() == "A list with this name already exists" || !TestSupport.latestDialog()!!.isShowing }
        assertEquals("A list with this name already exists", ListEditSteps.toast())
        // On a taken name the dialog stays open for another try.
        assertTrue(TestSupport.latestDialog()!!.isShowing)
        answerDialog(R.id.dialog_add_list_txt_title_name, "Fruit basket", R.id.dialog_add_list_btn_save)
        TestSupport.waitFor { !TestSupport.latestDialog()!!.isShowing }
        assertEquals("Fruit basket", controller.get().findViewById<TextView>(R.id.list_edit_txt_name_value).text.toString())

        addRows(rows, "Plum")
        saveOn(R.id.list_edit_lay_btn_save)
        TestSupport.waitFor { ListEditSteps.stored("Fruit basket") != null }
        val saved = ListEditSteps.stored("Fruit basket")!!
        // The same id: the save updated the row.
        assertEquals(id, saved.id)
        assertEquals(listOf("Apple", "Pear", "Plum"), ListEditSteps.items(saved))
        // The old name is gone, and the other list is left as it was.
        assertNull(ListEditSteps.stored("Fruits"))
        assertEquals("Veg", ListEditSteps.stored("Veg")!!.keyName)
    }

    @Test
    fun capFollowsTheExtendedLimitFlag() {
        ListEditSteps.saveList("Big", (1..50).map { "n$it" })
        // With the purchase check done, the cap is 50 items.
        SessionState.firstFlag = true
        val rows = openEdit("Big")
        assertEquals(50, rows.childCount)
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_add))
        // A 51st row is refused and the toast names the cap.
        assertEquals(50, rows.childCount)
        assertEquals("Up to 50 items", ListEditSteps.toast())

        // The extended-limit flag lifts the cap, and the same tap now adds a 51st row.
        SessionState.thirdFlag = true
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_add))
        assertEquals(51, rows.childCount)
    }

    @Test
    fun saveNeedsTwoItemsAndAFreeName() {
        ListEditSteps.saveList("Veg", listOf("Kale", "Leek"))
        val rows = openAdd("New")
        saveOn(R.id.list_add_lay_btn_save)
        // Saving with no rows gives this hint.
        assertEquals("Please enter list items", ListEditSteps.toast())
        // One filled row and one blank row still count as a single item.
        addRows(rows, "Only", "")
        saveOn(R.id.list_add_lay_btn_save)
        assertEquals("Enter at least two items", ListEditSteps.toast())

        addRows(rows, "Second")
        tap(controller.get().findViewById(R.id.list_add_lay_btn_title_name_area))
        // An empty name is refused in the dialog.
        answerDialog(R.id.dialog_add_list_txt_title_name, "", R.id.dialog_add_list_btn_save)
        assertEquals("List name cannot be empty", ListEditSteps.toast())
        // The dialog accepts Veg; the taken name is caught only at save.
        answerDialog(R.id.dialog_add_list_txt_title_name, "Veg", R.id.dialog_add_list_btn_save)
        saveOn(R.id.list_add_lay_btn_save)
        TestSupport.waitFor { ListEditSteps.toast() == "A list with this name already exists" }
        // The page stays open, Veg keeps its items, and nothing is stored under New.
        assertNotNull(ListEditSteps.page(controller, "FRG_LIST_ADD_TAG"))
        assertEquals(listOf("Kale", "Leek"), ListEditSteps.items(ListEditSteps.stored("Veg")!!))
        assertNull(ListEditSteps.stored("New"))
    }

    @Test
    fun backWithUnsavedChangesAsksFirst() {
        openAdd("Draft")
        controller.get().onBackPressed()
        TestSupport.idle()
        // With nothing typed, back leaves the page without a prompt.
        assertNull(ListEditSteps.page(controller, "FRG_LIST_ADD_TAG"))

        (controller.get() as PurchaseView).openListAdd("Draft")
        val again = ListEditSteps.openPage(controller, "FRG_LIST_ADD_TAG").findViewById<LinearLayout>(R.id.list_add_lay_dynamic_input_area)
        // A typed row makes the page unsaved, so back now prompts.
        addRows(again, "Typed")
        controller.get().onBackPressed()
        TestSupport.idle()
        val prompt = TestSupport.latestDialog()!!
        assertTrue(prompt.isShowing)
        tap(prompt.findViewById(R.id.add_list_data_no_saving_btn_back))
        // The prompt's back button keeps the page open.
        assertNotNull(ListEditSteps.page(controller, "FRG_LIST_ADD_TAG"))
        controller.get().onBackPressed()
        tap(TestSupport.latestDialog()!!.findViewById(R.id.add_list_data_no_saving_btn_leave))
        // Leave closes the page without saving.
        assertNull(ListEditSteps.page(controller, "FRG_LIST_ADD_TAG"))

        ListEditSteps.saveList("Kept", listOf("a", "b"))
        (controller.get() as PurchaseView).editList("Kept")
        val editRows = ListEditSteps.openPage(controller, "FRG_LIST_EDIT_TAG").findViewById<LinearLayout>(R.id.list_edit_lay_dynamic_input_area)
        // Deleting a row also counts as an unsaved change.
        tap(ListEditSteps.deleteButton(editRows.getChildAt(0)))
        TestSupport.waitFor { editRows.childCount == 1 }
        // The page's own back button gives the same prompt.
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_back))
        tap(TestSupport.latestDialog()!!.findViewById(R.id.add_list_data_no_saving_btn_leave))
        assertNull(ListEditSteps.page(controller, "FRG_LIST_EDIT_TAG"))
        // Leaving without saving keeps both stored items.
        assertEquals(listOf("a", "b"), ListEditSteps.items(ListEditSteps.stored("Kept")!!))
    }
}
