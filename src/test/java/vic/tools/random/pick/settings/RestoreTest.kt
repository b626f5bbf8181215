/*
 * Checks restoring from the backup list dialog: the newest files in the app folder are listed, and
 * picking one and confirming replaces every saved list. Empty, unparsable or half-valid files must
 * fail with a toast and leave the lists as they were. Backups are written straight into the folder
 * with set modification times, and the test expects the newest first. Permissions are granted
 * before each test and Koin is stopped after it.
 */
package vic.tools.random.pick.settings

import android.Manifest
import android.app.Application
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.contain.mvvm.model.room.ListDataRepository
import vic.tools.random.pick.contain.ui.activity.MainActivity
import vic.tools.random.pick.util.KeyboardHelper

@RunWith(RobolectricTestRunner::class)
class RestoreTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @After
    fun tearDown() = stopKoin()

    /**
     * Navigates to the backup page only when it is not already there, so repeated calls work
     * whether or not the page is still open. Each call taps restore again and returns the radio
     * group of the fresh dialog.
     */
    private fun openRestoreDialog(controller: ActivityController<MainActivity>): RadioGroup {
        if (SettingsPages.page(controller, "FRG_BACKUP_SETTING_TAG") == null) {
            SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_backup_area)
            SettingsPages.openPage(controller, "FRG_BACKUP_SETTING_TAG")
        }
        SettingsPages.tapIn(controller, "FRG_BACKUP_SETTING_TAG", R.id.backup_lay_btn_restore_data)
        return TestSupport.latestDialog()!!.findViewById(R.id.restore_radio_group)
    }

    private fun confirm() = TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.restore_hint_btn_yes))

    @Test
    fun restoreListsTheNewestFilesAndReplacesTheLists() {
        SettingsPages.saveLists("Old")
        val folder = SettingsPages.koin<KeyboardHelper>().getAppDirectory()
        val backup = listOf(ListData("Pets", "[\"cat\",\"dog\"]", false, 5L, 5L, 7), ListData("Days", "[\"Mon\",\"Tue\"]", false, 6L, 6L, 9))
        // Writes b00.json to b24.json one minute apart from 1_600_000_000_000 ms, so b24 is
        // newest; only b24 holds real lists, and the rest hold an empty array.
        for (i in 0 until 25) File(folder, "b%02d.json".format(i)).apply {
            writeText(if (i == 24) Gson().toJson(backup) else "[]")
            setLastModified(1_600_000_000_000L + i * 60_000L)
        }
        val controller = SettingsPages.openSettings()
        val group = openRestoreDialog(controller)

        val shown = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
        // 24 downTo 4 is 21 names: the dialog lists the 21 newest files, newest first, so b00 to
        // b03 never appear.
        assertEquals((24 downTo 4).map { "b%02d.json".format(it) }, shown)
        (group.getChildAt(0) as RadioButton).performClick()
        TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.restore_btn_restore))
        confirm()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.backup_restore_success) }
        val restored = TestSupport.onWorker { SettingsPages.koin<ListDataRepository>().getAll() }.associate { it.keyName to it.id }
        // Exactly Pets and Days with their ids 7 and 9: the saved list Old is gone and the ids
        // from the file are kept.
        assertEquals(mapOf("Pets" to 7, "Days" to 9), restored)
    }

    @Test
    fun anEmptyBrokenOrCutBackupInTheFolderChangesNothing() {
        SettingsPages.saveLists("Keep")
        val folder = SettingsPages.koin<KeyboardHelper>().getAppDirectory()
        File(folder, "empty.json").apply { writeText("[]"); setLastModified(1_600_000_000_000L) }
        File(folder, "broken.json").apply { writeText("[{\"keyName\":"); setLastModified(1_600_000_060_000L) }
        // Its first list would be stored before the null entry fails.
        File(folder, "cut.json").apply { writeText(Gson().toJson(listOf(ListData("Half", "[\"a\",\"b\"]", false, 5L, 5L), null))); setLastModified(1_600_000_120_000L) }
        val controller = SettingsPages.openSettings()
        for (name in listOf("empty.json", "broken.json", "cut.json")) {
            val group = openRestoreDialog(controller)
            // single throws if the file is missing from the list or shown twice.
            val row = (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.single { it.text.toString() == name }
            row.performClick()
            TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(R.id.restore_btn_restore))
            // Every failure shows the same text, so the toast is reset before confirming;
            // otherwise the previous round's toast would satisfy the wait at once.
            ShadowToast.reset()
            confirm()
            TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.backup_restore_fail) }
            // Still only Keep after each round, so nothing from a partial file survives.
            assertEquals(listOf("Keep"), SettingsPages.savedNames())
        }
    }
}
