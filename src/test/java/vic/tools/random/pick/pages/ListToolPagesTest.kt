/*
 * Robolectric tests of the list draw, combination, Q&A and card draw pages, plus a check that
 * every list page's picker follows a renamed list. open() launches MainActivity, replaces all
 * saved lists through ListDataRepository on a worker, and taps a home tile. The first list passed
 * is stored newest, so it opens as the page's default. All steps go through the private tap(),
 * which spaces taps at least 550 ms apart in real time and idles the main looper. chooseList and
 * dialog() act on whichever dialog was shown last.
 */
package vic.tools.random.pick.pages

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import java.time.Duration
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** List draw, combination, Q&A and card draw, each opened from its home tile over two saved lists. */
@RunWith(RobolectricTestRunner::class)
class ListToolPagesTest {
    /**
     * Set by open(); each call to open() launches a new activity.
     */
    private lateinit var activity: MainActivity
    /**
     * Five entries against three in colours; the shorter colours list sets the caps and pair
     * counts asserted below.
     */
    private val fruits = listOf("Apple", "Banana", "Cherry", "Date", "Elder")
    private val colours = listOf("Red", "Green", "Blue")

    @After fun tearDown() = stopKoin()

    /** Saves the lists through the app's repository (newest first in getAll), then taps [tile]. */
    private fun open(tile: Int, vararg lists: Pair<String, List<String>>) {
        activity = TestSupport.launchMain().get()
        // Repository calls run through TestSupport.onWorker, off the main thread, and finish
        // before the tile is tapped.
        TestSupport.onWorker {
            val repository: ListDataRepository = GlobalContext.get().get()
            repository.deleteAll()
            lists.forEachIndexed { i, (name, items) ->
                repository.insert(ListData(name, JSONArray(items).toString(), false, 9000L - i, 9000L - i))
            }
        }
        tap(activity.findViewById(tile))
    }

    /**
     * Wall-clock time of the previous tap; starting at 0 makes the first tap skip the sleep.
     */
    private var lastTap = 0L

    /** The pages drop taps closer than 500 ms apart (real time, the app's classes are not shadowed). */
    private fun tap(view: View) {
        // Sleeps only what remains of 550 ms since the last tap, e.g. 350 ms if the last tap was
        // 200 ms ago.
        Thread.sleep(maxOf(0L, lastTap + 550 - System.currentTimeMillis()))
        // Then runs 600 ms of queued main-looper work, so posted UI updates land before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        TestSupport.click(view)
        // Recorded after the click, so the time the click itself takes counts toward the next gap.
        lastTap = System.currentTimeMillis()
    }

    private fun v(id: Int): View = activity.findViewById(id)
    private fun text(id: Int) = (v(id) as TextView).text.toString()
    /**
     * The most recent dialog; !! fails the test when none was shown.
     */
    private fun dialog(): Dialog = TestSupport.latestDialog()!!

