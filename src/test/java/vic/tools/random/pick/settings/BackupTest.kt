/*
 * Checks the backup page end to end: two saved lists are written to a JSON file in the app folder
 * the page shows, under the name typed in the dialog, and the page then reports a backup time.
 * Storage permissions are granted before each test so opening the page raises no permission
 * request, and Koin is stopped after it.
 */
package vic.tools.random.pick.settings

import android.Manifest
import android.app.Application
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vic.tools.random.pick.R
import vic.tools.random.pick.TestSupport
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.util.KeyboardHelper

@RunWith(RobolectricTestRunner::class)
class BackupTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @After
    fun tearDown() = stopKoin()

    @Test
    fun backupWritesEveryListUnderTheChosenNameAndShowsTheTime() {
        SettingsPages.saveLists("Lunch", "Team")
        val controller = SettingsPages.openSettings()
        SettingsPages.tapIn(controller, "FRG_SETTING_TAG", R.id.setting_lat_btn_backup_area)
        SettingsPages.openPage(controller, "FRG_BACKUP_SETTING_TAG")
        val page = SettingsPages.page(controller, "FRG_BACKUP_SETTING_TAG")!!.requireView()
        val folder = SettingsPages.koin<KeyboardHelper>().getAppDirectory()
        val lastTime = page.findViewById<TextView>(R.id.backup_text_last_backup_time)
        // Expects the English strings, so the test relies on the default locale.
        assertEquals("Backup folder: $folder", page.findViewById<TextView>(R.id.backup_txt_show_save_located).text.toString())
        assertEquals("Last backup: None yet", lastTime.text.toString())

        SettingsPages.tapIn(controller, "FRG_BACKUP_SETTING_TAG", R.id.backup_lay_btn_backup_data)
        val dialog = TestSupport.latestDialog()!!
        val name = dialog.findViewById<EditText>(R.id.backup_name_edit_name)
        assertTrue(name.text.startsWith("RandomBox_"))

        name.setText("")
        TestSupport.tap(dialog.findViewById<Button>(R.id.backup_name_btn_backup))
        assertEquals(app.getString(R.string.dialog_error_null_messages), ShadowToast.getTextOfLatestToast())
        // An empty name must be refused before anything reaches the folder; list() returns null
        // unless the folder already exists, so the !! also checks that it is there.
        assertTrue(File(folder).list()!!.isEmpty())

        name.setText("weekly")
        TestSupport.tap(dialog.findViewById<Button>(R.id.backup_name_btn_backup))
        // The label change is the sign the backup finished; the file is read only after it.
        TestSupport.waitFor { !lastTime.text.contains("None yet") }
        val file = File(folder, "weekly.json")
        // TypeToken keeps the List<ListData> element type, which a plain class literal would lose
        // to erasure.
        val saved: List<ListData> = Gson().fromJson(file.readText(), object : TypeToken<List<ListData>>() {}.type)
        // Sorted because the order in which lists are written is not part of the check.
        assertEquals(listOf("Lunch", "Team"), saved.map { it.keyName }.sorted())
        assertFalse(SettingsPages.koin<vic.tools.random.pick.prefs.AppPreferences>().sLastBackupTime == 0L)
        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast())
    }
}
