package vic.tools.random.pick.c1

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
import vic.tools.random.pick.c1.C1Steps.answerDialog
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.contain.ui.activity.PurchaseView

@RunWith(RobolectricTestRunner::class)
class ListAddEditTest {

    @Before
    fun setUp() = C1Steps.clearLists()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    private lateinit var controller: ActivityController<MainActivity>

    /** Opens the add page as the list manager does after its name check. */
    private fun openAdd(name: String): LinearLayout {
        controller = TestSupport.launchMain()
        (controller.get() as PurchaseView).showError(name)
        return C1Steps.openPage(controller, "FRG_LIST_ADD_TAG").findViewById(R.id.list_add_lay_dynamic_input_area)
    }

    /** Opens the edit page as the list manager's edit button does. */
    private fun openEdit(name: String): LinearLayout {
        controller = TestSupport.launchMain()
        (controller.get() as PurchaseView).showTitle(name)
        return C1Steps.openPage(controller, "FRG_LIST_EDIT_TAG").findViewById(R.id.list_edit_lay_dynamic_input_area)
    }

    /** Taps the page's add button (the edit page's when it is open) and types into the new row. */
    private fun addRows(rows: LinearLayout, vararg texts: String) = texts.forEach {
        val edit = C1Steps.page(controller, "FRG_LIST_EDIT_TAG") != null
        tap(controller.get().findViewById(if (edit) R.id.list_edit_lay_btn_add else R.id.list_add_lay_btn_add))
        (rows.getChildAt(rows.childCount - 1).findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content)).setText(it)
    }

    private fun labels(rows: LinearLayout) = (0 until rows.childCount).map {
        rows.getChildAt(it).findViewById<TextView>(R.id.dialog_list_add_txt_list_item_count).text.toString()
    }

    private fun texts(rows: LinearLayout) = (0 until rows.childCount).map {
        rows.getChildAt(it).findViewById<EditText>(R.id.dialog_list_add_txt_list_item_content).text.toString()
    }

    private fun saveOn(id: Int) = tap(controller.get().findViewById(id))

    @Test
    fun addListJob_rowsAreAddedDeletedAndTheListIsSavedAndClosed() {
        val rows = openAdd("Fruits")
        assertEquals("Fruits", controller.get().findViewById<TextView>(R.id.list_add_txt_name_value).text.toString())
        addRows(rows, "Apple", "Plum", "", "Pear")
        assertEquals(listOf("1.", "2.", "3.", "4."), labels(rows))

        tap(C1Steps.deleteButton(rows.getChildAt(1)))
        TestSupport.waitFor { rows.childCount == 3 }
        assertEquals(listOf("1.", "2.", "3."), labels(rows))

        saveOn(R.id.list_add_lay_btn_save)
        TestSupport.waitFor { C1Steps.page(controller, "FRG_LIST_ADD_TAG") == null }
        assertEquals(listOf("Apple", "Pear"), C1Steps.items(C1Steps.stored("Fruits")!!))
        assertEquals("Saved", C1Steps.toast())
    }

    @Test
    fun editListJob_renameChecksDuplicatesAndSaveUpdatesById() {
        val id = C1Steps.saveList("Fruits", listOf("Apple", "Pear"))
        C1Steps.saveList("Veg", listOf("Kale", "Leek"))
        val rows = openEdit("Fruits")
        assertEquals(listOf("Apple", "Pear"), texts(rows))

        tap(controller.get().findViewById(R.id.list_edit_lay_btn_title_name_area))
        answerDialog(R.id.dialog_add_list_txt_title_name, "Veg", R.id.dialog_add_list_btn_save)
        TestSupport.waitFor(15000) { C1Steps.toast() == "A list with this name already exists" || !TestSupport.latestDialog()!!.isShowing }
        assertEquals("A list with this name already exists", C1Steps.toast())
        assertTrue(TestSupport.latestDialog()!!.isShowing)
        answerDialog(R.id.dialog_add_list_txt_title_name, "Fruit basket", R.id.dialog_add_list_btn_save)
        TestSupport.waitFor { !TestSupport.latestDialog()!!.isShowing }
        assertEquals("Fruit basket", controller.get().findViewById<TextView>(R.id.list_edit_txt_name_value).text.toString())

        addRows(rows, "Plum")
        saveOn(R.id.list_edit_lay_btn_save)
        TestSupport.waitFor { C1Steps.stored("Fruit basket") != null }
        val saved = C1Steps.stored("Fruit basket")!!
        assertEquals(id, saved.id)
        assertEquals(listOf("Apple", "Pear", "Plum"), C1Steps.items(saved))
        assertNull(C1Steps.stored("Fruits"))
        assertEquals("Veg", C1Steps.stored("Veg")!!.keyName)
    }

    @Test
    fun capFollowsTheExtendedLimitFlag() {
        C1Steps.saveList("Big", (1..50).map { "n$it" })
        SessionState.firstFlag = true
        val rows = openEdit("Big")
        assertEquals(50, rows.childCount)
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_add))
        assertEquals(50, rows.childCount)
        assertEquals("Up to 50 items", C1Steps.toast())

        SessionState.thirdFlag = true
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_add))
        assertEquals(51, rows.childCount)
    }

    @Test
    fun saveNeedsTwoItemsAndAFreeName() {
        C1Steps.saveList("Veg", listOf("Kale", "Leek"))
        val rows = openAdd("New")
        saveOn(R.id.list_add_lay_btn_save)
        assertEquals("Please enter list items", C1Steps.toast())
        addRows(rows, "Only", "")
        saveOn(R.id.list_add_lay_btn_save)
        assertEquals("Enter at least two items", C1Steps.toast())

        addRows(rows, "Second")
        tap(controller.get().findViewById(R.id.list_add_lay_btn_title_name_area))
        answerDialog(R.id.dialog_add_list_txt_title_name, "", R.id.dialog_add_list_btn_save)
        assertEquals("List name cannot be empty", C1Steps.toast())
        answerDialog(R.id.dialog_add_list_txt_title_name, "Veg", R.id.dialog_add_list_btn_save)
        saveOn(R.id.list_add_lay_btn_save)
        TestSupport.waitFor { C1Steps.toast() == "A list with this name already exists" }
        assertNotNull(C1Steps.page(controller, "FRG_LIST_ADD_TAG"))
        assertEquals(listOf("Kale", "Leek"), C1Steps.items(C1Steps.stored("Veg")!!))
        assertNull(C1Steps.stored("New"))
    }

    @Test
    fun backWithUnsavedChangesAsksFirst() {
        openAdd("Draft")
        controller.get().onBackPressed()
        TestSupport.idle()
        assertNull(C1Steps.page(controller, "FRG_LIST_ADD_TAG"))

        (controller.get() as PurchaseView).showError("Draft")
        val again = C1Steps.openPage(controller, "FRG_LIST_ADD_TAG").findViewById<LinearLayout>(R.id.list_add_lay_dynamic_input_area)
        addRows(again, "Typed")
        controller.get().onBackPressed()
        TestSupport.idle()
        val prompt = TestSupport.latestDialog()!!
        assertTrue(prompt.isShowing)
        tap(prompt.findViewById(R.id.add_list_data_no_saving_btn_back))
        assertNotNull(C1Steps.page(controller, "FRG_LIST_ADD_TAG"))
        controller.get().onBackPressed()
        tap(TestSupport.latestDialog()!!.findViewById(R.id.add_list_data_no_saving_btn_leave))
        assertNull(C1Steps.page(controller, "FRG_LIST_ADD_TAG"))

        C1Steps.saveList("Kept", listOf("a", "b"))
        (controller.get() as PurchaseView).showTitle("Kept")
        val editRows = C1Steps.openPage(controller, "FRG_LIST_EDIT_TAG").findViewById<LinearLayout>(R.id.list_edit_lay_dynamic_input_area)
        tap(C1Steps.deleteButton(editRows.getChildAt(0)))
        TestSupport.waitFor { editRows.childCount == 1 }
        tap(controller.get().findViewById(R.id.list_edit_lay_btn_back))
        tap(TestSupport.latestDialog()!!.findViewById(R.id.add_list_data_no_saving_btn_leave))
        assertNull(C1Steps.page(controller, "FRG_LIST_EDIT_TAG"))
        assertEquals(listOf("a", "b"), C1Steps.items(C1Steps.stored("Kept")!!))
    }
}
