/*
 * Shows the backup settings page: where data is saved, when the last backup ran, a banner ad, and
 * buttons for back, backup and restore. onAttach captures the host as PurchaseView, onCreateView
 * inflates the layout, and onViewCreated fills the text, loads the ad and then binds the listener.
 * Backup and restore do no work here. Each is forwarded to the host's requestGatedAction with this
 * page's tag and the pressed button's id, so the host tells the two apart only by that id.
 */
package vic.tools.random.pick.language.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdView
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class BackupSettingFragment : BaseAdFragment() {

    /**
     * Set in onAttach, which throws unless the host is a PurchaseView, so it is assigned before
     * any click can reach the handler.
     */
    private lateinit var mainCallback: PurchaseView
    private lateinit var rootView: View

    /**
     * These lazy lookups use requireView(), so none of them may be touched before onCreateView
     * returns; the first access happens in onViewCreated.
     */
    private val backButtonLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.backup_setting_lay_btn_back)
    }

    private val backupButtonLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.backup_lay_btn_backup_data)
    }

    private val restoreButtonLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.backup_lay_btn_restore_data)
    }

    private val showSaveLocatedText: TextView by lazy {
        requireView().findViewById(R.id.backup_txt_show_save_located)
    }

    private val lastBackupTimeText: TextView by lazy {
        requireView().findViewById(R.id.backup_text_last_backup_time)
    }

    private val adView: AdView by lazy {
        requireView().findViewById(R.id.backup_setting_add_adView)
    }

    /**
     * Formats with a short date and a short time in the locale that is current when the fragment
     * is constructed.
     */
    private var dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.SHORT,
        DateFormat.SHORT,
        Locale.getDefault()
    )

    companion object Companion {

        fun newInstance(arg: Boolean): BackupSettingFragment {
            val objFragment = BackupSettingFragment()
            objFragment.arguments = bundleOf("TEST" to arg)
            return objFragment
        }
    }

    /**
     * Routes clicks by view id; an id not listed here falls through and does nothing.
     */
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                R.id.backup_setting_lay_btn_back -> {
                    // Pops back to and including the entry added under this tag, which removes
                    // this page.
                    parentFragmentManager.popBackStack(
                        "FRG_BACKUP_SETTING_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
                R.id.backup_lay_btn_restore_data -> {
                    mainCallback.requestGatedAction(
                        "FRG_BACKUP_SETTING_TAG",
                        R.id.backup_lay_btn_restore_data
                    )
                }
                R.id.backup_lay_btn_backup_data -> {
                    mainCallback.requestGatedAction(
                        "FRG_BACKUP_SETTING_TAG", R.id.backup_lay_btn_backup_data
                    )

                }
            }
        }
    }

    private fun setupViews() {

        //Show SdCard Located
        showSaveLocatedText.text =
            getString(R.string.backup_sd_located) + " " + keyboardHelper.getAppDirectory()

        updateLastBackupTime()

        onSetupDone()
    }


    private fun bindClickListeners() {
        backButtonLayout.setOnClickListener(clickListener)
        backupButtonLayout.setOnClickListener(clickListener)
        restoreButtonLayout.setOnClickListener(clickListener)
    }


    private fun loadAd() {
        reloadBannerAd(adView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadAd()
        bindClickListeners()
    }

    /** Show the last backup time **/
    fun updateLastBackupTime() {
        // A stored value of 0 means no backup yet, so 0 shows the label followed by the not-yet
        // string. Any other value is passed to Date, so it must be milliseconds since the epoch.
        // Because the method is public, it can be called again to refresh the label after the
        // stored value changes.
        val lastBackupUnixTime: Long = preferences.sLastBackupTime
        val text: String =
            getString(R.string.backup_backup_last_time) + " " + (if (lastBackupUnixTime != 0L) dateFormat.format(
                Date(lastBackupUnixTime)
            ) else getString(R.string.backup_backup_last_time_not_yet))
        lastBackupTimeText.text = text
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PurchaseView) {
            mainCallback = context
        } else {
            // Thrown during attach, so a wrong host fails as soon as the fragment is added, not on
            // the first click.
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_backup_setting, container, false)
        // Kept in rootView as well as returned; the view lookups themselves go through
        // requireView().
        rootView = view
        return rootView
    }

    private fun onSetupDone() {
    }
}
