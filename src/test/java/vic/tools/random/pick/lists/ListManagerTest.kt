/*
 * Robolectric tests of the list manager page: its cards, the hover menu on a card, the checks on
 * the create field, and copying and deleting a list. Each test seeds lists with saveLists, opens
 * the page through ListManagerSteps, then acts with taps and touches. It checks both what the
 * screen shows and what stored reads back from the repository. Results that arrive later are
 * awaited with TestSupport.waitFor instead of being asserted at once. tearDown stops Koin so the
 * next test starts with a fresh context.
 */
package vic.tools.random.pick.lists

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.lists.ListManagerSteps.answerDialog
import vic.tools.random.pick.lists.ListManagerSteps.cards
import vic.tools.random.pick.lists.ListManagerSteps.openListManager
import vic.tools.random.pick.lists.ListManagerSteps.page
import vic.tools.random.pick.TestSupport.saveLists
import vic.tools.random.pick.lists.ListManagerSteps.stored
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.lists.ListManagerSteps.text
import vic.tools.random.pick.lists.ListManagerSteps.touch

/** Job 11: the list manager's cards, hover menu, create check, copy and delete. */
@RunWith(RobolectricTestRunner::class)
class ListManagerTest {

    /**
     * Formats a string resource with its arguments, so the expected texts follow the app's
     * resources instead of copies of their wording.
     */
    private fun str(id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<android.app.Application>().getString(id, *args)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun cardsShowNameAndCountAndTheHoverMenuOpensTheEditPage() {
        saveLists("Lunch" to listOf("Rice", "Noodles", "Soup"))
        val controller = openListManager()
        val card = cards(controller, 1)[0]
        assertEquals("Lunch", text(card, R.id.list_data_add_txt_title))
        // Only the end of the count text is checked, so any label before the 3 still passes.
        assertTrue(text(card, R.id.list_data_add_txt_contain).trim().endsWith("3"))
        // The edit button is not in the card until the hover menu is up, so findViewById gives
        // null here.
        assertNull(card.findViewById<View>(R.id.list_data_lay_btn_edit))

        // The hover menu is brought up by a touch on the card.
        touch(card)
        assertTrue(card.findViewById<View>(R.id.list_data_lay_btn_edit).isShown)
        tap(card.findViewById(R.id.list_data_lay_btn_edit))
        TestSupport.waitFor { page(controller, "FRG_LIST_EDIT_TAG") != null }
    }

    @Test
    fun createShowsItsErrorsAndANewNameOpensTheAddPage() {
        saveLists("Lunch" to listOf("Rice", "Noodles"))
        val controller = openListManager()
        val view = page(controller, "FRG_LIST_DATA_TAG")!!
        val edit = view.findViewById<EditText>(R.id.list_data_edit_list_title)
        val create = view.findViewById<Button>(R.id.list_data_btn_create)
        val error = view.findViewById<TextView>(R.id.list_data_txt_error_show)
        // The fab brings up the input panel. The panel's alpha reaches 1 only as the window is
        // drawn, which is what drawUntil does.
        TestSupport.click(view.findViewById(R.id.fab))
        ListManagerSteps.drawUntil(controller) { view.findViewById<View>(R.id.list_data_input_panel).alpha == 1f }

        // An empty title is refused at once, so the error is asserted without waiting.
        tap(create)
        assertEquals(str(R.string.list_add_title_empty), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)

        edit.setText("Lunch")
        tap(create)
        // The same-name error is awaited rather than asserted at once.
        TestSupport.waitFor { error.text.toString() == str(R.string.list_add_add_same_key_title) && error.visibility == View.VISIBLE }

        edit.setText("Dinner")
        tap(create)
        // A free name opens the add page and passes it the name under LIST_ADD_OBJ_KEY, for
        // example "Dinner".
        TestSupport.waitFor { page(controller, "FRG_LIST_ADD_TAG") != null }
        val addPage = controller.get().supportFragmentManager.findFragmentByTag("FRG_LIST_ADD_TAG")!!
        assertEquals("Dinner", addPage.requireArguments().getString("LIST_ADD_OBJ_KEY"))
    }

    @Test
    fun copySavesACopyUnderTheNewName() {
        saveLists("Lunch" to listOf("Rice", "Noodles"))
        val controller = openListManager()
        val card = cards(controller, 1)[0]
        touch(card)
        tap(card.findViewById(R.id.list_data_lay_btn_copy))
        // The dialog names the source list through the list_copy_dialog_copy_from format.
        assertEquals(str(R.string.list_copy_dialog_copy_from, "Lunch"),
            TestSupport.latestDialog()!!.findViewById<TextView>(R.id.dialog_copy_list_txt_copy_from).text.toString())

        answerDialog(R.id.dialog_copy_list_edit_list_name, "Lunch 2", R.id.dialog_copy_list_btn_copy)
        val names = cards(controller, 2).map { text(it, R.id.list_data_add_txt_title) }
        // The names are compared as a set because the order of the cards is not asserted.
        assertEquals(setOf("Lunch", "Lunch 2"), names.toSet())
        // The copy keeps both the items and their order.
        assertEquals(listOf("Rice", "Noodles"), stored()["Lunch 2"])
        assertEquals(str(R.string.list_copy_list_data_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRemovesTheListAndTheOpenPagesRefresh() {
        saveLists("Lunch" to listOf("Rice", "Noodles"), "Dinner" to listOf("Soup", "Pasta"))
        // Starts from the list draw page so the test can check that a page already open follows
        // the deletion.
        val controller = TestSupport.launchMain()
        tap(controller.get().findViewById(R.id.home_lay_btn_list_draw))
        TestSupport.waitFor { page(controller, "FRG_RANDOM_LIST_DRAW_TAG") != null }
        val draw = page(controller, "FRG_RANDOM_LIST_DRAW_TAG")!!
        val drawName = draw.findViewById<TextView>(R.id.list_draw_txt_list_name)
        TestSupport.waitFor { drawName.text.isNotEmpty() }
        val shown = drawName.text.toString()
        // The test does not fix which list the draw page shows first, so it deletes whichever one
        // is shown and expects the other to remain. For example, if "Dinner" is shown, other is
        // "Lunch".
        val other = if (shown == "Lunch") "Dinner" else "Lunch"

        // The draw page's edit-list button opens the manager above it.
        tap(draw.findViewById(R.id.list_draw_lay_btn_edit_list))
        val card = cards(controller, 2).first { text(it, R.id.list_data_add_txt_title) == shown }
        touch(card)
        tap(card.findViewById(R.id.list_data_lay_btn_delete))
        tap(TestSupport.latestDialog()!!.findViewById(R.id.dialog_list_data_delete_item_btn_delete))

        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.list_data_delete_list_data_success) }
        // One card is left, and its name is the list that was not deleted.
        assertEquals(listOf(other), cards(controller, 1).map { text(it, R.id.list_data_add_txt_title) })
        assertEquals(setOf(other), stored().keys)
        // The draw page, still open under the manager, switches to the remaining list.
        TestSupport.waitFor { drawName.text.toString() == other }
    }

    /** Rules: a name in use is refused on create and on copy; the check is by name, never by id. */
    @Test
    fun duplicateNamesAreRefusedOnCreateAndCopy() {
        saveLists("Lunch" to listOf("Rice", "Noodles"), "Dinner" to listOf("Soup", "Pasta"))
        val controller = openListManager()
        val view = page(controller, "FRG_LIST_DATA_TAG")!!
        val edit = view.findViewById<EditText>(R.id.list_data_edit_list_title)
        val error = view.findViewById<TextView>(R.id.list_data_txt_error_show)
        val card = cards(controller, 2).first { text(it, R.id.list_data_add_txt_title) == "Lunch" }

        touch(card)
        tap(card.findViewById(R.id.list_data_lay_btn_copy))
        answerDialog(R.id.dialog_copy_list_edit_list_name, "Dinner", R.id.dialog_copy_list_btn_copy)
        // A refused copy name gives a toast and keeps the copy dialog open for another name.
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.list_add_add_same_key_title) }
        assertTrue(TestSupport.latestDialog()!!.isShowing)
        // Both lists are unchanged, so nothing was copied.
        assertEquals(mapOf("Lunch" to listOf("Rice", "Noodles"), "Dinner" to listOf("Soup", "Pasta")), stored())
        // Leave closes the copy dialog before the create field is used.
        tap(TestSupport.latestDialog()!!.findViewById(R.id.dialog_copy_list_btn_leave))

        edit.setText("Dinner")
        tap(view.findViewById(R.id.list_data_btn_create))
        TestSupport.waitFor { error.visibility == View.VISIBLE }
        assertEquals(str(R.string.list_add_add_same_key_title), error.text.toString())
        // No add page opens for a refused name.
        assertNull(page(controller, "FRG_LIST_ADD_TAG"))

        // A name that is only some list's id is free.
        edit.setText(ListManagerSteps.idOf("Lunch").toString())
        tap(view.findViewById(R.id.list_data_btn_create))
        TestSupport.waitFor { page(controller, "FRG_LIST_ADD_TAG") != null }
    }
}
