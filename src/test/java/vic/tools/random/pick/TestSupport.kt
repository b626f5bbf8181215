/*
 * Test helpers built on Robolectric's paused main looper: nothing posted runs until idle or
 * idleFor drains it. Background work such as Room queries runs on real threads, so waitFor mixes
 * looper time with real sleeps. Repository access goes through the Koin graph of the launched app.
 */
package vic.tools.random.pick

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import java.util.concurrent.Executors
import org.json.JSONArray
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity

/** Drives the app as a user would: launch, let the main looper run, wait for background work. */
object TestSupport {

    /**
     * setup takes the activity through create, start and resume; the idle then runs what those
     * posted.
     */
    fun launchMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (and its delayed posts) until [done] holds, or fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        // The deadline is measured in real time, while each pass advances looper time by only 50
        // ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            // The condition is checked before the deadline, so one that becomes true on the last
            // pass still passes.
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
            // Gives background threads real time to post their results.
            Thread.sleep(10)
        }
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The pages' SingleClickListener drops taps closer than 500 ms apart by the wall clock. */
    fun tap(view: View) {
        // The extra 50 ms is margin over the 500 ms guard.
        Thread.sleep(550)
        click(view)
    }

    /** Room refuses the main thread, so repository calls made by a test run on a worker. */
    fun <T> onWorker(block: () -> T): T = Executors.newSingleThreadExecutor().let { ex ->
        try { ex.submit<T> { block() }.get() } finally { ex.shutdown() }
    }

    /** Replaces every stored list with [lists] (name to items) through the app's repository; gives their ids. */
    fun saveLists(vararg lists: Pair<String, List<String>>): List<Int> = onWorker {
        val repository: ListDataRepository = GlobalContext.get().get()
        // Clearing first means the returned ids belong only to these lists.
        repository.deleteAll()
        lists.map { (name, items) ->
            repository.insert(ListData(name, JSONArray(items).toString(), false, 1L, 1L))
            // The id comes from a lookup by name after each insert.
            repository.findByKeyName(name)!!.id
        }
    }

    /** The text handed to the last share chooser. */
    fun sharedText(): String {
        // Robolectric hands out each started intent once, so a second call reads a later one.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }
}
