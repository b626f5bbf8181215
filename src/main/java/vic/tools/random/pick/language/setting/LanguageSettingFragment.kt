/*
 * Shows a language picker: sixteen radio buttons labelled from LocaleProvider.getLocales(), a
 * banner ad and a back button. When the view is created, the button matching the stored language,
 * or the device default when nothing is stored, is checked and brought into view. Tapping a
 * language stores that locale's language tag in preferences.languageValue and has keyboardHelper
 * recreate the activity so the rebuilt screens can read it. Button positions and locale indexes
 * must stay paired in the label code and the click code. The host must implement PurchaseView or
 * attaching fails.
 */
package vic.tools.random.pick.language.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.gms.ads.AdView
import java.util.Locale
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.config.LocaleConfig
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class LanguageSettingFragment : BaseAdFragment() {
    companion object {
        /**
         * Bundle key for the boolean that newInstance puts into the fragment's arguments.
         */
        private const val LANGUAGE_SETTING_PAGE_OBJ_KEY = "LANGUAGE_SETTING_PAGE_OBJ_KEY"

        /**
         * Puts the flag into the arguments bundle rather than a constructor parameter, because the
         * framework restores arguments when it re-creates the fragment and always calls the
         * no-argument constructor.
         */
        fun newInstance(goLightTabPage: Boolean): LanguageSettingFragment {
            val args = bundleOf(
                LANGUAGE_SETTING_PAGE_OBJ_KEY to goLightTabPage,
            )
            return LanguageSettingFragment().apply { arguments = args }
        }
    }

    /**
     * Set in onCreateView. Because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mView: View

    /**
     * Each lazy lookup below calls requireView(), so it must first be read only after onCreateView
     * has returned a view, or it throws IllegalStateException. Once resolved, the result is kept
     * for the life of this fragment object.
     */
    private val backButton: FrameLayout by lazy { requireView().findViewById(R.id.language_setting_lay_btn_back) }

    private val languageScrollView: ScrollView by lazy { requireView().findViewById(R.id.language_scroll) }

    private val radioGroup: RadioGroup by lazy { requireView().findViewById(R.id.language_set_radio_group) }

    /**
     * Each language button is tied to one fixed index into LocaleProvider.getLocales(), 0 through
     * 15 in the order declared here.
     */
    private val chineseButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_chinese) }
    private val chineseChinaButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_chinese_china) }
    private val englishButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_english) }
    private val koreaButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_korea) }
    private val japanButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_japan) }
    private val germanButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_german) }
    private val vietnamButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_vietnam) }
    private val indonesiaButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_indonesia) }
    private val thaiButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_thai) }
    private val hindiButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_hindi) }
    private val russianButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_russian) }
    private val portugueseButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_portuguese) }
    private val spanishButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_spanish) }
    private val frenchButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_french) }
    private val italianButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_italian) }
    private val filipinoButton: AppCompatRadioButton by lazy { requireView().findViewById(R.id.language_filipino) }

    /**
     * Refreshed through reloadBannerAd at the start of populateLanguages.
     */
    private val adView: AdView by lazy { requireView().findViewById(R.id.language_setting_add_adView) }

    /**
     * A single listener serves the back button and every language button and dispatches on the
     * clicked view's id. An id with no branch does nothing.
     */
    private val languageClickListener: SingleClickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                // Pops every entry down to and including the one recorded under this name. The
                // screen must have been added to the back stack under exactly this name, or no
                // entry matches and nothing is popped.
                R.id.language_setting_lay_btn_back -> parentFragmentManager.popBackStack("FRG_LANGUAGE_SETTING_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                R.id.language_chinese -> {
                    // Takes entry 0's tag, for example "en-US" for a Locale built from "en" and
                    // "US", and stores it; the !! throws NullPointerException if that entry is
                    // null. Recreating the activity afterwards lets the new value be read as
                    // screens are rebuilt. Every branch below repeats this with its own index.
                    preferences.languageValue = LocaleProvider.getLocales()[0]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_chinese_china -> {
                    // Index 1 here must match the index that labels chineseChinaButton in
                    // populateLanguages, otherwise the button would show one language and store
                    // another.
                    preferences.languageValue = LocaleProvider.getLocales()[1]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_english -> {
                    preferences.languageValue = LocaleProvider.getLocales()[2]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_korea -> {
                    preferences.languageValue = LocaleProvider.getLocales()[3]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_japan -> {
                    preferences.languageValue = LocaleProvider.getLocales()[4]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_german -> {
                    preferences.languageValue = LocaleProvider.getLocales()[5]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_vietnam -> {
                    preferences.languageValue = LocaleProvider.getLocales()[6]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_indonesia -> {
                    preferences.languageValue = LocaleProvider.getLocales()[7]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_thai -> {
                    preferences.languageValue = LocaleProvider.getLocales()[8]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_hindi -> {
                    preferences.languageValue = LocaleProvider.getLocales()[9]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_russian -> {
                    preferences.languageValue = LocaleProvider.getLocales()[10]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_portuguese -> {
                    preferences.languageValue = LocaleProvider.getLocales()[11]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_spanish -> {
                    preferences.languageValue = LocaleProvider.getLocales()[12]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_french -> {
                    preferences.languageValue = LocaleProvider.getLocales()[13]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_italian -> {
                    preferences.languageValue = LocaleProvider.getLocales()[14]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
                R.id.language_filipino -> {
                    preferences.languageValue = LocaleProvider.getLocales()[15]!!.toLanguageTag()
                    keyboardHelper.recreateActivity(activity)
                }
            }
        }
    }

    /**
     * checkedRadioButtonId is -1 when no button is checked; findViewById then returns null and the
     * let block is skipped. requestChildFocus travels up through each ancestor with the radio
     * button as the focused view, so a scrolling ancestor such as languageScrollView can scroll to
     * it.
     */
    private fun focusCheckedRadioButton() {
        radioGroup.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
            ?.let { radioButton -> radioButton.parent.requestChildFocus(radioButton, radioButton) }
    }

    private fun initNavigation() {
    }

    /**
     * Every view registered here needs a matching id branch in languageClickListener, or clicking
     * it has no effect.
     */
    private fun bindClickListeners() {
        backButton.setOnClickListener(languageClickListener)
        chineseButton.setOnClickListener(languageClickListener)
        englishButton.setOnClickListener(languageClickListener)
        koreaButton.setOnClickListener(languageClickListener)
        japanButton.setOnClickListener(languageClickListener)
        chineseChinaButton.setOnClickListener(languageClickListener)
        germanButton.setOnClickListener(languageClickListener)
        vietnamButton.setOnClickListener(languageClickListener)
        indonesiaButton.setOnClickListener(languageClickListener)
        thaiButton.setOnClickListener(languageClickListener)
        hindiButton.setOnClickListener(languageClickListener)
        russianButton.setOnClickListener(languageClickListener)
        portugueseButton.setOnClickListener(languageClickListener)
        spanishButton.setOnClickListener(languageClickListener)
        frenchButton.setOnClickListener(languageClickListener)
        italianButton.setOnClickListener(languageClickListener)
        filipinoButton.setOnClickListener(languageClickListener)
    }

    /**
     * The order matters: labels and the checked state are set before focusCheckedRadioButton,
     * which looks up whichever button is checked. Each getLocales() entry must be non-null,
     * because of the !! below.
     */
    private fun populateLanguages() {
        reloadBannerAd(adView)

        // Each index into getLocales() is paired with one button, here for its label and in
        // onSingleClick for the tag it stores; the two lists must use the same index per button,
        // and the list needs at least 16 entries or indexes up to 15 throw.
        chineseButton.text = LocaleProvider.getLocales()[0]!!.displayName
        chineseChinaButton.text = LocaleProvider.getLocales()[1]!!.displayName
        englishButton.text = LocaleProvider.getLocales()[2]!!.displayName
        koreaButton.text = LocaleProvider.getLocales()[3]!!.displayName
        japanButton.text = LocaleProvider.getLocales()[4]!!.displayName
        germanButton.text = LocaleProvider.getLocales()[5]!!.displayName
        vietnamButton.text = LocaleProvider.getLocales()[6]!!.displayName
        indonesiaButton.text = LocaleProvider.getLocales()[7]!!.displayName
        thaiButton.text = LocaleProvider.getLocales()[8]!!.displayName
        hindiButton.text = LocaleProvider.getLocales()[9]!!.displayName
        russianButton.text = LocaleProvider.getLocales()[10]!!.displayName
        portugueseButton.text = LocaleProvider.getLocales()[11]!!.displayName
        spanishButton.text = LocaleProvider.getLocales()[12]!!.displayName
        frenchButton.text = LocaleProvider.getLocales()[13]!!.displayName
        italianButton.text = LocaleProvider.getLocales()[14]!!.displayName
        filipinoButton.text = LocaleProvider.getLocales()[15]!!.displayName

        // The device default is used only for choosing which button to check here; nothing is
        // written back to preferences until the user taps a language.
        val tempLanguages = if (preferences.languageValue == "") {
            Locale.getDefault().toLanguageTag()
        } else preferences.languageValue

        // Compares whole tags by exact string equality. A tag that differs from a LocaleConfig
        // constant only in region or script, or that matches none of them, falls through to else
        // and checks English. Checking one button in the RadioGroup unchecks whichever button was
        // checked before.
        when (tempLanguages) {
            LocaleConfig.philippines.toLanguageTag() -> filipinoButton.isChecked =
                true//Filipino
            LocaleConfig.italy.toLanguageTag() -> italianButton.isChecked =
                true//Italian
            LocaleConfig.france.toLanguageTag() -> frenchButton.isChecked =
                true//French
            LocaleConfig.spain.toLanguageTag() -> spanishButton.isChecked =
                true//Spanish
            LocaleConfig.brazil.toLanguageTag() -> portugueseButton.isChecked =
                true//Portuguese
            LocaleConfig.russia.toLanguageTag() -> russianButton.isChecked =
                true//Russian
            LocaleConfig.india.toLanguageTag() -> hindiButton.isChecked = true//Hindi
            LocaleConfig.thailand.toLanguageTag() -> thaiButton.isChecked = true//Thai
            LocaleConfig.indonesia.toLanguageTag() -> indonesiaButton.isChecked = true//Indonesia
            LocaleConfig.vietnam.toLanguageTag() -> vietnamButton.isChecked = true//Vietnam
            LocaleConfig.germany.toLanguageTag() -> germanButton.isChecked = true//German
            LocaleConfig.japan.toLanguageTag() -> japanButton.isChecked = true//Japan
            LocaleConfig.taiwan.toLanguageTag() -> chineseButton.isChecked = true//Chinese
            LocaleConfig.china.toLanguageTag() -> chineseChinaButton.isChecked = true//China
            LocaleConfig.korea.toLanguageTag() -> koreaButton.isChecked = true//Korea
            else -> englishButton.isChecked = true//English
        }

        // Must run after the when block above, since it acts on the button that block checked.
        focusCheckedRadioButton()
    }

    /**
     * Runs after onCreateView, so requireView() succeeds and the lazy lookups used by
     * populateLanguages and bindClickListeners can resolve.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Its body is empty, so this call currently has no effect.
        initNavigation()

        populateLanguages()

        // Listeners are attached last, after the labels and the checked state are set.
        bindClickListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity has to provide the callback this screen relies on
        try {
            // The cast is done only to verify the host's type; the result is discarded. A host
            // that is not a PurchaseView throws ClassCastException at attach time, before any view
            // is created.
            val ignore = context as PurchaseView
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false, so the container only provides layout parameters and the fragment
        // manager adds the returned view itself. This view is what requireView() returns
        // afterwards.
        mView = inflater.inflate(R.layout.fragment_language_setting, container, false)
        return mView
    }

    /**
     * Adds nothing to the superclass behaviour; the lazily cached views are not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
