/*
 * Lets the user pick a style from a radio group and save it. On view creation it loads the banner
 * ad and checks the button at the stored index. On save it writes the checked button's child index
 * to preferences, tells the host to show refreshing, and schedules an activity recreate after one
 * second. The stored value is a position in the group, not an id, so both directions depend on the
 * layout's child order.
 */
package vic.tools.random.pick.language.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.core.view.get
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdView
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class StyleSettingFragment : BaseAdFragment() {

    /**
     * Assigned in onAttach, which throws unless the host is a PurchaseView; the save handler calls
     * setRefreshing on it.
     */
    private lateinit var mainCallback: PurchaseView

    private lateinit var rootView: View

    companion object Companion {

        /**
         * Creates the fragment of this style setting page.
         */
        fun newInstance(arg: Boolean): StyleSettingFragment {
            val objFragment = StyleSettingFragment()
            objFragment.arguments = bundleOf("STYLE_SETTING_PAGE_OBJ_KEY" to arg)
            return objFragment
        }
    }

    /**
     * Lazy lookups through requireView(), resolved in onViewCreated after the view exists.
     */
    private val backLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.style_setting_lay_btn_back)
    }
    private val saveLayout: FrameLayout by lazy {
        requireView().findViewById(R.id.style_setting_lay_btn_save)
    }
    private val radioGroup: RadioGroup by lazy {
        requireView().findViewById(R.id.style_set_radio_group)
    }
    private val adView: AdView by lazy {
        requireView().findViewById(R.id.style_setting_add_adView)
    }

    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                R.id.style_setting_lay_btn_back -> {
                    parentFragmentManager.popBackStack(
                        "FRG_STYLE_SETTING_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                }
                R.id.style_setting_lay_btn_save -> {
                    // Position of the checked button among the group's children
                    val checkedIndex = radioGroup.indexOfChild(
                        radioGroup.findViewById(
                            radioGroup.checkedRadioButtonId
                        )
                    )
                    // Example: if the third child is checked, 2 is stored here and
                    // restoreSelectedStyle later checks radioGroup[2]. Inserting or reordering
                    // children changes which style a stored number selects.
                    preferences.themeColorValue = checkedIndex
                    // The preference is written before the host is told to refresh and before the
                    // delayed recreate, so the value is already stored when the activity is
                    // recreated.
                    mainCallback.setRefreshing(true)
                    recreateActivityAfterDelay(1000L)
                }
            }
        }
    }

    private fun prepareViews() {
    }

    private fun bindClickListeners() {
        backLayout.setOnClickListener(clickListener)
        saveLayout.setOnClickListener(clickListener)
    }

    /**
     * preferences.themeColorValue must be a valid child index whose child is an AppCompatRadioButton.
     * Otherwise the get or the cast throws.
     */
    private fun restoreSelectedStyle() {
        reloadBannerAd(adView)
        (radioGroup[preferences.themeColorValue] as AppCompatRadioButton).isChecked = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prepareViews()
        // Runs before the listeners are bound, so the stored choice is already checked before save
        // can be pressed.
        restoreSelectedStyle()
        bindClickListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is PurchaseView) {
            mainCallback = context
        } else {
            // Thrown while attaching, so a wrong host fails as soon as the fragment is added.
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_style_setting, container, false)
        rootView = view
        return rootView
    }

}
