/*
 * Robolectric tests of the group page, which splits a saved list into groups and shows them in an
 * expandable recycler. Lists are cleared before each test and saved through ListEditSteps. The
 * chosen list and grouping options go into AppPreferences, and the page is opened from its home
 * tile. shownGroups rebuilds the groups from the recycler's rows. split runs one full open, play,
 * share and back cycle and returns the shown sizes together with the group count the page stored
 * afterwards.
 */
package vic.tools.random.pick.pages

import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.lists.ListEditSteps
import vic.tools.random.pick.lists.ListEditSteps.answerDialog
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.prefs.AppPreferences

/** A tall screen, so that the recycler lays out every group row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ListGroupTest {

    @Before
    fun setUp() = ListEditSteps.clearLists()

    @After
    fun tearDown() = stopKoin()

    /**
     * Set in each test from TestSupport.launchMain before openGroups uses it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Reads AppPreferences from the global Koin container, the instance the running app uses.
     */
    private fun prefs(): AppPreferences = GlobalContext.get().get()

    private fun openGroups(): View {
        tap(controller.get().findViewById(R.id.home_lay_btn_group_list))
        // Taps the group tile and waits, through ListEditSteps, until the tagged fragment's view
        // exists, which it returns.
        return ListEditSteps.openPage(controller, "FRG_GROUP_LIST_TAG")
    }

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id).text.toString()

    /** The groups the recycler shows: each parent row followed by its child rows. */
    private fun shownGroups(page: View): List<List<String>> {
        val recycler = page.findViewById<RecyclerView>(R.id.list_group_recycle_view)
        // Waits until every adapter item has a child view; only then does reading the children
        // cover all the data.
        TestSupport.waitFor { recycler.visibility == View.VISIBLE && recycler.childCount == recycler.adapter!!.itemCount }
        val groups = ArrayList<ArrayList<String>>()
        for (i in 0 until recycler.childCount) {
            val row = recycler.getChildAt(i)
            // A row with a parent view starts a new group and every other row is added to the
            // latest group, so the first row must be a parent or last() throws.
            if (row.findViewById<View>(R.id.tvP) != null) groups.add(ArrayList())
            else groups.last().add(row.findViewById<TextView>(R.id.tvC).text.toString())
        }
        return groups
    }

    @Test
    fun groupsJob_chooseListSetCountSplitExpandAndShare() {
        // Team is stored as the chosen list before launch, so the page opens on it.
        prefs().listDataPositionID = ListEditSteps.saveList("Team", listOf("t1", "t2", "t3"))
        val names = (1..10).map { "p$it" }
        val classId = ListEditSteps.saveList("Class", names)
        controller = TestSupport.launchMain()
        val page = openGroups()
        TestSupport.waitFor { text(page, R.id.list_group_txt_list_name) == "Team" }

        tap(page.findViewById(R.id.list_group_lay_btn_default_check))
        TestSupport.waitFor { TestSupport.latestDialog()?.isShowing == true }
        val choose = TestSupport.latestDialog()!!
        // Radio button ids are list ids, so checking classId selects Class.
        choose.findViewById<RadioGroup>(R.id.dialog_list_select_radio_group).check(classId)
        tap(choose.findViewById(R.id.dialog_list_select_btn_save))
        TestSupport.waitFor { text(page, R.id.list_group_txt_list_name) == "Class" }
        assertTrue(text(page, R.id.list_group_txt_list_quantity).endsWith("10"))

        tap(page.findViewById(R.id.list_group_lay_btn_group_count))
        answerDialog(R.id.dialog_set_list_group_count_edit_value, "3", R.id.dialog_set_list_group_count_btn_save)
        // The saved count shows in the page label right after the dialog closes.
        assertEquals("3", text(page, R.id.list_group_txt_group_count_value))

        tap(page.findViewById(R.id.list_group_fab_btn_play))
        val groups = shownGroups(page)
        // Ten names in three groups split as 4, 3, 3, with the first group taking the remainder,
        // and together they hold every name.
        assertEquals(listOf(4, 3, 3), groups.map { it.size })
        assertEquals(names.toSet(), groups.flatten().toSet())

        val recycler = page.findViewById<RecyclerView>(R.id.list_group_recycle_view)
        val arrow = recycler.getChildAt(0).findViewById<ImageView>(R.id.arrow)
        // A rotation of 180 marks an expanded group and 0 a collapsed one.
        assertEquals(180f, arrow.rotation)
        // Tapping the parent row collapses its group to no child rows; a second tap brings back
        // all four.
        tap(recycler.getChildAt(0))
        TestSupport.waitFor { shownGroups(page).first().isEmpty() }
        TestSupport.waitFor { recycler.getChildAt(0).findViewById<ImageView>(R.id.arrow).rotation == 0f }
        tap(recycler.getChildAt(0))
        TestSupport.waitFor { shownGroups(page).first().size == 4 }
        TestSupport.waitFor { recycler.getChildAt(0).findViewById<ImageView>(R.id.arrow).rotation == 180f }

        tap(page.findViewById(R.id.list_group_fab_btn_share))
        val shared = TestSupport.sharedText()
        // The shared text names the list and labels groups as Group n:[...].
        assertTrue(shared, shared.contains("Group 1:[") && shared.contains("Group 3:[") && shared.contains("Class"))
    }

    /** Splits the list with [count] groups in the given mode and returns the group sizes shown. */
    private fun split(items: Int, count: Int, fully: Boolean): Pair<List<Int>, Int> {
        // The name joins all three arguments, e.g. L11-4-false, so each call saves a distinct list
        // and the name check below recognises the page for this call.
        val id = ListEditSteps.saveList("L$items-$count-$fully", (1..items).map { "i$it%" })
        prefs().listDataPositionID = id
        prefs().listGroupCountValue = count
        prefs().listGroupFullyAllocated = fully
        val page = openGroups()
        TestSupport.waitFor { text(page, R.id.list_group_txt_list_name) == "L$items-$count-$fully" }
        // The fully allocated box reflects the stored flag when the page opens.
        assertEquals(fully, page.findViewById<android.widget.CheckBox>(R.id.list_group_checkbox__fully_allocated).isChecked)
        tap(page.findViewById(R.id.list_group_fab_btn_play))
        val sizes = shownGroups(page).map { it.size }
        tap(page.findViewById(R.id.list_group_fab_btn_share))
        // Item names carry a literal percent sign, which must appear unchanged in the shared text.
        assertTrue(TestSupport.sharedText().contains("i1%"))
        // Leaves the page so the next call opens it again from its tile.
        tap(page.findViewById(R.id.list_group_lay_btn_back))
        // Reads the count after play, to see any correction the page stored.
        return Pair(sizes, prefs().listGroupCountValue)
    }

    @Test
    fun groupingRules_fullyAllocatedOrFixedSize_dividingOrNot() {
        // All split calls share this one launched activity, and each call leaves the page before
        // the next one starts.
        controller = TestSupport.launchMain()
        // Fully allocated keeps the count: 10 items in 3 groups give 4, 3, 3.
        assertEquals(Pair(listOf(4, 3, 3), 3), split(10, 3, true))
        assertEquals(Pair(listOf(3, 3, 3, 3), 4), split(12, 4, true))
        // When the items divide evenly both modes agree: 12 in 4 gives four groups of 3.
        assertEquals(Pair(listOf(3, 3, 3, 3), 4), split(12, 4, false))
        // Not fully allocated: groups of 11 / 4 = 2, and the leftover item shows as its own group.
        assertEquals(Pair(listOf(2, 2, 2, 2, 2, 1), 5), split(11, 4, false))
        // 17 / 6 gives groups of 2: eight full groups, and the count is corrected to 8 at once.
        assertEquals(Pair(List(8) { 2 } + 1, 8), split(17, 6, false))
    }
}
