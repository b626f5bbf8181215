/*
 * Robolectric UI tests that drive four game pages of MainActivity from start to finish. Each test
 * launches the activity, opens a page from its home tile, sets values through dialogs, starts a
 * draw, then checks the drawn views, stored preferences, clipboard, toast or share text.
 * GamePageSteps keeps the activity from launch() in a shared field, so launch must run before any
 * other step. Every tap first moves both the looper clock and real time past the pages' 500 ms tap
 * guard. WheelSlices reads the wheel's colours by rendering it into a bitmap, and Koin is stopped
 * after each test.
 */
package vic.tools.random.pick.pages

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.TestSupport.saveLists
import vic.tools.random.pick.TestSupport.sharedText
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.prefs.AppPreferences

/** Steps shared by the random number, quick draw, dice and wheel tests: open a page from its home tile, tap, answer dialogs, read results. */
internal object GamePageSteps {
    /**
     * Set by launch() and read by every other step; using a step before launch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: MainActivity

    /**
     * Launches MainActivity through TestSupport and stores the instance in activity before
     * returning it.
     */
    fun launch(): MainActivity = TestSupport.launchMain().get().also { activity = it }

    /**
     * Fetches AppPreferences from the global Koin container on every call, so it reads the
     * instance the running app uses.
     */
    fun prefs(): AppPreferences = GlobalContext.get().get()


    /** The tiles and pages drop taps closer than 500 ms apart: let both clocks move first. */
    fun tap(id: Int) = tap(activity.findViewById<View>(id))

    fun tap(view: View) {
        // Advances the paused main-looper clock by 600 ms, then sleeps 520 ms of real time, so a
        // guard based on either clock sees more than 500 ms since the previous tap; every tap
        // therefore costs at least half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Thread.sleep(520)
        TestSupport.click(view)
    }

    fun open(tileId: Int, tag: String) {
        tap(tileId)
        // Returns once the fragment with this tag has been added and has created its view.
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
    }

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Opens the dialog behind [buttonId], types [value] and taps [saveId]. */
    fun setValue(buttonId: Int, editId: Int, value: String, saveId: Int) {
        tap(buttonId)
        // The dialog the button just opened; the !! fails the test at once if none was shown.
        val dialog = TestSupport.latestDialog()!!
        dialog.findViewById<EditText>(editId).setText(value)
        // Clicks save directly, without the wait that tap() adds.
        TestSupport.click(dialog.findViewById<Button>(saveId))
    }

