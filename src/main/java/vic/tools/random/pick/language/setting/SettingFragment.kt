/*
 * Shows the main settings page: a list of rows, a version label and a banner ad. onViewCreated
 * sets the version and loads the ad, then binds one shared listener to the eight rows. The
 * listener dispatches on the clicked view's id. Back pops this page, rating and sharing go to
 * keyboardHelper, and the remaining rows call navigation methods on the host. The style row is the
 * only one guarded by a network check before it reaches the host.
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
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

/**
 * Main settings page. Each row either forwards to the host activity, which must implement
 * PurchaseView, or calls keyboardHelper directly.
 */
class SettingFragment : BaseAdFragment() {

    /**
     * Assigned in onAttach, which throws unless the host implements PurchaseView, so the listener
     * can use it without a check.
     */
    private lateinit var mainCallback: PurchaseView

    /**
     * Lazy lookups through requireView() are valid only once the view exists, which is the case by
     * the time onViewCreated runs.
     */
    private val backButtonLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lay_btn_back)
    }

    private val listDataLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lat_btn_list_data_area)
    }
    private val styleSettingLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lat_btn_style_setting_area)
    }
    private val languageSettingLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lat_btn_language_setting_area)
    }
    private val giveStarsLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lay_btn_give_stars_area)
    }
    private val shareAppLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lay_btn_share_this_app)
    }
    private val backupLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lat_btn_backup_area)
    }
    private val appUpgradeLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.setting_lat_btn_app_upgrade)
    }
    private val adView: AdView by lazy {
        requireView().findViewById(R.id.setting_add_adView)
    }
    private val versionText: TextView by lazy {
        requireView().findViewById(R.id.setting_txt_version)
    }

    companion object Companion {

        /**
         * Creates the fragment of this setting page.
         */
        fun newInstance(arg: Boolean): SettingFragment {
            val objFragment = SettingFragment()
            objFragment.arguments = bundleOf("SETTING_PAGE_OBJ_KEY" to arg)
            return objFragment
        }
    }

    /**
     * Each case matches one id bound in bindClickListeners; an id bound there without a case here
     * would be silently ignored.
     */
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                R.id.setting_lay_btn_back -> {
                    parentFragmentManager.popBackStack(
                        "FRG_SETTING_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
                R.id.setting_lay_btn_give_stars_area -> {
                    keyboardHelper.openMarket()
                }
                R.id.setting_lay_btn_share_this_app -> {
                    keyboardHelper.shareApp()
                }
                R.id.setting_lat_btn_list_data_area -> {
                    mainCallback.openListManager()
                }
                R.id.setting_lat_btn_style_setting_area -> {
                    // With no network the host is never called, and only a toast with the network
                    // error text is shown.
                    if (keyboardHelper.isNetworkAvailable()) {
                        // Sends this page's tag and the row id, so the host can tell which page
                        // and which row asked.
                        mainCallback.requestGatedAction(
                            "FRG_SETTING_TAG", R.id.setting_lat_btn_style_setting_area
                        )
                    } else {
                        showToast(getString(R.string.network_error_hint), true)
                    }

                }
                R.id.setting_lat_btn_language_setting_area -> {
                    // Unlike the other rows, the language page is opened by tag through the
                    // generic openPage rather than a dedicated method.
                    mainCallback.openPage("FRG_LANGUAGE_SETTING_TAG", true)
                }

                R.id.setting_lat_btn_backup_area -> {
                    mainCallback.openBackupSetting()
                }
                R.id.setting_lat_btn_app_upgrade -> {
                    mainCallback.openAppUpgrade()
                }
            }
        }
    }

    private fun initState() {
    }

    /**
     * Binds all eight rows to the same listener; a row added to the layout needs both a line here
     * and a case in the listener.
     */
    private fun bindClickListeners() {
        backButtonLayout.setOnClickListener(clickListener)
        listDataLayout.setOnClickListener(clickListener)
        styleSettingLayout.setOnClickListener(clickListener)
        giveStarsLayout.setOnClickListener(clickListener)
        shareAppLayout.setOnClickListener(clickListener)
        languageSettingLayout.setOnClickListener(clickListener)
        backupLayout.setOnClickListener(clickListener)
        appUpgradeLayout.setOnClickListener(clickListener)
    }

    private fun setupVersionAndAd() {
        // The version label is a fixed literal, so it has to be edited by hand to match the build.
        val versionName = "1.2.2"
        versionText.text = versionName
        reloadBannerAd(adView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initState()
        setupVersionAndAd()
        bindClickListeners()
    }

    /**
     * Public so the host can hide the banner; it only changes VISIBLE to GONE and leaves INVISIBLE
     * or GONE as they are.
     */
    fun hideAdIfVisible() {
        if (adView.visibility == View.VISIBLE) {
            adView.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PurchaseView) {
            mainCallback = context
        } else {
            // Thrown while attaching, so a host without PurchaseView fails as soon as the fragment
            // is added.
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }
}
