/*
 * Serves as the home screen. It wires the tool buttons to a tag-driven fragment factory, stacks
 * the chosen page over the home layout, and routes requests from child pages back through the
 * PurchaseView overrides. Ads and billing gate some actions, so those entry points first check
 * AdUtils and then either act at once or show an ad dialog whose confirm button runs the action.
 * Backup and restore flow through a chain of dialogs that all reuse the single inherited dialog
 * field. They end in ListViewModel export or import calls, whose results come back through
 * LiveData observers set in onCreate.
 */
package vic.tools.random.pick.contain.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatRadioButton
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.AdView
import com.google.android.material.color.MaterialColors
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.bill.BillingClientLifecycle
import vic.tools.random.pick.config.AdUtils
import vic.tools.random.pick.contain.mvvm.model.room.ListData
import vic.tools.random.pick.viewmodel.list.ListViewModel
import vic.tools.random.pick.base.titles.TitleViewModel
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.ui.ads.ThemedAdActivity
import vic.tools.random.pick.carddraw.CardDrawFragment
import vic.tools.random.pick.carddraw.DiceRollerFragment
import vic.tools.random.pick.carddraw.ListCombinationFragment
import vic.tools.random.pick.carddraw.ListDrawFragment
import vic.tools.random.pick.carddraw.ListQAndAFragment
import vic.tools.random.pick.carddraw.QuickDrawFragment
import vic.tools.random.pick.carddraw.RandomNumberFragment
import vic.tools.random.pick.main.ui.carddraw.WheelPickFragment
import vic.tools.random.pick.contain.ui.fragment.aboutList.listData.ListDataFragment
import vic.tools.random.pick.contain.ui.fragment.aboutList.listData.sample.ListDataFragment as SampleListDataFragment
import vic.tools.random.pick.listgroup.ListGroupFragment
import vic.tools.random.pick.listadd.ListAddFragment
import vic.tools.random.pick.listedit.ListEditFragment
import vic.tools.random.pick.language.setting.AppUpgradeFragment
import vic.tools.random.pick.language.setting.BackupSettingFragment
import vic.tools.random.pick.language.setting.LanguageSettingFragment
import vic.tools.random.pick.language.setting.SettingFragment
import vic.tools.random.pick.language.setting.StyleSettingFragment
import vic.tools.random.pick.util.DimensionUtils
import vic.tools.random.pick.util.LogHelper.Logger
import vic.tools.random.pick.util.PermissionHelper
import vic.tools.random.pick.util.SingleClickListener

/**
 * Child fragments reach the activity through the PurchaseView methods overridden below. Fragment
 * tags are the shared keys that tie together openFragment, the findFragmentByTag lookups and back
 * handling.
 */
class MainActivity : ThemedAdActivity(), PurchaseView{

    /**
     * Null until initBilling runs, and it stays null if getInstance returns null. Every use goes
     * through a safe call, so billing features then silently do nothing.
     */
    private var billingLifecycle: BillingClientLifecycle? = null

    /**
     * Each lazy view field looks up its synthetic view on first read, which only works after
     * setContentView in onCreate has inflated activity_main.
     */
    private val btnNumber: LinearLayout by lazy { home_lay_btn_number }
    private val btnCircle: LinearLayout by lazy { home_lay_btn_circle_pick }
    private val btnListDraw: LinearLayout by lazy { home_lay_btn_list_draw }
    private val btnDiceRoller: LinearLayout by lazy { home_lay_btn_dice_roller }
    private val btnGroupList: LinearLayout by lazy { home_lay_btn_group_list }
    private val btnDoubleListDraw: LinearLayout by lazy { home_lay_btn_double_list_draw }
    private val btnQuickDraw: LinearLayout by lazy { home_lay_btn_quick_draw }
    private val btnQAndA: LinearLayout by lazy { home_lay_btn_q_and_a }
    private val btnCardDraw: LinearLayout by lazy { home_lay_btn_card_draw }
    private val btnSetting: FrameLayout by lazy { home_lay_btn_setting }
    private val loadingArea: FrameLayout by lazy { home_lay_loading_area }
    private val adView: AdView by lazy { home_adView }