    /**
     * Text of the most recent toast, or null if none was shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Children of the rows a page lays out in [areaId]. */
    fun cells(areaId: Int): List<View> = activity.findViewById<LinearLayout>(areaId).let { area ->
        (0 until area.childCount).flatMap { r -> (area.getChildAt(r) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
    }

    /**
     * Same as TestSupport.waitFor but passes a limit of 20000, for results that appear only after
     * a draw completes.
     */
    fun waitFor(done: () -> Boolean) = TestSupport.waitFor(20000, done)
}

/** One short test a page, each driven from its home tile in MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class GamePagesTest {

    /**
     * Stops the global Koin container after every test.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun randomNumberDrawsDistinctValuesThenCopiesAndShares() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_number, "FRG_RANDOM_NUMBER_TAG")
        setValue(R.id.random_number_lay_btn_min_area, R.id.dialog_set_number_edit_value, "5", R.id.dialog_set_number_btn_save)
        setValue(R.id.random_number_lay_btn_max_area, R.id.dialog_set_number_edit_value, "9", R.id.dialog_set_number_btn_save)
        setValue(R.id.random_number_lay_btn_target_count_area, R.id.dialog_set_target_count_edit_value, "3", R.id.dialog_set_target_count_btn_save)
        // One tap on the repeat area toggles the box; the assertions below expect repeat to be off
        // after it.
        tap(R.id.random_number_lay_btn_repeat_area)
        assertFalse(activity.findViewById<AppCompatCheckBox>(R.id.random_number_checkbox_repeat).isChecked)
        // The dialogs write straight to AppPreferences: min 5, max 9, count 3, and repeat read as
        // 0 once mapped from its Boolean.
        assertEquals(listOf(5, 9, 3, 0), listOf(prefs().minValue, prefs().maxValue, prefs().targetCountValue, if (prefs().numberIsRepeat) 1 else 0))

        tap(R.id.random_number_fab_btn_play)
        // The share button is shown only once the draw has finished, so its visibility marks the
        // end of the draw.
        waitFor { visible(R.id.random_number_fab_btn_share) }
        val values = cells(R.id.random_number_lay_show_result_area).map { (it as TextView).text.toString() }
        // A set of size 3 from three shown values means no value came twice.
        assertEquals(3, values.toSet().size)
        assertTrue(values.all { it.toInt() in 5..9 })

        tap(R.id.random_number_lay_btn_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the JSON array of the shown strings, e.g. values 7, 5, 9 copy as
        // ["7","5","9"].
        assertEquals(JSONArray(values).toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", toast())

        tap(R.id.random_number_fab_btn_share)
        // Only the prefix is asserted; nothing after the JSON array is checked.
        assertTrue(sharedText().startsWith("Random numbers from 5 to 9, 3 drawn: " + JSONArray(values)))
    }

    @Test
    fun quickDrawLaysOutTheGridRevealsCellsAndAsksBeforeLeaving() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_quick_draw, "FRG_QUICK_DRAW_TAG")
        // Six cells in total, two of them targets, each set through the same shared dialog layout.
        setValue(R.id.quick_draw_lay_btn_total_count, R.id.dialog_set_quick_draw_edit, "6", R.id.dialog_set_quick_draw_btn_save)
        setValue(R.id.quick_draw_lay_btn_num_target, R.id.dialog_set_quick_draw_edit, "2", R.id.dialog_set_quick_draw_btn_save)
        assertEquals("6" to "2", text(R.id.quick_draw_txt_total_count_value) to text(R.id.quick_draw_txt_num_target_value))

        tap(R.id.quick_draw_fab_btn_play)
        // Waits until the grid holds all six cells; cells() flattens the rows, so how they are
        // split into rows does not matter.
        waitFor { cells(R.id.quick_draw_lay_show_result_area).size == 6 }
        val cells = cells(R.id.quick_draw_lay_show_result_area).map { it as TextView }
        assertEquals((1..6).map { "$it" }, cells.map { it.text.toString() })
        // A tag of "1" marks a target cell, so exactly two cells carry it.
        assertEquals(2, cells.count { it.tag == "1" })
        // Four cells and their margins fit across the 360 dp screen.
        val width = cells[0].layoutParams as LinearLayout.LayoutParams
        // 720 is 360 dp times the xhdpi factor of 2, in pixels, which is the unit layoutParams
        // hold.
        assertTrue(width.width > 0 && 4 * (width.width + width.leftMargin + width.rightMargin) <= 720)

        val miss = cells.first { it.tag != "1" }
        val hit = cells.first { it.tag == "1" }
        // Tapping a non-target hides it and tapping a target leaves it shown; both taps count
        // toward the total shown in the process text.
        tap(miss)
        tap(hit)
        waitFor { text(R.id.quick_draw_txt_show_draw_process).endsWith("1 / 2") }
        assertEquals("Total count : 2 / 6\nTargets : 1 / 2", text(R.id.quick_draw_txt_show_draw_process))
        assertEquals(View.INVISIBLE, miss.visibility)
        assertEquals(View.VISIBLE, hit.visibility)

        // Back during a game asks first: the dialog's back button keeps the page and its six
        // cells, while its leave button closes the page.
        tap(R.id.quick_draw_lay_btn_back)
        val leave = TestSupport.latestDialog()!!
        TestSupport.click(leave.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_back))
        assertEquals(6, cells(R.id.quick_draw_lay_show_result_area).size)
        tap(R.id.quick_draw_lay_btn_back)
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.dialog_quick_draw_leave_game_btn_leave))
        waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_QUICK_DRAW_TAG") == null }
    }

    @Test
    fun diceRollerShowsTheFacesAndTheirSumThenShares() = with(GamePageSteps) {
        launch()
        open(R.id.home_lay_btn_dice_roller, "FRG_DICE_ROLLER_TAG")
        setValue(R.id.dice_roller_lay_btn_dice_count, R.id.dialog_set_dice_count_edit_value, "4", R.id.dialog_set_dice_count_btn_save)
        assertEquals("4", text(R.id.dice_roller_txt_dice_count_value))
        // The roll is immediate: the faces are read right after the tap, with no wait.
        tap(R.id.dice_roller_fab_btn_play)
        val dice = cells(R.id.dice_roller_lay_show_result_area).map { it as ImageView }
        assertEquals(4, dice.size)
        // Reference colours: the centre pixel of each face drawable drawn at 48 by 48, index 0 for
        // one through 5 for six.
        val faces = listOf(R.drawable.img_dice_one, R.drawable.img_dice_two, R.drawable.img_dice_three,
            R.drawable.img_dice_four, R.drawable.img_dice_five, R.drawable.img_dice_six)
            .map { ContextCompat.getDrawable(activity, it)!!.toBitmap(48, 48).getPixel(24, 24) }
        // Each die's face is found by matching its background's centre pixel to the references; a
        // die with no match gives indexOf -1, so value 0, which the range check below rejects.
        val values = dice.map { faces.indexOf(it.background.toBitmap(48, 48).getPixel(24, 24)) + 1 }
        assertTrue(values.all { it in 1..6 })
        // The sum label holds only the number, e.g. faces 2, 5, 1, 6 give "14".
        assertEquals(values.sum().toString(), text(R.id.dice_roller_txt_show_dice_result))
        assertTrue(visible(R.id.dice_roller_fab_btn_share))
        tap(R.id.dice_roller_fab_btn_share)
        assertTrue(sharedText().startsWith("I rolled 4 dice and got a sum of ${values.sum()}: "))
    }

    @Test
    fun wheelShowsTheChosenListAndNamesTheSliceUnderThePointer() = with(GamePageSteps) {
        // saveLists returns the new lists' ids in order, and the select dialog uses them as radio
        // button ids, so ids[1] picks Pets.
        val ids = saveLists("Lunch" to listOf("Rice", "Noodles", "Soup"), "Pets" to listOf("cat", "dog", "fish", "bird", "frog"))
        launch()
        open(R.id.home_lay_btn_circle_pick, "FRG_RANDOM_WHEEL_TAG")
        // The name label fills in once the page has loaded its default list.
        waitFor { text(R.id.wheel_txt_list_name).isNotEmpty() }
        tap(R.id.wheel_lay_btn_default_check)
        waitFor { TestSupport.latestDialog()?.isShowing == true }
        val dialog = TestSupport.latestDialog()!!
        val group = dialog.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group)
        assertEquals(2, group.childCount)
        group.check(ids[1])
        TestSupport.click(dialog.findViewById<Button>(R.id.dialog_list_select_btn_save))
        waitFor { text(R.id.wheel_txt_list_name) == "Pets" }
        assertEquals(ids[1], prefs().listDataPositionID)
        assertEquals("Items: 5", text(R.id.wheel_txt_list_quantity))

        tap(R.id.wheel_fab_btn_play)
        // The result dialog is the next showing dialog that is not the select dialog still held in
        // dialog.
        waitFor { TestSupport.latestDialog() != dialog && TestSupport.latestDialog()?.isShowing == true }
        val result = TestSupport.latestDialog()!!.findViewById<TextView>(R.id.dialog_circle_txt_result).text.toString()
        val wheel = activity.findViewById<View>(R.id.wheel_circleView)
        // Slice i is expected to be drawn in color_mix[i], so the result's colour must equal the
        // pixel under the pointer; a result not in the list gives index -1 and colourOf throws.
        assertEquals(WheelSlices.colourOf(wheel, listOf("cat", "dog", "fish", "bird", "frog").indexOf(result)), WheelSlices.colourUnderPointer(wheel))
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.dialog_circle_result_btn_confirm))
        tap(R.id.wheel_fab_btn_share)
        assertTrue(sharedText().startsWith("The wheel picked $result from the list Pets"))
    }
}

/** What the wheel shows: its colours, read from its own drawing. */
internal object WheelSlices {
    /**
     * Colour of slice index, taken from the color_mix resource array; an index outside the array
     * throws.
     */
    fun colourOf(wheel: View, index: Int): Int = wheel.resources.getIntArray(R.array.color_mix)[index]

    /** The pixel just below the top of the wheel, where the page's pointer stands. */
    fun colourUnderPointer(wheel: View): Int {
        // Renders the wheel at its laid-out size into a fresh ARGB bitmap; a view with zero width
        // or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(wheel.width, wheel.height, Bitmap.Config.ARGB_8888)
        wheel.draw(Canvas(bitmap))
        // Samples the horizontal centre one twentieth of the way down, e.g. a 600 px tall wheel is
        // read at y = 30.
        return bitmap.getPixel(wheel.width / 2, wheel.height / 20)
    }
}
