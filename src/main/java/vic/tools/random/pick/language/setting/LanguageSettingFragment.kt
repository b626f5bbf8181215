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
import com.google.android.gms.ads.AdView
import java.util.Locale
import vic.tools.random.pick.R
import vic.tools.random.pick.ViewIds
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.config.LocaleProvider
import vic.tools.random.pick.config.ConfigValue
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class LanguageSettingFragment : BaseAdFragment() {
    companion object {
        private const val LANGUAGE_SETTING_PAGE_OBJ_KEY = "LANGUAGE_SETTING_PAGE_OBJ_KEY"

        /**
         * The flag goes into the arguments bundle, so it survives the fragment being recreated by
         * the system.
         */
        fun newInstance(goLightTabPage: Boolean): LanguageSettingFragment {
            val args = bundleOf(
                LANGUAGE_SETTING_PAGE_OBJ_KEY to goLightTabPage,
            )
            return LanguageSettingFragment().apply { arguments = args }
        }
    }

    private lateinit var mView: View

    /**
     * Lazy lookups call requireView(), so they are only valid once onCreateView has returned a
     * view; the first access happens in onViewCreated.
     */
    private val backButton: FrameLayout by lazy { requireView().findViewById(ViewIds.language_setting_lay_btn_back) }

    private val languageScrollView: ScrollView by lazy { requireView().findViewById(ViewIds.language_scroll) }

    private val radioGroup: RadioGroup by lazy { requireView().findViewById(ViewIds.language_set_radio_group) }

    private val chineseButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_chinese) }
    private val chineseChinaButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_chinese_china) }
    private val englishButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_english) }
    private val koreaButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_korea) }
    private val japanButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_japan) }
    private val germanButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_german) }
    private val vietnamButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_vietnam) }
    private val indonesiaButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_indonesia) }
    private val thaiButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_thai) }
    private val hindiButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_hindi) }
    private val russianButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_russian) }
    private val portugueseButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_portuguese) }
    private val spanishButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_spanish) }
    private val frenchButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_french) }
    private val italianButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_italian) }
    private val filipinoButton: AppCompatRadioButton by lazy { requireView().findViewById(ViewIds.language_filipino) }

    private val adView: AdView by lazy { requireView().findViewById(ViewIds.language_setting_add_adView) }

    /**
     * One shared listener for the back button and all sixteen language buttons, dispatching on the
     * clicked view's id.
     */
    private val languageClickListener: SingleClickListener = object : SingleClickListener() {
        override fun onSingleClick(v: View) {
            when (v.id) {
                R.id.language_setting_lay_btn_back -> (D()).U0("FRG_LANGUAGE_SETTING_TAG", 1)
                R.id.language_chinese -> {
                    // The chosen locale is saved as its BCP 47 tag, so a locale with language "zh"
                    // and country "TW" is stored as "zh-TW"; the refresh call then runs with that
                    // saved value.
                    prefs.languageValue = ConfigValue.getLangLocale()[0].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_chinese_china -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[1].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_english -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[2].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_korea -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[3].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_japan -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[4].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_german -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[5].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_vietnam -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[6].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_indonesia -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[7].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_thai -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[8].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_hindi -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[9].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_russian -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[10].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_portuguese -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[11].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_spanish -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[12].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_french -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[13].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_italian -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[14].toLanguageTag()
                    themeStore.refresh(i())
                }
                R.id.language_filipino -> {
                    prefs.languageValue = ConfigValue.getLangLocale()[15].toLanguageTag()
                    themeStore.refresh(i())
                }
            }
        }
    }

    private fun focusCheckedRadioButton() {
        // With nothing checked the group reports -1, the lookup finds no button and nothing is
        // focused. Asking the parent to focus the checked button passes the request up the view
        // chain so the enclosing ScrollView scrolls it into view.
        radioGroup?.findViewById<RadioButton>(radioGroup?.checkedRadioButtonId ?: return)
            ?.let { radioButton -> radioButton.parent.requestChildFocus(radioButton, radioButton) }
    }

    private fun initNavigation() {
        n()
    }

    /**
     * Every button handled in onSingleClick must be registered here, or taps on it do nothing.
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
     * Fills in the labels and the current selection; called once per created view from
     * onViewCreated.
     */
    private fun populateLanguages() {
        reloadBannerAd(adView)

        // Each index into getLangLocale() is paired with one button, here for its label and in
        // onSingleClick for the tag it stores; the two lists must use the same index per button,
        // and the list needs at least 16 entries or indexes up to 15 throw.
        chineseButton.text = ConfigValue.getLangLocale()[0].displayName
        chineseChinaButton.text = ConfigValue.getLangLocale()[1].displayName
        englishButton.text = ConfigValue.getLangLocale()[2].displayName
        koreaButton.text = ConfigValue.getLangLocale()[3].displayName
        japanButton.text = ConfigValue.getLangLocale()[4].displayName
        germanButton.text = ConfigValue.getLangLocale()[5].displayName
        vietnamButton.text = ConfigValue.getLangLocale()[6].displayName
        indonesiaButton.text = ConfigValue.getLangLocale()[7].displayName
        thaiButton.text = ConfigValue.getLangLocale()[8].displayName
        hindiButton.text = ConfigValue.getLangLocale()[9].displayName
        russianButton.text = ConfigValue.getLangLocale()[10].displayName
        portugueseButton.text = ConfigValue.getLangLocale()[11].displayName
        spanishButton.text = ConfigValue.getLangLocale()[12].displayName
        frenchButton.text = ConfigValue.getLangLocale()[13].displayName
        italianButton.text = ConfigValue.getLangLocale()[14].displayName
        filipinoButton.text = ConfigValue.getLangLocale()[15].displayName

        // An empty stored value means no language has been picked yet, so the device's default
        // locale tag is matched instead.
        val tempLanguages = if (prefs.language2 == "") {
            Locale.getDefault().toLanguageTag()
        } else prefs.language2

        // Only an exact tag match checks a specific button; any tag not listed here, including
        // regional variants of the listed languages, falls through to English, so one button is
        // always checked.
        when (tempLanguages) {
            LocaleProvider.filipinoLocale.toLanguageTag() -> filipinoButton.isChecked =
                true//Filipino
            LocaleProvider.italianLocale.toLanguageTag() -> italianButton.isChecked =
                true//Italian
            LocaleProvider.frenchLocale.toLanguageTag() -> frenchButton.isChecked =
                true//French
            LocaleProvider.spanishLocale.toLanguageTag() -> spanishButton.isChecked =
                true//Spanish
            LocaleProvider.portugueseLocale.toLanguageTag() -> portugueseButton.isChecked =
                true//Portuguese
            LocaleProvider.russianLocale.toLanguageTag() -> russianButton.isChecked =
                true//Russian
            LocaleProvider.hindiLocale.toLanguageTag() -> hindiButton.isChecked = true//Hindi
            LocaleProvider.thaiLocale.toLanguageTag() -> thaiButton.isChecked = true//Thai
            LocaleProvider.indonesiaLocale.toLanguageTag() -> indonesiaButton.isChecked = true//Indonesia
            LocaleProvider.vietnamLocale.toLanguageTag() -> vietnamButton.isChecked = true//Vietnam
            LocaleProvider.germanLocale.toLanguageTag() -> germanButton.isChecked = true//German
            LocaleProvider.japanLocale.toLanguageTag() -> japanButton.isChecked = true//Japan
            LocaleProvider.chineseLocale.toLanguageTag() -> chineseButton.isChecked = true//Chinese
            LocaleProvider.chineseChinaLocale.toLanguageTag() -> chineseChinaButton.isChecked = true//China
            LocaleProvider.koreaLocale.toLanguageTag() -> koreaButton.isChecked = true//Korea
            else -> englishButton.isChecked = true//English
        }

        // Runs after a button is checked, because before that there is no checked id to scroll to.
        focusCheckedRadioButton()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initNavigation()

        populateLanguages()

        // These are click listeners, so checking a button in code above never fires them and never
        // writes the preference; only a real tap does.
        bindClickListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity has to provide the callback this screen relies on
        try {
            // The cast result is not used; it only makes attaching to a host that is not a
            // PurchaseView fail immediately.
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
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        mView = inflater.inflate(R.layout.fragment_language_setting, container, false)
        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
