/*
 * Helpers the list manager and sample list tests use to read every stored list, open the list
 * manager and reach its cards, and send a real touch where a tap is not enough. stored reads all
 * rows into a map from name to items, decoding each listContain JSON array in order. The page
 * helpers wait instead of assuming. openListManager waits for the FRG_LIST_DATA_TAG fragment.
 * cards waits until both the adapter and the RecyclerView report the expected count, so a caller
 * names the count it expects after each change.
 */
package vic.tools.random.pick.lists

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.koin.core.context.GlobalContext
import org.robolectric.android.controller.ActivityController
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.TestSupport.onWorker
import vic.tools.random.pick.TestSupport.tap
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.contain.ui.activity.PurchaseView

/** Steps shared by the list manager and sample list tests: lists through the app's repository, cards, taps. */
internal object ListManagerSteps {

    private fun repository(): ListDataRepository = GlobalContext.get().get()

    /**
     * associate keeps one entry per keyName. Tests compare the whole map to prove no other list
     * was written.
     */
    fun stored(): Map<String, List<String>> = onWorker {
        repository().getAll().associate { data ->
            data.keyName to JSONArray(data.listContain).let { a -> (0 until a.length()).map { a.getString(it) } }
        }
    }

    /**
     * The !! fails the test when no list has that name.
     */
    fun idOf(name: String): Int = onWorker { repository().findByKeyName(name)!!.id }

    /** Launches the app and opens the list manager as the pages' edit-list buttons do. */
    fun openListManager(): ActivityController<MainActivity> {
        val controller = TestSupport.launchMain()
        (controller.get() as PurchaseView).openListManager()
        // Only the fragment's presence is waited for here.
        TestSupport.waitFor { page(controller, "FRG_LIST_DATA_TAG") != null }
        return controller
    }

    fun page(controller: ActivityController<MainActivity>, tag: String): View? =
        controller.get().supportFragmentManager.findFragmentByTag(tag)?.view

    /** The cards the manager shows, once their number is [count]. */
    fun cards(controller: ActivityController<MainActivity>, count: Int): List<View> {
        val recycler = page(controller, "FRG_LIST_DATA_TAG")!!.findViewById<RecyclerView>(R.id.list_data_recycleView)
        // Both counts must match because getChildAt below reads laid-out children, and the adapter
        // can report its items before a row exists for each one.
        TestSupport.waitFor { recycler.adapter?.itemCount == count && recycler.childCount == count }
        // Returns each row's blur layout, the view that the card tests touch and search for
        // buttons in.
        return (0 until count).map { recycler.getChildAt(it).findViewById(R.id.list_data_add_lay_out_blur_layout) }
    }

    /** MotionLayout moves only as it is drawn, so this draws the window until [done] holds. */
    fun drawUntil(controller: ActivityController<MainActivity>, done: () -> Boolean) {
        // The bitmap only gives draw a surface of a set size. The same canvas is reused on every
        // attempt.
        val canvas = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        TestSupport.waitFor { controller.get().window.decorView.draw(canvas); done() }
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** A finger tap on a card, which brings up its hover menu. */
    fun touch(view: View) {
        // Both events share down time t, and UP comes 40 ms later, at point (10, 10) inside the
        // view, so the view sees one short press.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Idles after the touch so work the touch posted runs before the caller looks for the
        // menu.
        TestSupport.idle()
    }


    /** Types [text] into the latest dialog's [inputId] field and taps its [buttonId]. */
    fun answerDialog(inputId: Int, text: String, buttonId: Int) {
        val dialog = TestSupport.latestDialog()!!
        dialog.findViewById<EditText>(inputId).setText(text)
        tap(dialog.findViewById<Button>(buttonId))
    }
}
