/*
 * Robolectric rule tests for the random number, quick draw, dice roller, group and list draw
 * pages, each driven through GamePageSteps. A test launches the app, opens a page from its home
 * tile, sets values through dialogs, taps, then reads texts, result cells and saved prefs. refused
 * types a value into the open dialog, saves, and reports whether the dialog stayed up with the
 * null-messages toast; every refusal in these tests is checked this way. Every test runs in native
 * graphics mode, which draws real pixels, on a fixed 360x640 dp xhdpi screen.
 */
package vic.tools.random.pick.pages

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.contain.custom.CircleView

/** The caps, refusals and endings the random number, quick draw, dice and wheel pages rest on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GamePageRulesTest {

    @After
    fun tearDown() = stopKoin()

    /** Types [value] into the open dialog and saves; a refused value leaves the dialog up with a toast. */
    private fun refused(editId: Int, value: String, saveId: Int): Boolean {
        // The reset stops an earlier toast from making a refusal look true.
        ShadowToast.reset()
        val dialog = TestSupport.latestDialog()!!
        dialog.findViewById<EditText>(editId).setText(value)
        TestSupport.click(dialog.findViewById<Button>(saveId))
        // Both conditions must hold. A dialog left up without the toast, or the toast with the
        // dialog closed, counts as not refused.
        return dialog.isShowing && ShadowToast.getTextOfLatestToast() == GamePageSteps.activity.getString(R.string.dialog_error_null_messages)
    }

    @Test
    fun randomNumberCountIsCappedAtTheRangeWithoutRepeatsAndEmptyInputIsRefused() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_number, "FRG_RANDOM_NUMBER_TAG")
        setValue(R.id.random_number_lay_btn_min_area, R.id.dialog_set_number_edit_value, "1", R.id.dialog_set_number_btn_save)
        setValue(R.id.random_number_lay_btn_max_area, R.id.dialog_set_number_edit_value, "4", R.id.dialog_set_number_btn_save)
        setValue(R.id.random_number_lay_btn_target_count_area, R.id.dialog_set_target_count_edit_value, "9", R.id.dialog_set_target_count_btn_save)
        // With repeats allowed, a count of 9 is kept even though the range 1..4 holds only 4
        // values.
        assertEquals("9", text(R.id.random_number_txt_target_count_value))
        // Turning repeats off caps the count at the size of the range: 1..4 holds 4 values, so 9
        // becomes 4 both on screen and in prefs.
        tap(R.id.random_number_lay_btn_repeat_area)
        assertEquals("4" to 4, text(R.id.random_number_txt_target_count_value) to prefs().targetCountValue)
        // Lowering the maximum to 2 caps the count again, to the 2 values of 1..2.
        setValue(R.id.random_number_lay_btn_max_area, R.id.dialog_set_number_edit_value, "2", R.id.dialog_set_number_btn_save)
        assertEquals("2", text(R.id.random_number_txt_target_count_value))

        tap(R.id.random_number_lay_btn_target_count_area)
        // An empty count is refused. dismiss then closes the dialog the refusal left open.
        assertTrue(refused(R.id.dialog_set_target_count_edit_value, "", R.id.dialog_set_target_count_btn_save))
        TestSupport.latestDialog()!!.dismiss()
        tap(R.id.random_number_lay_btn_min_area)
        assertTrue(refused(R.id.dialog_set_number_edit_value, "", R.id.dialog_set_number_btn_save))
        // A lone minus sign is refused just like empty input.
        assertTrue(refused(R.id.dialog_set_number_edit_value, "-", R.id.dialog_set_number_btn_save))
        TestSupport.latestDialog()!!.dismiss()
        // The refused inputs changed nothing: min 1, max 2, count 2.
        assertEquals(listOf(1, 2, 2), listOf(prefs().minValue, prefs().maxValue, prefs().targetCountValue))

        // A minimum above the maximum lifts the maximum, and the count follows the one-value range.
        setValue(R.id.random_number_lay_btn_min_area, R.id.dialog_set_number_edit_value, "7", R.id.dialog_set_number_btn_save)
        // A minimum of 7 over a maximum of 2 gives the range 7..7, which holds one value, so the
        // count drops from 2 to 1.
        assertEquals(listOf("7", "7", "1"), listOf(R.id.random_number_txt_min_value, R.id.random_number_txt_max_value, R.id.random_number_txt_target_count_value).map { text(it) })
        tap(R.id.random_number_fab_btn_play)
        // The share button appearing marks the end of the draw.
        waitFor { visible(R.id.random_number_fab_btn_share) }
        // The single result is 7, the only value in the range.
        assertEquals(listOf("7"), cells(R.id.random_number_lay_show_result_area).map { (it as TextView).text.toString() })
    }

    @Test
    fun quickDrawTargetIsCappedAtTheTotalAndEmptyInputIsRefused() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_quick_draw, "FRG_QUICK_DRAW_TAG")
        setValue(R.id.quick_draw_lay_btn_total_count, R.id.dialog_set_quick_draw_edit, "5", R.id.dialog_set_quick_draw_btn_save)
        setValue(R.id.quick_draw_lay_btn_num_target, R.id.dialog_set_quick_draw_edit, "8", R.id.dialog_set_quick_draw_btn_save)
        // A target of 8 over a total of 5 is capped to 5, both on screen and in prefs.
        assertEquals("5" to 5, text(R.id.quick_draw_txt_num_target_value) to prefs().quickDrawNumTargetValue)
        // Each of the two dialogs must refuse empty input, and each is dismissed before the next
        // tap.
        for (button in listOf(R.id.quick_draw_lay_btn_num_target, R.id.quick_draw_lay_btn_total_count)) {
            tap(button)
            assertTrue(refused(R.id.dialog_set_quick_draw_edit, "", R.id.dialog_set_quick_draw_btn_save))
            TestSupport.latestDialog()!!.dismiss()
        }
        // A total below the target lowers the target with it.
        setValue(R.id.quick_draw_lay_btn_total_count, R.id.dialog_set_quick_draw_edit, "3", R.id.dialog_set_quick_draw_btn_save)
        // A total of 3, below the target of 5, pulls the target down to 3.
        assertEquals(listOf(3, 3), listOf(prefs().quickDrawTotalCountValue, prefs().quickDrawNumTargetValue))
        assertEquals("3", text(R.id.quick_draw_txt_num_target_value))
    }

    /** A zero is refused however it is typed ("00" too), and so is a negative count, on every count dialog. */
    @Test
    fun zeroAndNegativeCountsAreRefusedByEveryCountDialog() = with(GamePageSteps) {
        // Seeded once before the pages are launched, so the group and list draw pages have a list
        // to work on.
        TestSupport.saveLists("Team" to listOf("t1", "t2", "t3"))
        // Launches afresh for each page and opens that page's count dialog; both "00" and "-3"
        // must be refused.
        fun countRefused(tile: Int, tag: String, button: Int, edit: Int, save: Int): Boolean {
            launch()
            open(tile, tag)
            tap(button)
            // With &&, a failure on "00" skips the "-3" attempt. The dialog is dismissed in either
            // case.
            return (refused(edit, "00", save) && refused(edit, "-3", save)).also { TestSupport.latestDialog()!!.dismiss() }
        }
        assertTrue(countRefused(R.id.home_lay_btn_group_list, "FRG_GROUP_LIST_TAG", R.id.list_group_lay_btn_group_count,
            R.id.dialog_set_list_group_count_edit_value, R.id.dialog_set_list_group_count_btn_save))
        assertTrue(countRefused(R.id.home_lay_btn_number, "FRG_RANDOM_NUMBER_TAG", R.id.random_number_lay_btn_target_count_area,
            R.id.dialog_set_target_count_edit_value, R.id.dialog_set_target_count_btn_save))
        assertTrue(countRefused(R.id.home_lay_btn_quick_draw, "FRG_QUICK_DRAW_TAG", R.id.quick_draw_lay_btn_num_target,
            R.id.dialog_set_quick_draw_edit, R.id.dialog_set_quick_draw_btn_save))
        assertTrue(countRefused(R.id.home_lay_btn_list_draw, "FRG_RANDOM_LIST_DRAW_TAG", R.id.list_draw_lay_btn_sample_count,
            R.id.dialog_list_draw_set_sample_count_edit_value, R.id.dialog_list_draw_set_sample_count_btn_save))
        assertTrue(countRefused(R.id.home_lay_btn_dice_roller, "FRG_DICE_ROLLER_TAG", R.id.dice_roller_lay_btn_dice_count,
            R.id.dialog_set_dice_count_edit_value, R.id.dialog_set_dice_count_btn_save))
        with(prefs()) {
            // Every saved count is still positive after all the refusals.
            assertTrue(listOf(listGroupCountValue, targetCountValue, quickDrawNumTargetValue, listOrderSampleCountValue, diceCountValue).all { it > 0 })
        }
    }

    @Test
    fun quickDrawEndsWithGameOverOnceEveryTargetIsFoundAndConfirmResets() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_quick_draw, "FRG_QUICK_DRAW_TAG")
        setValue(R.id.quick_draw_lay_btn_total_count, R.id.dialog_set_quick_draw_edit, "7", R.id.dialog_set_quick_draw_btn_save)
        setValue(R.id.quick_draw_lay_btn_num_target, R.id.dialog_set_quick_draw_edit, "2", R.id.dialog_set_quick_draw_btn_save)
        tap(R.id.quick_draw_fab_btn_play)
        // Play lays out one cell for each of the 7 in the total.
        waitFor { cells(R.id.quick_draw_lay_show_result_area).size == 7 }
        // Winning cells carry the tag "1", and the target of 2 gives exactly two of them.
        val winners = cells(R.id.quick_draw_lay_show_result_area).filter { it.tag == "1" }
        assertEquals(2, winners.size)
        tap(winners[0])
        tap(winners[1])
        // The game over dialog is awaited by its confirm button, since it appears only after the
        // second winner is tapped.
        waitFor { TestSupport.latestDialog()?.findViewById<View>(R.id.dialog_gave_over_btn_confirm) != null }
        val over = TestSupport.latestDialog()!!
        assertTrue(over.isShowing)
        TestSupport.click(over.findViewById<Button>(R.id.dialog_gave_over_btn_confirm))
        assertFalse(over.isShowing)
        // Confirm clears the result cells and hides the draw progress text.
        assertTrue(cells(R.id.quick_draw_lay_show_result_area).isEmpty())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.quick_draw_txt_show_draw_process).visibility)
        // Idle again: play starts a new game instead of asking to leave.
        tap(R.id.quick_draw_fab_btn_play)
        waitFor { cells(R.id.quick_draw_lay_show_result_area).size == 7 }
    }

    @Test
    fun diceCountIsCappedAt15InBluffingModeWhichCoversTheDiceAndBlocksBack() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_dice_roller, "FRG_DICE_ROLLER_TAG")
        setValue(R.id.dice_roller_lay_btn_dice_count, R.id.dialog_set_dice_count_edit_value, "20", R.id.dialog_set_dice_count_btn_save)
        // Outside bluffing mode a count of 20 is kept.
        assertEquals("20", text(R.id.dice_roller_txt_dice_count_value))
        tap(R.id.dice_roller_lay_btn_bluffing_area)
        assertTrue(activity.findViewById<AppCompatCheckBox>(R.id.dice_roller_checkbox_bluffing).isChecked)
        // Turning bluffing on caps the count at 15, both on screen and in prefs.
        assertEquals("15" to 15, text(R.id.dice_roller_txt_dice_count_value) to prefs().diceCountValue)
        setValue(R.id.dice_roller_lay_btn_dice_count, R.id.dialog_set_dice_count_edit_value, "30", R.id.dialog_set_dice_count_btn_save)
        // While bluffing, a larger count of 30 is capped to 15 again.
        assertEquals("15", text(R.id.dice_roller_txt_dice_count_value))

        tap(R.id.dice_roller_fab_btn_play)
        assertEquals(15, cells(R.id.dice_roller_lay_show_result_area).size)
        // In bluffing mode the dice are covered, and the result text and share button stay hidden
        // until unlock.
        assertTrue(visible(R.id.dice_roller_lay_bluffing_mode_over_layer))
        assertFalse(visible(R.id.dice_roller_txt_show_dice_result) || visible(R.id.dice_roller_fab_btn_share))
        tap(R.id.dice_roller_lay_btn_unlock_bluffing_mode)
        assertFalse(visible(R.id.dice_roller_lay_bluffing_mode_over_layer))

        // Back in bluffing mode leaves the dice page open.
        activity.onBackPressed()
        TestSupport.idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("FRG_DICE_ROLLER_TAG"))
        // Turning bluffing off lets back close the page.
        tap(R.id.dice_roller_lay_btn_bluffing_area)
        activity.onBackPressed()
        waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_DICE_ROLLER_TAG") == null }
    }

    @Test
    fun wheelResultIsTheSliceUnderThePointerForSeveralListSizes() {
        val activity = GamePageSteps.launch()
        // Builds a CircleView directly and lays it out at 400 by 400, apart from any page.
        val wheel = CircleView(activity, Robolectric.buildAttributeSet().build())
        wheel.layout(0, 0, 400, 400)
        var result: String? = null
        wheel.setCircleCallback(object : CircleView.CircleCallback {
            override fun onSelected(selected: String) { result = selected }
        })
        // Several list sizes, odd and even, small and large, with four spins each.
        for (size in listOf(2, 3, 7, 11, 13, 50)) {
            val items = ArrayList((0 until size).map { "item$it" })
            wheel.setDataArray(items)
            repeat(4) {
                result = null
                wheel.spin()
                // Seven seconds of main looper time are idled so each spin can end and report
                // before its result is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
                // indexOf gives -1 when no result was reported, which the next assertion catches.
                val index = items.indexOf(result)
                assertTrue("size $size gave $result", index >= 0)
                // The reported item must be the slice under the pointer, compared by slice colour.
                assertEquals("size $size, $result", WheelSlices.colourOf(wheel, index), WheelSlices.colourUnderPointer(wheel))
            }
        }
    }
}
