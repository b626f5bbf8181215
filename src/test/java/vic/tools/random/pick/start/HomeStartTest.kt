/*
 * Launches the app, checks that all ten home tiles are shown with some text, prints their labels
 * and writes a PNG screenshot of the whole window. Native graphics mode makes draw produce real
 * pixels. The fixed 360 by 640 dp xhdpi screen, at two pixels per dp, is 720 by 1280 pixels on
 * every run.
 */
package vic.tools.random.pick.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import java.io.File

/** The start: launches MainActivity through the manifest's MyApplication, prints the home tiles and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeStartTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun startsToTheHomeScreenWithItsTenTiles() {
        val activity = TestSupport.launchMain().get()
        val tiles = listOf(
            R.id.home_lay_btn_number, R.id.home_lay_btn_circle_pick, R.id.home_lay_btn_list_draw,
            R.id.home_lay_btn_dice_roller, R.id.home_lay_btn_group_list, R.id.home_lay_btn_double_list_draw,
            R.id.home_lay_btn_quick_draw, R.id.home_lay_btn_q_and_a, R.id.home_lay_btn_card_draw,
            R.id.home_lay_btn_setting
        ).map { activity.findViewById<View>(it) }
        val labels = tiles.map { textOf(it) }
        labels.forEach { println("home tile: $it") }
        // isShown is true only when the tile and every ancestor are visible and attached.
        assertEquals(10, tiles.count { it.isShown })
        assertEquals(10, labels.count { it.isNotBlank() })

        val root = activity.window.decorView
        // Sized from the decor view, so the image covers the whole window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path, so the file lands under the working directory; mkdirs adds
        // target/screens when it is missing.
        val file = File("target/screens/home.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }

    /**
     * Joins text depth first with spaces. A tile holding an icon and a TextView reading Dice gives
     * " Dice", trimmed to Dice, while a tile with no text gives an empty string and fails the
     * blank count.
     */
    private fun textOf(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString(" ") { textOf(view.getChildAt(it)) }.trim()
        else -> ""
    }
}
