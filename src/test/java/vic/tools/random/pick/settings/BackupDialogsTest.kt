/*
 * Drives MainActivity from the home tile through the settings page to the backup page, then
 * answers the permission request, dialogs and document picker that page raises. SessionState is
 * cleared before and after each test and the global Koin context is stopped afterwards, so nothing
 * carries from one test into the next. Every tap that opens a page is followed by a wait for that
 * page's view, because fragment transactions finish later.
 */
package vic.tools.random.pick.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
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

/** MainActivity's side of backup and restore: permission, name dialog, restore list, picker. */
@RunWith(RobolectricTestRunner::class)
class BackupDialogsTest {

    /**
     * Cleared before the test as well as after, since BackupTest and RestoreTest never clear it.
     */
    @Before
    fun setUp() = SessionState.clear()

    @After
    fun tearDown() {
        SessionState.clear()
        stopKoin()
    }

    /**
     * Both waits are needed because each row lives in a fragment's view, and activity.findViewById
     * finds nothing until that view is attached.
     */
    private fun MainActivity.openBackupPage() {
        TestSupport.click(findViewById(R.id.home_lay_btn_setting))
        TestSupport.waitFor { supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        TestSupport.click(findViewById(R.id.setting_lat_btn_backup_area))
        TestSupport.waitFor { supportFragmentManager.findFragmentByTag("FRG_BACKUP_SETTING_TAG")?.view != null }
    }

    /**
     * Fails at once with a NullPointerException when no dialog is showing.
     */
    private fun dialogButton(id: Int) = TestSupport.click(TestSupport.latestDialog()!!.findViewById<Button>(id))

    private fun waitForToast(text: String) = TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun deniedStoragePermissionShowsTheLimitDialog() {
        val activity = TestSupport.launchMain().get()
        TestSupport.click(activity.findViewById(R.id.home_lay_btn_setting))
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.view != null }
        TestSupport.click(activity.findViewById(R.id.setting_lat_btn_backup_area))
        // The tap asks for storage permission because this test grants none; the request is then
        // answered by hand as a refusal, with one PERMISSION_DENIED per requested permission so
        // both arrays line up.
        val request = shadowOf(activity).lastRequestedPermission!!
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        TestSupport.idle()
        assertTrue(TestSupport.latestDialog()!!.findViewById<Button>(R.id.permission_limit_btn_yes) != null)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("FRG_BACKUP_SETTING_TAG") == null)
    }

    @Test
    fun aPickedFileIsRestoredButNotAnInvalidOne() {
        val activity = TestSupport.launchMain().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val dir = File(activity.keyboardHelper.getAppDirectory())
        activity.openBackupPage()

        // "Choose other file": the document picker's file is restored the same way.
        for ((content, toast) in listOf("{oops" to R.string.backup_restore_not_valid,
                """[{"keyName":"Fruit","listContain":"[\"a\",\"b\"]","isUpdate":false,"updateTime":1,"createTime":1,"id":7}]""" to R.string.backup_restore_success)) {
            Thread.sleep(550) // the page's double-tap guard
            TestSupport.click(activity.findViewById(R.id.backup_lay_btn_restore_data))
            dialogButton(R.id.restore_btn_choose)
            // nextStartedActivityForResult removes the intent it returns, so each round sees only
            // the picker it opened itself.
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // Written in the parent of the app folder, not in it, and overwritten each round:
            // first the broken text, then a one-list backup.
            val picked = File(dir.parentFile, "picked.json").apply { writeText(content) }
            // Hands back a file Uri with RESULT_OK, as the picker would, and idle lets the
            // activity show its confirm dialog.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            TestSupport.idle()
            dialogButton(R.id.restore_hint_btn_yes)
            waitForToast(activity.getString(toast))
        }
    }
}