    /** Picks [name] in the select-list dialog that [button] opens and saves it. */
    private fun chooseList(button: Int, name: String) {
        // Kept so the wait below can tell a newly opened picker from an older dialog by identity.
        val before = TestSupport.latestDialog()
        tap(v(button))
        TestSupport.waitFor { TestSupport.latestDialog() !== before && dialog().isShowing }
        val group = dialog().findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == name }.isChecked = true
        tap(dialog().findViewById<Button>(R.id.dialog_list_select_btn_save))
        // Saving must close the picker.
        assertFalse(dialog().isShowing)
    }

    /** The texts of the [childId] views in each row of [area]. */
    private fun rows(area: Int, childId: Int): List<String> {
        val group = v(area) as ViewGroup
        // Every row must contain a TextView with childId.
        return (0 until group.childCount).map { group.getChildAt(it).findViewById<TextView>(childId).text.toString() }
    }

    @Test
    fun listDraw_chooseListCountAndDrawWithoutRepeats() {
        open(R.id.home_lay_btn_list_draw, "Fruits" to fruits, "Colours" to colours)
        // Fruits, passed first, is the default list.
        TestSupport.waitFor { text(R.id.list_draw_txt_list_name) == "Fruits" }
        assertEquals("Items: 5", text(R.id.list_draw_txt_list_quantity))

        tap(v(R.id.list_draw_lay_btn_sample_count))
        val countDialog = dialog()
        val edit = countDialog.findViewById<EditText>(R.id.dialog_list_draw_set_sample_count_edit_value)
        // An empty count is refused with a toast and the dialog stays open; entering 4 afterwards
        // saves and closes it.
        edit.setText("")
        tap(countDialog.findViewById(R.id.dialog_list_draw_set_sample_count_btn_save))
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast())
        assertTrue(countDialog.isShowing)
        edit.setText("4")
        tap(countDialog.findViewById(R.id.dialog_list_draw_set_sample_count_btn_save))
        assertFalse(countDialog.isShowing)
        assertEquals("4", text(R.id.list_draw_txt_sample_count_value))

        tap(v(R.id.list_draw_fab_btn_play))
        val names = rows(R.id.list_draw_lay_auto_add_item_area, R.id.custom_list_pick_add_item_txt_name)
        // Rows are numbered 1. to 4. in draw order.
        assertEquals(listOf("1.", "2.", "3.", "4."), rows(R.id.list_draw_lay_auto_add_item_area, R.id.custom_list_pick_add_item_txt_count))
        // Four distinct fruits out of five: repeats are off.
        assertEquals(4, names.toSet().size)
        assertTrue(fruits.containsAll(names))

        assertEquals(View.VISIBLE, v(R.id.list_draw_fab_btn_share).visibility)
        tap(v(R.id.list_draw_fab_btn_share))
        val shared = TestSupport.sharedText()
        assertTrue(shared, shared.contains("Fruits") && names.all { shared.contains(it) })

        // Another list: without repeats the count is capped at its size and every entry comes once.
        chooseList(R.id.list_draw_lay_btn_default_check, "Colours")
        TestSupport.waitFor { text(R.id.list_draw_txt_list_name) == "Colours" }
        // Switching to the three colours lowers the stored count of 4 to 3.
        assertEquals("3", text(R.id.list_draw_txt_sample_count_value))
        tap(v(R.id.list_draw_fab_btn_play))
        assertEquals(colours.sorted(), rows(R.id.list_draw_lay_auto_add_item_area, R.id.custom_list_pick_add_item_txt_name).sorted())
    }

    @Test
    fun listDraw_repeatOnKeepsACountAboveTheListSize() {
        open(R.id.home_lay_btn_list_draw, "Colours" to colours, "Fruits" to fruits)
        TestSupport.waitFor { text(R.id.list_draw_txt_list_name) == "Colours" }
        // Turns repeat on first, which lets a count of 7 stand on a three-item list.
        tap(v(R.id.list_draw_lay_btn_repeat_area))
        tap(v(R.id.list_draw_lay_btn_sample_count))
        dialog().findViewById<EditText>(R.id.dialog_list_draw_set_sample_count_edit_value).setText("7")
        tap(dialog().findViewById(R.id.dialog_list_draw_set_sample_count_btn_save))
        assertEquals("7", text(R.id.list_draw_txt_sample_count_value))
        tap(v(R.id.list_draw_fab_btn_play))
        val names = rows(R.id.list_draw_lay_auto_add_item_area, R.id.custom_list_pick_add_item_txt_name)
        assertEquals(7, names.size)
        // Seven draws from three colours must contain repeats.
        assertTrue(colours.containsAll(names))

        tap(v(R.id.list_draw_lay_btn_repeat_area))
        // Turning repeat off again caps the count back to the list size, 3.
        assertEquals("3", text(R.id.list_draw_txt_sample_count_value))
    }

    @Test
    fun combination_singleAndFullAllocation() {
        open(R.id.home_lay_btn_double_list_draw, "Fruits" to fruits, "Colours" to colours)
        // Both pickers start on the newest list, Fruits; only list two is changed.
        TestSupport.waitFor { text(R.id.list_combination_txt_sample_list_name_two) == "Fruits" }
        chooseList(R.id.list_combination_lay_btn_sample_list_two, "Colours")
        TestSupport.waitFor { text(R.id.list_combination_txt_sample_list_name_two) == "Colours" }
        assertEquals("Fruits", text(R.id.list_combination_txt_sample_list_name_one))

        tap(v(R.id.list_combination_fab_btn_play))
        val one = rows(R.id.list_combination_lay_auto_add_item_area_one, R.id.custom_list_pick_add_item_txt_name)
        val two = rows(R.id.list_combination_lay_auto_add_item_area_two, R.id.custom_list_pick_add_item_txt_name)
        // Single mode draws one entry from each list.
        assertEquals(1, one.size)
        assertEquals(1, two.size)
        assertTrue(one[0] in fruits && two[0] in colours)
        tap(v(R.id.list_combination_fab_btn_share))
        assertTrue(TestSupport.sharedText().contains(one[0]))

        // The fully allocated toggle swaps the single-result layout for the paired one.
        tap(v(R.id.list_combination_lay_btn_fully_allocated_area))
        assertEquals(View.VISIBLE, v(R.id.list_combination_lay_full_allocate).visibility)
        assertEquals(View.GONE, v(R.id.list_combination_lay_single_allocate).visibility)
        tap(v(R.id.list_combination_fab_btn_play))
        // Pairs by position: as many rows as the shorter list, each entry used at most once.
        val left = rows(R.id.list_combination_lay_auto_add_item_area_full_allocate, R.id.list_combination_fully_title_one)
        val right = rows(R.id.list_combination_lay_auto_add_item_area_full_allocate, R.id.list_combination_fully_title_two)
        // All three colours appear on the right, paired with three distinct fruits on the left.
        assertEquals(colours.sorted(), right.sorted())
        assertEquals(3, left.toSet().size)
        assertTrue(fruits.containsAll(left))
        tap(v(R.id.list_combination_fab_btn_share))
        val shared = TestSupport.sharedText()
        // Each pair appears in the shared text as left - right, e.g. Apple - Blue.
        left.indices.forEach { assertTrue(shared, shared.contains("${left[it]} - ${right[it]}")) }
    }

    @Test
    fun qAndA_answerAtTheQuestionsPosition() {
        val questions = listOf("Q0", "Q1", "Q2", "Q3")
        // Answers mirror questions by index, so Q2 pairs with A2 and the expected answer is built
        // from the question's suffix.
        open(R.id.home_lay_btn_q_and_a, "Questions" to questions, "Answers" to questions.map { "A" + it.drop(1) })
        TestSupport.waitFor { text(R.id.list_q_and_a_txt_list_one_question) == "Questions" }
        chooseList(R.id.list_q_and_a_lay_btn_list_answer, "Answers")
        TestSupport.waitFor { text(R.id.list_q_and_a_txt_list_name_answer) == "Answers" }
        assertEquals("Items: 4", text(R.id.list_q_and_a_txt_list_quantity_answer))

        // Three separate draws, each with its own answer check.
        repeat(3) {
            tap(v(R.id.list_q_and_a_fab_btn_play))
            val question = text(R.id.list_q_and_a_txt_question_show)
            assertTrue(question in questions)
            // Tapping the question opens a dialog showing the answer at the question's position.
            tap(v(R.id.list_q_and_a_lay_question_area))
            assertEquals("A" + question.drop(1), dialog().findViewById<TextView>(R.id.dialog_q_and_a_txt_answer).text.toString())
            tap(dialog().findViewById(R.id.dialog_q_and_a_btn_confirm))
            assertFalse(dialog().isShowing)
        }
    }

    /** Every list page: a shown list renamed elsewhere (no name matches) still leaves its list picker working. */
    @Test
    fun listPickersOpenWhenTheShownListWasRenamed() {
        // Each triple is a home tile, its page's list picker button and the label showing the list
        // name.
        val pages = listOf(
            Triple(R.id.home_lay_btn_list_draw, R.id.list_draw_lay_btn_default_check, R.id.list_draw_txt_list_name),
            Triple(R.id.home_lay_btn_double_list_draw, R.id.list_combination_lay_btn_sample_list_one, R.id.list_combination_txt_sample_list_name_one),
            Triple(R.id.home_lay_btn_q_and_a, R.id.list_q_and_a_lay_btn_list_question, R.id.list_q_and_a_txt_list_one_question),
            Triple(R.id.home_lay_btn_card_draw, R.id.card_draw_lay_btn_default_check, R.id.card_draw_txt_show_target_list_data),
            Triple(R.id.home_lay_btn_circle_pick, R.id.wheel_lay_btn_default_check, R.id.wheel_txt_list_name),
            Triple(R.id.home_lay_btn_group_list, R.id.list_group_lay_btn_default_check, R.id.list_group_txt_list_name))
        for ((tile, picker, name) in pages) {
            // open() relaunches the activity and resets the saved lists, so each page starts from
            // Fruits.
            open(tile, "Fruits" to fruits, "Colours" to colours)
            TestSupport.waitFor { text(name).contains("Fruits") }
            TestSupport.onWorker {
                val repository: ListDataRepository = GlobalContext.get().get()
                // Renames Fruits to Basket after the page has shown it, so the page's shown name
                // no longer matches any saved list.
                repository.update(repository.findByKeyName("Fruits")!!.apply { keyName = "Basket" })
            }
            chooseList(picker, "Basket")
            TestSupport.waitFor { text(name).contains("Basket") }
        }
    }

    @Test
    fun cardDraw_twoCardsOpenedInOneSpinEachCloseTheirOwnResult() {
        open(R.id.home_lay_btn_card_draw, "Fruits" to fruits)
        TestSupport.waitFor { text(R.id.card_draw_txt_show_target_list_data).contains("Fruits") }
        tap(v(R.id.card_draw_fab_btn_play))
        val area = v(R.id.card_draw_draw_lay_show_result_area) as ViewGroup
        // The deal is ready once the first row holds at least two cards.
        TestSupport.waitFor { area.childCount > 0 && (area.getChildAt(0) as ViewGroup).childCount > 1 }
        val row = area.getChildAt(0) as ViewGroup
        // Clicks the cards directly, bypassing tap(), with a real 550 ms pause between them so the
        // second click is not dropped, and with no looper idling until both clicks are in.
        row.getChildAt(0).performClick()
        Thread.sleep(550)
        row.getChildAt(1).performClick()
        // Then runs 700 ms of queued main-thread work so both result dialogs get shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // Only result dialogs carry the result text view.
        val results = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.dialog_circle_txt_result) != null }
        assertEquals(2, results.size)
        // Confirms newest first; each confirm must close its own dialog, so none stays showing.
        results.reversed().forEach { it.findViewById<Button>(R.id.dialog_circle_result_btn_confirm).performClick() }
        assertTrue(results.none { it.isShowing })
    }

    @Test
    fun cardDraw_dealOpenEachOnceGameOverAndLeave() {
        open(R.id.home_lay_btn_card_draw, "Fruits" to fruits, "Colours" to colours)
        TestSupport.waitFor { text(R.id.card_draw_txt_show_target_list_data).contains("Fruits") }
        chooseList(R.id.card_draw_lay_btn_default_check, "Colours")
        TestSupport.waitFor { text(R.id.card_draw_txt_show_target_list_data).contains("Colours") }

        val area = v(R.id.card_draw_draw_lay_show_result_area) as ViewGroup
        // Cards are flattened across rows in display order.
        fun cards() = (0 until area.childCount).flatMap { r ->
            val row = area.getChildAt(r) as ViewGroup
            (0 until row.childCount).map { row.getChildAt(it) as TextView }
        }
        tap(v(R.id.card_draw_fab_btn_play))
        TestSupport.waitFor { cards().size == 3 }
        val cards = cards()
        // Cards are labelled 1 to 3 by position, while their tags are a permutation of the list
        // indexes 0 to 2.
        assertEquals(listOf("1", "2", "3"), cards.map { it.text.toString() })
        assertEquals(listOf(0, 1, 2), cards.map { it.tag as Int }.sorted())

        val opened = mutableListOf<String>()
        for (card in cards) {
            val before = TestSupport.latestDialog()
            tap(card)
            TestSupport.waitFor { TestSupport.latestDialog() !== before && dialog().isShowing }
            opened += dialog().findViewById<TextView>(R.id.dialog_circle_txt_result).text.toString()
            // The tag is the card's list index: a card tagged 2 reveals colours[2], Blue.
            assertEquals(colours[card.tag as Int], opened.last())
            // An opened card turns INVISIBLE.
            assertEquals(View.INVISIBLE, card.visibility)
            tap(card) // an opened card does not open again
            // dialog() is still this card's result dialog, since the second tap opened nothing
            // new.
            tap(dialog().findViewById(R.id.dialog_circle_result_btn_confirm))
        }
        assertEquals(colours.sorted(), opened.sorted())
        // After three of three cards the process reads 3 / 3 and a game over dialog is shown.
        assertEquals("Total count :  3  /  3", text(R.id.card_draw_txt_show_draw_process))
        tap(dialog().findViewById(R.id.dialog_gave_over_btn_confirm))
        // Confirming game over clears the dealt cards.
        assertEquals(0, area.childCount)

        tap(v(R.id.card_draw_fab_btn_play))
        TestSupport.waitFor { cards().size == 3 }
        // Leaving mid-game goes through the leave dialog and removes the page fragment.
        tap(v(R.id.card_draw_lay_btn_back))
        tap(dialog().findViewById(R.id.dialog_quick_draw_leave_game_btn_leave))
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_CARD_DRAW_TAG") == null }
    }
}