    /**
     * This holds the TitleViewModel. Selecting a title on it opens the list edit page through the
     * observer in observeViewModels.
     */
    private val listViewModel: TitleViewModel by viewModel()
    /**
     * This ListViewModel owns backup export and import, and reports their results and its loading
     * state back as LiveData.
     */
    private val backupViewModel: ListViewModel by viewModel()


    /**
     * One shared listener serves every home button. The view id picks which fragment tag to open,
     * and each page gets true as its argument.
     */
    private val tabClickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            // The banner is reloaded on every tap, before the page opens, whichever button was
            // hit.
            reloadBannerAd(adView)

            when (view.id) {
                R.id.home_lay_btn_number ->{

                    openFragment( "FRG_RANDOM_NUMBER_TAG", true)
                }
                R.id.home_lay_btn_circle_pick -> {

                    openFragment( "FRG_RANDOM_WHEEL_TAG", true)
                }

                R.id.home_lay_btn_setting ->
                    openFragment( "FRG_SETTING_TAG", true)
                R.id.home_lay_btn_list_draw -> {

                    openFragment( "FRG_RANDOM_LIST_DRAW_TAG", true)
                }
                R.id.home_lay_btn_dice_roller ->{

                    openFragment( "FRG_DICE_ROLLER_TAG", true)
                }
                R.id.home_lay_btn_group_list -> {

                    openFragment( "FRG_GROUP_LIST_TAG", true)
                }
                R.id.home_lay_btn_double_list_draw -> {

                    openFragment( "FRG_LIST_COMBINATION_TAG", true)
                }

                R.id.home_lay_btn_quick_draw -> {
                    openFragment("FRG_QUICK_DRAW_TAG", true)
                }

                R.id.home_lay_btn_q_and_a -> {
                    openFragment("FRG_Q_AND_A_TAG", true)
                }

                R.id.home_lay_btn_card_draw -> {
                    openFragment( "FRG_CARD_DRAW_TAG", true)
                }
            }
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires. It receives the file chosen in launchFilePicker.
     */
    private val filePickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    // A cancelled pick returns without any message. Only RESULT_OK with a non-null
                    // data intent and a non-null URI goes further.
                    if (result.resultCode == Activity.RESULT_OK) {
                        // There are no request codes
                        val resultIntent = result.data
                        if (resultIntent != null){
                            try {
                                val inputStream = resultIntent.data?.let { contentResolver.openInputStream(it) }
                                // The whole file is read into memory, and use closes the stream
                                // even if reading throws.
                                val bytes = inputStream?.use { it.readBytes() }
                                bytes?.let {
                                    // The decoded text is passed as the backupName argument with
                                    // importFromJson set. The hint dialog therefore hands the file
                                    // content itself, not a name, to importFromJson.
                                    val recoveredString = String(it, StandardCharsets.UTF_8)
                                    showRestoreHintDialog(recoveredString, true)
                                }
                            } catch (e: IOException) {
                                // Only IOException is caught here. The user sees the
                                // restore-failed toast and no import starts.
                                e.printStackTrace()
                                showToast(getString(R.string.backup_restore_fail), true)
                            }
                        }
                    }
                }
            })

    /**
     * Every home button shares tabClickListener, so adding a button needs both a line here and a
     * branch in that listener's when.
     */
    private fun setClickListeners() {
        btnCircle.setOnClickListener(tabClickListener)
        btnNumber.setOnClickListener(tabClickListener)
        btnSetting.setOnClickListener(tabClickListener)
        btnListDraw.setOnClickListener(tabClickListener)
        btnDiceRoller.setOnClickListener(tabClickListener)
        btnGroupList.setOnClickListener(tabClickListener)
        btnDoubleListDraw.setOnClickListener(tabClickListener)
        btnQuickDraw.setOnClickListener(tabClickListener)
        btnQAndA.setOnClickListener(tabClickListener)
        btnCardDraw.setOnClickListener(tabClickListener)
    }

    private fun setUpObservers() {
        observeViewModels()
    }

    /**
     * Called only when billing reports a purchase. It hides the banner and the settings page's ad
     * when AdUtils reports premium or ads are off; otherwise it reloads both ad types.
     */
    private fun applyPurchaseStatus() {
        // The settings fragment is found by its tag, so its hide call is skipped when that page is
        // not on the stack.
        if (AdUtils.isPremium() || !AdUtils.isAdEnabled()) {
            if (adView.visibility == View.VISIBLE) {
                adView.visibility = View.GONE
            }
            (supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG") as SettingFragment?)?.hideAdIfVisible()
        } else {
            reloadBannerAd(adView)
            loadInterstitialAd()
        }
    }

    private fun observeViewModels() {
        // A false purchase status is ignored, so nothing here turns ads back on. The observer is
        // never attached if billingLifecycle is null.
        billingLifecycle?.purchaseStatusLiveData?.observe(this) { isPurchased ->
            if (isPurchased) {
                applyPurchaseStatus()
            }
        }
        // Each emitted value becomes the fragment argument, which openFragment casts to ListData
        // for the list edit page.
        listViewModel.observeSelectedTitle().observe(this){
            openFragment("FRG_LIST_EDIT_TAG", it)
        }

        // The dialog is dismissed first so the backup-name dialog, which stays open during export,
        // closes whatever the outcome.
        backupViewModel.exportResult.observe(this) { result ->
            dialog?.dismiss()
            // Only a result of exactly 0 counts as success; null or any other code shows the
            // failure toast. On success the last backup time is saved, and the backup settings
            // page, if open, updates its display.
            if (result != null&&result==0) {
                preferences.sLastBackupTime = System.currentTimeMillis()
                showToast(getString(R.string.backup_success), true)
                val backupSettingFragment =
                    supportFragmentManager.findFragmentByTag("FRG_BACKUP_SETTING_TAG") as BackupSettingFragment?
                backupSettingFragment?.updateLastBackupTime()
            } else {
                showToast(getString(R.string.backup_fail), true)
            }
        }

        backupViewModel.importResult.observe(this) { result ->
            dialog?.dismiss()
            // Result codes map to toasts: 0 means the restore succeeded, -2 means the file is not
            // a valid backup, and anything else, including null, is a generic failure.
            when (result) {
                0 -> showToast(getString(R.string.backup_restore_success), true)
                -2 -> showToast(getString(R.string.backup_restore_not_valid), true)
                else -> showToast(getString(R.string.backup_restore_fail), true)
            }
        }

        // The loading flag shows or hides the overlay through setRefreshing.
        backupViewModel.loading.observe(this) { refreshing ->
            setRefreshing(refreshing)
        }
    }

    /**
     * Must run before setUpObservers, since observeViewModels reads billingLifecycle. Adding it as
     * a lifecycle observer ties the billing object to this activity's lifecycle.
     */
    private fun initBilling() {
        billingLifecycle = BillingClientLifecycle.getInstance(application)?.also {
            lifecycle.addObserver(it)
        }
    }

    /**
     * Runs the action an ad gate was protecting. For the settings tag it opens style settings, but
     * only while the settings page is still present. For the sample list tag it tells that page to
     * show its auto areas. Any other tag does nothing.
     */
    private fun handleFragmentTag(tag: String) {
        if (tag == "FRG_SETTING_TAG"){
            supportFragmentManager.findFragmentByTag("FRG_SETTING_TAG")?.let {
                openPage("FRG_STYLE_SETTING_TAG", true)
            }
        }else if (tag == "FRG_SAMPLE_LIST_DATA_TAG"){
            (supportFragmentManager.findFragmentByTag("FRG_SAMPLE_LIST_DATA_TAG") as SampleListDataFragment?)?.showAutoAreas()
        }
    }

    /**
     * Lists saved backup names as radio buttons. From here the user either confirms a restore or
     * uses the choose button to open the system file picker.
     */
    private fun showRestoreDialog(list: ArrayList<String>) {
        // The new Dialog replaces the shared dialog field, so each dismiss inside closes whichever
        // dialog was assigned last.
        dialog = Dialog(this@MainActivity, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_restore)
            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setGravity(Gravity.CENTER)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val radioGroup: RadioGroup? = findViewById(R.id.restore_radio_group)
            val btnRestore: Button? = findViewById(R.id.restore_btn_restore)
            val btnCancel: Button? = findViewById(R.id.restore_btn_cancel)
            val btnChooseOthers: Button? = findViewById(R.id.restore_btn_choose)

            // Newest backups first, at most 21 entries
            var addedCount = 0
            // Example: with 30 names, index 29 is added first, addedCount reaches 20 after index
            // 10, then index 9 is added and the loop breaks, giving indexes 29 down to 9.
            for (i in list.size - 1 downTo 0) {
                val radioButton = AppCompatRadioButton(this@MainActivity)
                val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(
                        DimensionUtils.dpToPx(this@MainActivity, 16f),
                        DimensionUtils.dpToPx(this@MainActivity, 8f),
                        DimensionUtils.dpToPx(this@MainActivity, 16f),
                        0)
                radioButton.setPadding(
                        DimensionUtils.dpToPx(this@MainActivity, 8f),
                        0,
                        DimensionUtils.dpToPx(this@MainActivity, 8f),
                        0)
                radioButton.layoutParams = layoutParams
                radioButton.textSize = 14f
                radioButton.text = list[i]
                // The list index doubles as the view id. The restore button reads it back through
                // checkedRadioButtonId and finds the button by that id.
                radioButton.id = i
                // Tints each radio circle with the theme's colorPrimary, falling back to gray when
                // the attribute cannot be resolved.
                val attrPrimary = MaterialColors.getColor(this@MainActivity, R.attr.colorPrimary, Color.GRAY)
                radioButton.buttonTintList = ColorStateList.valueOf(attrPrimary)
                radioGroup?.addView(radioButton)
                if (addedCount >= 20) break
                addedCount++
            }

            btnRestore?.setOnClickListener {
                // With nothing checked the id is -1, so the click does nothing and the dialog
                // stays open.
                val selectedButtonId = radioGroup?.checkedRadioButtonId ?: -1
                if (selectedButtonId != -1) {
                    // Dismiss before opening the next dialog. showRestoreHintDialog reassigns
                    // dialog, so a later dismiss would close the new dialog and leave
                    // this one open.
                    dialog?.dismiss()
                    val selectedButton = radioGroup?.findViewById<AppCompatRadioButton>(selectedButtonId) as AppCompatRadioButton
                    // The button's visible text is the backup name that importFromFile receives
                    // after confirmation.
                    val backupName = selectedButton.text.toString()
                    showRestoreHintDialog(backupName, false)
                }
            }

            btnCancel?.setOnClickListener {
                dialog?.dismiss()
            }

            // Dismisses first, then opens the picker. The chosen file comes back through
            // filePickerLauncher.
            btnChooseOthers?.setOnClickListener {
                dialog?.dismiss()
                launchFilePicker()
            }
        }
        dialog?.show()
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE and any MIME type lets the user pick any file that
     * can be opened as a stream.
     */
    private fun launchFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        filePickerLauncher.launch(intent)
    }

    /**
     * Asks for confirmation before a restore. importFromJson tells whether backupName is raw text
     * read from a picked file or the name of a saved backup.
     */
    private fun showRestoreHintDialog(backupName: String, importFromJson: Boolean) {
        dialog = Dialog(this@MainActivity, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_resotre_recover_hint)

            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setGravity(Gravity.CENTER)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val btnRestore: Button? = findViewById(R.id.restore_hint_btn_yes)
            val btnCancel: Button? = findViewById(R.id.restore_hint_btn_no)

            btnCancel?.setOnClickListener {
                dialog?.dismiss()
            }

            // The dialog is closed before the import starts. The loading and importResult
            // observers then report progress and outcome.
            btnRestore?.setOnClickListener {
                dialog?.dismiss()
                if (importFromJson) {
                    backupViewModel.importFromJson(backupName)
                } else {
                    backupViewModel.importFromFile(backupName)
                }
            }
        }
        dialog?.show()
    }

    /**
     * Entry point for actions that may need an ad first. Premium users, or builds with ads off,
     * get the action at once; everyone else first sees an ad dialog. For the backup page, the
     * backup button opens the naming dialog and any other view id opens the restore list.
     */
    override fun requestGatedAction(fromFragment: String, viewId: Int) {
        if (fromFragment == "FRG_BACKUP_SETTING_TAG") {

            if (AdUtils.isPremium() || !AdUtils.isAdEnabled()) {
                if (viewId == R.id.backup_lay_btn_backup_data) {
                    // The default name is the prefix plus the formatted current time, and the user
                    // can edit it in the dialog.
                    val backupName = "RandomBox_" + keyboardHelper.formatDate(System.currentTimeMillis())
                    showBackupNameDialog(backupName)
                } else {
                    showRestoreDialog(keyboardHelper.getSortedFileNames())
                }
            } else {
                showBackupAdDialog(viewId)
            }
        } else {
            if (AdUtils.isPremium() || !AdUtils.isAdEnabled()) {
                handleFragmentTag(fromFragment)
            } else {
                showAdDialog(fromFragment)
            }
        }
    }

    /**
     * Collects a file name and starts an export into the app directory. This dialog stays open and
     * is closed by the exportResult observer.
     */
    private fun showBackupNameDialog(backupName: String) {
        dialog = Dialog(this@MainActivity, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_backup_write)

            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setGravity(Gravity.CENTER)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val dialogEditName: EditText? = findViewById(R.id.backup_name_edit_name)
            val btnBackup: Button? = findViewById(R.id.backup_name_btn_backup)
            val btnCancel: Button? = findViewById(R.id.backup_name_btn_cancel)

            // append puts the default name in the field with the cursor after it.
            dialogEditName?.append(backupName)

            btnCancel?.setOnClickListener {
                dialog?.dismiss()
            }

            btnBackup?.setOnClickListener {
                // An empty field shows a toast and keeps the dialog open for another try.
                if (dialogEditName?.text.toString().isNullOrEmpty()) {
                    showToast(getString(R.string.dialog_error_null_messages), true)
                } else {
                    // The .json suffix is always appended. For example, a field holding
                    // RandomBox_x is exported as RandomBox_x.json.
                    val fileName = "${dialogEditName?.text}.json"
                    backupViewModel.exportToFile(keyboardHelper.getAppDirectory(),fileName)
                }
            }
        }
        dialog?.show()
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps cannot close it. The user
     * must choose leave or confirm.
     */
    private fun showAdDialog(fromFragment: String) {
        dialog = Dialog(this@MainActivity, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_open_the_page_ad)

            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setGravity(Gravity.CENTER)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            setCancelable(false)
            val btnLeave: Button? = findViewById(R.id.dialog_ad_btn_leave)
            val btnConfirm: Button? = findViewById(R.id.dialog_ad_btn_confirm)

            btnLeave?.setOnClickListener {
                dialog?.dismiss()
            }

            btnConfirm?.setOnClickListener {
                // The gated page opens only when showInterstitialAd returns true. Otherwise the
                // dialog just closes and the user stays where they are.
                if (showInterstitialAd(this@MainActivity)) {
                    handleFragmentTag(fromFragment)
                }
                dialog?.dismiss()
            }
        }
        dialog?.show()
    }

    /**
     * Same ad dialog as showAdDialog, but for the backup page. After the ad it opens the
     * backup-name or restore dialog, chosen by viewId.
     */
    private fun showBackupAdDialog(viewId: Int) {
        dialog = Dialog(this@MainActivity, R.style.PauseDialog).apply {
            setContentView(R.layout.custom_dialog_open_the_page_ad)

            window?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                it.setGravity(Gravity.CENTER)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            setCancelable(false)
            val btnLeave: Button? = findViewById(R.id.dialog_ad_btn_leave)
            val btnConfirm: Button? = findViewById(R.id.dialog_ad_btn_confirm)

            btnLeave?.setOnClickListener {
                dialog?.dismiss()
            }

            btnConfirm?.setOnClickListener {
                // Dismissed first for the same reason: the backup-name or restore dialog opened
                // below replaces dialog.
                dialog?.dismiss()
                // canShowAd returns showInterstitialAd's result, so a false result drops the
                // backup or restore request without a message.
                if (canShowAd()) {
                    if (viewId == R.id.backup_lay_btn_backup_data) {
                        val backupName = "RandomBox_" + keyboardHelper.formatDate(System.currentTimeMillis())
                        showBackupNameDialog(backupName)
                    } else {
                        showRestoreDialog(keyboardHelper.getSortedFileNames())
                    }
                }
            }
        }
        dialog?.show()
    }

    /**
     * Public wrapper that returns showInterstitialAd's result for this activity.
     */
    fun canShowAd(): Boolean =
            showInterstitialAd(this)

    /**
     * Counts plays per calendar day while online and shows an interstitial at set milestones. The
     * stored date is compared as a yyyy-MM-dd string in the default locale, and when it differs
     * the count restarts at 0. Offline calls are not counted at all.
     */
    override fun countDailyPlay() {
        if (keyboardHelper.isNetworkAvailable()) {
            val sdfDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val currentDate = sdfDate.format(Date(System.currentTimeMillis()))
            if (preferences.sADDateLimit != currentDate) {
                preferences.sADDateLimit = currentDate
                preferences.sADShowCount = 0
            }
            // The counter stops at 200 each day. Example: on a new day the first call sets it to
            // 1. The 20th counted call makes it 20 and shows an ad, as do the 50th, 90th, 140th
            // and 200th. Later calls that day change nothing.
            if (preferences.sADShowCount<200){
                preferences.sADShowCount++
                Logger.debug("countLimit",preferences.sADShowCount.toString())
                if ((preferences.sADShowCount) == 20
                        ||(preferences.sADShowCount) == 50
                        ||(preferences.sADShowCount) == 90
                        ||(preferences.sADShowCount) == 140
                        ||(preferences.sADShowCount) == 200
                ){
                    showInterstitialAd(this)
                }
            }
        }
    }

    /**
     * Tells each list-based page on the stack to reload after list data changes. Pages not found
     * by their tag are skipped by the safe casts.
     */
    override fun refreshListPages() {
        val fragmentData = supportFragmentManager.findFragmentByTag("FRG_LIST_DATA_TAG")
        val fragmentWheel = supportFragmentManager.findFragmentByTag("FRG_RANDOM_WHEEL_TAG")
        val fragmentDraw = supportFragmentManager.findFragmentByTag("FRG_RANDOM_LIST_DRAW_TAG")
        val fragmentGroup = supportFragmentManager.findFragmentByTag("FRG_GROUP_LIST_TAG")
        val fragmentCombination = supportFragmentManager.findFragmentByTag("FRG_LIST_COMBINATION_TAG")
        val fragmentCardDraw = supportFragmentManager.findFragmentByTag("FRG_CARD_DRAW_TAG")

        (fragmentData as ListDataFragment?)?.resetInput()
        (fragmentWheel as WheelPickFragment?)?.refreshSelectedList()
        (fragmentDraw as ListDrawFragment?)?.reloadFromModel()
        (fragmentGroup as ListGroupFragment?)?.reloadGroups()
        (fragmentCombination as ListCombinationFragment?)?.loadListData()
        (fragmentCardDraw as CardDrawFragment?)?.loadListData()
    }

    /**
     * Without storage permission it starts the permission request instead.
     * onRequestPermissionsResult then opens the backup page once the permission is granted.
     */
    override fun openBackupSetting() {
        if (hasStoragePermissions()) openFragment( "FRG_BACKUP_SETTING_TAG", true) else {
            onStorageRequestResult(PermissionHelper.getRequestCode())
        }
    }

    override fun openPage(fragmentTag: String, fragmentArgs: Any?) {
        openFragment(fragmentTag, fragmentArgs)
    }

    override fun openListAdd(listName: String) {
        openFragment( "FRG_LIST_ADD_TAG", listName)
    }

    /**
     * With no SKUs loaded it shows a network hint and queries them on a background coroutine. The
     * upgrade page opens only on a later call that finds the list non-empty.
     */
    override fun openAppUpgrade() {
        if (AdUtils.getSkuList().isEmpty()){
            showToast( getString(R.string.network_error_hint), true)
            GlobalScope.launch(Dispatchers.IO) {
                billingLifecycle?.querySkuDetails()
            }
        }else {
            openPage("FRG_APP_UPGRADE_TAG", true)
        }
    }

    /**
     * Opens nothing itself. The selectTitle call fires the observer set in observeViewModels,
     * which opens the list edit page.
     */
    override fun editList(title: String){
        listViewModel.selectTitle(title)
    }

    /**
     * Builds a page from its tag and pushes it over the home screen. The argument is cast to the
     * type that page's newInstance expects: ListData for list edit, String for list add, Boolean
     * for the rest. A wrong type throws ClassCastException, and an unknown tag opens nothing.
     */
    private fun openFragment(
            fragmentTag: String,
            fragmentArgs: Any?) {

        val fragment: BaseAdFragment? = when (fragmentTag) {
            "FRG_RANDOM_NUMBER_TAG" -> RandomNumberFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_RANDOM_WHEEL_TAG" -> WheelPickFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_SETTING_TAG" -> SettingFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_RANDOM_LIST_DRAW_TAG" -> ListDrawFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_LIST_DATA_TAG" -> ListDataFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_APP_UPGRADE_TAG" -> AppUpgradeFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_LANGUAGE_SETTING_TAG" -> LanguageSettingFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_SAMPLE_LIST_DATA_TAG" -> SampleListDataFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_BACKUP_SETTING_TAG" -> BackupSettingFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_DICE_ROLLER_TAG" -> DiceRollerFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_STYLE_SETTING_TAG" -> StyleSettingFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_LIST_COMBINATION_TAG" -> ListCombinationFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_LIST_EDIT_TAG" -> ListEditFragment
                    .newInstance(fragmentArgs as ListData)
            "FRG_Q_AND_A_TAG" -> ListQAndAFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_GROUP_LIST_TAG" -> ListGroupFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_CARD_DRAW_TAG" -> CardDrawFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_QUICK_DRAW_TAG" -> QuickDrawFragment
                    .newInstance(fragmentArgs as Boolean)
            "FRG_LIST_ADD_TAG" -> ListAddFragment
                    .newInstance(fragmentArgs as String)
            else -> null
        }

        fragment?.also {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.animator.fragment_anim_slide_right_in,
                    R.animator.fragment_anim_slide_do_nothing,
                    R.animator.fragment_anim_slide_do_nothing,
                    R.animator.fragment_anim_slide_right_out
                )
                // The page is added, not replaced, so earlier pages stay in the container beneath
                // it. The tag given here is what every findFragmentByTag call in this class relies
                // on.
                add(R.id.home_fragment_page_container, it, fragmentTag)
                // The back stack entry carries the same tag, so each back press pops one page with
                // the slide-out animation.
                addToBackStack(fragmentTag)
                commit()
            }
        }

    }

    /**
     * The local copy lets the compiler smart-cast the mutable billingLifecycle. A null product or
     * billing object means no purchase flow starts.
     */
    override fun onPurchase(productDetails: SkuDetails?) {
        val lifecycle = billingLifecycle
        if (productDetails != null && lifecycle != null) {
            val billingParams = BillingFlowParams.newBuilder().apply {
                setSkuDetails(productDetails)
            }.build()

            lifecycle.launchBillingFlow(this, billingParams)
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the overlay's layout space while it is hidden.
     */
    override fun setRefreshing(refreshing: Boolean) {
        loadingArea.visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
    }
    /**
     * Order matters. The layout comes first so the lazy views resolve, billing comes before
     * observers so the purchase observer can attach, and click listeners come last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(vic.tools.random.pick.R.layout.activity_main)
        initBilling()
        setUpObservers()
        setClickListeners()
    }

    /**
     * Only the request code used by openBackupSetting is handled, and only the first grant result
     * is read. An empty result, as on a cancelled request, does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionHelper.getRequestCode()){
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showPermissionLimitDialog()
                }else {
                    openFragment( "FRG_BACKUP_SETTING_TAG", true)
                }
            }
        }
    }

    /**
     * The dice roller page takes precedence over the list add page. When either one exists, it
     * decides what back does instead of the default pop.
     */
    override fun onBackPressed() {
        val randomListAddFragment = supportFragmentManager.findFragmentByTag("FRG_LIST_ADD_TAG") as ListAddFragment?
        val diceRollerFragment = supportFragmentManager.findFragmentByTag("FRG_DICE_ROLLER_TAG") as DiceRollerFragment?
        if (diceRollerFragment != null) {
            diceRollerFragment.closeIfNotBluffing()
        } else if (randomListAddFragment != null) {
            randomListAddFragment.handleBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Opens the list data page with true as its argument, like the home buttons.
     */
    override fun openListManager() {
        openFragment( "FRG_LIST_DATA_TAG", true)
    }
}
