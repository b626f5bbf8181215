package vic.tools.random.pick.shell

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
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
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.ui.activity.MainActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** MainActivity's side of backup and restore: permission, name dialog, restore list, picker. */
@RunWith(RobolectricTestRunner::class)
class ShellBackupDialogsTest {

    @Before
    fun setUp() = SessionState.clear()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    private fun MainActivity.openBackupPage() {
        TestSupport.click(findViewById(R.id.home_lay_btn_setting))
        TestSupport.waitFor { supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        TestSupport.click(findViewById(R.id.setting_lat_btn_backup_area))
        TestSupport.waitFor { supportFragmentManager.findFragmentByTag("FRG_BACKUP_SETTING_TAG")?.view != null }
    }

    private fun dialogButton(id: Int) = TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(id))

    private fun waitForToast(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun deniedStoragePermissionShowsTheLimitDialog() {
        val activity = TestSupport.launchMain().get()
        TestSupport.click(activity.findViewById(R.id.home_lay_btn_setting))
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        TestSupport.click(activity.findViewById(R.id.setting_lat_btn_backup_area))
        val request = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        TestSupport.idle()
        assertTrue(TestSupport.latestDialog()!!.findViewById<Button>(R.id.permission_limit_btn_yes) != null)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FRG_BACKUP_SETTING_TAG") == null)
    }

    @Test
    fun backupAsksANameRefusesAnEmptyOneAndWritesTheFile() {
        val activity = TestSupport.launchMain().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.openBackupPage()
        TestSupport.click(activity.findViewById(R.id.backup_lay_btn_backup_data))
        val name = TestSupport.latestDialog()!!.findViewById<EditText>(R.id.backup_name_edit_name)
        // Default name: RandomBox_ and the date, with a 24-hour clock.
        val hour = SimpleDateFormat("yyyyMMdd_HH").format(Date())
        assertTrue(name.text.toString(), name.text.toString().startsWith("RandomBox_$hour"))

        name.setText("")
        dialogButton(R.id.backup_name_btn_backup)
        assertEquals(activity.getString(R.string.dialog_error_null_messages), ShadowToast.getTextOfLatestToast())

        name.setText("mine")
        dialogButton(R.id.backup_name_btn_backup)
        waitForToast(activity.getString(R.string.backup_success))
        assertTrue(File(activity.themeStore.getAppDirectory(), "mine.json").isFile)
        assertTrue(activity.preferences.sLastBackupTime > 0)
    }

    @Test
    fun restoreListsNewestFirstAtMost21AndRestoresAPickedFileButNotAnInvalidOne() {
        val activity = TestSupport.launchMain().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = File(activity.themeStore.getAppDirectory())
        dir.listFiles()?.forEach { it.delete() }
        for (i in 1..25) File(dir, "b$i.json").apply { writeText("not json $i") }.setLastModified(1_000_000L * i)
        activity.openBackupPage()

        TestSupport.click(activity.findViewById(R.id.backup_lay_btn_restore_data))
        val group = TestSupport.latestDialog()!!.findViewById<RadioGroup>(R.id.restore_radio_group)
        val names = (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
        assertEquals((25 downTo 5).map { "b$it.json" }, names)

        (group.getChildAt(0) as RadioButton).isChecked = true
        dialogButton(R.id.restore_btn_restore)
        dialogButton(R.id.restore_hint_btn_yes)
        waitForToast(activity.getString(R.string.backup_restore_fail))

        // "Choose other file": the document picker's file is restored the same way.
        for ((content, toast) in listOf("{oops" to R.string.backup_restore_not_valid,
                """[{"keyName":"Fruit","listContain":"[\"a\",\"b\"]","isUpdate":false,"updateTime":1,"createTime":1,"id":7}]""" to R.string.backup_restore_success)) {
            Thread.sleep(550) // the page's double-tap guard
            TestSupport.click(activity.findViewById(R.id.backup_lay_btn_restore_data))
            dialogButton(R.id.restore_btn_choose)
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            val picked = File(dir.parentFile, "picked.json").apply { writeText(content) }
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            TestSupport.idle()
            dialogButton(R.id.restore_hint_btn_yes)
            waitForToast(activity.getString(toast))
        }
    }
}
