/*
 * Base activity that applies the user's stored language and theme, and offers toasts, banner and
 * interstitial ads, and storage-permission helpers. attachBaseContext wraps the base context in
 * the stored locale. onCreate then creates the shared toast, applies the stored theme style and,
 * on API 23 only, builds the localized context again. Interstitial ads follow a load, show, reload
 * cycle: loadInterstitialAd stores the loaded ad in interstitialAd, showInterstitialAd shows it
 * and starts the next load, and the content callback clears the field once that ad is shown.
 * Banner loading mirrors the fragment's, except that the request is sent immediately.
 */
package vic.tools.random.pick.ui.ads

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import org.koin.android.ext.android.inject
import vic.tools.random.pick.R
import vic.tools.random.pick.contain.custom.LocaleContextWrapper
import vic.tools.random.pick.config.LocaleConfig
import vic.tools.random.pick.config.AdUtils
import vic.tools.random.pick.config.ThemeColor
import vic.tools.random.pick.prefs.AppPreferences
import vic.tools.random.pick.util.KeyboardHelper
import vic.tools.random.pick.util.PermissionHelper
import java.util.Locale

/*
 * 套用使用者設定的主題與語系，並提供 Toast、廣告與權限對話框功能的基礎 Activity。
*/
open class ThemedAdActivity : AppCompatActivity() {
  private var interstitialAd: InterstitialAd? = null
  private lateinit var mToast: Toast
  var dialog: Dialog? = null
  val keyboardHelper: KeyboardHelper by inject()
  val preferences: AppPreferences by inject()

  private fun updateLocaleForApi23() {
    // Acts only on API 23 (M and below N), and builds a localized wrapper around this activity in
    // addition to the one made in attachBaseContext.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      createLocalizedContext(this)
    }
  }

  /**
   * An empty languageValue means the device default. A stored tag matching none of the
   * LocaleConfig tags falls back to English. Matching compares against toLanguageTag() exactly, so
   * the stored value must be in that form.
   */
  private fun createLocalizedContext(context: Context): LocaleContextWrapper {
    // preferences is a lazy Koin injection, so this first read can happen from attachBaseContext,
    // before onCreate.
    val newLocale = if(this.preferences.languageValue != "") {
      when(this.preferences.languageValue) {
        LocaleConfig.taiwan.toLanguageTag() -> {
          LocaleConfig.taiwan
        }
        LocaleConfig.china.toLanguageTag() -> {
          LocaleConfig.china
        }
        LocaleConfig.korea.toLanguageTag() -> {
          LocaleConfig.korea
        }
        LocaleConfig.japan.toLanguageTag() -> {
          LocaleConfig.japan
        }
        LocaleConfig.germany.toLanguageTag() -> {
          LocaleConfig.germany
        }
        LocaleConfig.vietnam.toLanguageTag() -> {
          LocaleConfig.vietnam
        }
        LocaleConfig.indonesia.toLanguageTag() -> {
          LocaleConfig.indonesia
        }
        LocaleConfig.thailand.toLanguageTag() -> {
          LocaleConfig.thailand
        }
        LocaleConfig.india.toLanguageTag() -> {
          LocaleConfig.india
        }
        LocaleConfig.russia.toLanguageTag() -> {
          LocaleConfig.russia
        }
        LocaleConfig.brazil.toLanguageTag() -> {
          LocaleConfig.brazil
        }
        LocaleConfig.spain.toLanguageTag() -> {
          LocaleConfig.spain
        }
        LocaleConfig.france.toLanguageTag() -> {
          LocaleConfig.france
        }
        LocaleConfig.italy.toLanguageTag() -> {
          LocaleConfig.italy
        }
        LocaleConfig.philippines.toLanguageTag() -> {
          LocaleConfig.philippines
        }
        else -> {
          Locale.ENGLISH
        }
      }
    } else Locale.getDefault()
    return LocaleContextWrapper.wrap(context, newLocale)
  }

  private fun createToast() {
    this.mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT)
  }

  private fun applyThemeFromSettings() {
    try {
      // Styles applied with force true override attributes of the current theme, but only views
      // inflated after this call use them.
      when(this.preferences.themeColorValue) {
        ThemeColor.DEEP_BLUE_COLOR.colorValue -> theme.applyStyle(R.style.AppThemeBlue, true)
        ThemeColor.DEEP_GREEN_COLOR.colorValue -> theme.applyStyle(R.style.AppThemeGreen, true)
        ThemeColor.LIME_GREEN_COLOR.colorValue -> theme.applyStyle(R.style.AppThemeLime, true)
        ThemeColor.DEEP_ORANGE_COLOR.colorValue -> theme.applyStyle(R.style.AppThemeOrange, true)
        ThemeColor.DEEP_GRAY_COLOR.colorValue -> theme.applyStyle(R.style.AppThemeGray, true)
        else -> theme.applyStyle(R.style.AppTheme, true)
      }
    } catch(e: Exception) {
      // 若發生錯誤，改用預設樣式
      theme.applyStyle(R.style.AppTheme, true)
    }
  }

  fun onStorageRequestResult(requestCode: Int) {
    // Reacts only to PermissionHelper's own request code. If asking again throws, the dialog
    // pointing the user to app settings is shown instead.
    if(requestCode == PermissionHelper.getRequestCode()) {
      try {
        PermissionHelper.requestStoragePermissions(this)
      } catch(e: Exception) {
        showPermissionLimitDialog()
      }
    }
  }

  override fun attachBaseContext(newBase: Context) {
    // The locale wrapper is attached here, before onCreate runs.
    super.attachBaseContext(createLocalizedContext(newBase))
  }

  fun showToast(str: String, ifLong: Boolean) {
    // Requires onCreate to have run, since createToast initializes mToast there. The old toast is
    // cancelled so only the newest message shows.
    this.mToast.cancel()
    this.mToast = Toast.makeText(this, str, if(ifLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    this.mToast.show()
  }

  fun hasStoragePermissions(): Boolean {
    // True only when both write and read storage permissions are granted; either one missing gives
    // false.
    return PermissionHelper.hasPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        && PermissionHelper.hasPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE)
  }

  open fun loadBannerAd(adView: AdView) {
    if(AdUtils.isAdFree() || !AdUtils.canShowAds()) return
    MobileAds.initialize(this)
    adView.adListener = object: AdListener() {
      override fun onAdClicked() { }

      override fun onAdClosed() {
        adView.visibility = View.VISIBLE
      }

      override fun onAdFailedToLoad(adError: LoadAdError) { }

      override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
      }

      override fun onAdOpened() { }
    }
    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    // Unlike the fragment version, the request is sent at once rather than after a delay.
    adView.loadAd(AdRequest.Builder().build())
  }

  fun loadInterstitialAd() {
    val adRequest = AdRequest.Builder().build()
    // ▼是廣告單位 ID ▼
    InterstitialAd.load(this, this.getString(R.string.ad_lay_ID_full_page), adRequest, object: InterstitialAdLoadCallback() {
      override fun onAdFailedToLoad(adError: LoadAdError) {
        // Clearing the field makes showInterstitialAd report that no ad is ready and start another
        // load.
        this@ThemedAdActivity.interstitialAd = null
      }

      override fun onAdLoaded(interstitialAd: InterstitialAd) {
        this@ThemedAdActivity.interstitialAd = interstitialAd
        // The callback goes on the ad this load delivers, not on the one held when it started.
        interstitialAd.setFullScreenContentCallback(object: FullScreenContentCallback() {
          override fun onAdDismissedFullScreenContent() { }

          override fun onAdFailedToShowFullScreenContent(ad: AdError) { }

          override fun onAdShowedFullScreenContent() {
            // The identity check keeps a newer ad. showInterstitialAd shows ad A and immediately
            // starts a new load. If B arrives and is stored before A reports being shown, the
            // field holds B, A !== B, and B is kept for the next show.
            if (this@ThemedAdActivity.interstitialAd === interstitialAd) this@ThemedAdActivity.interstitialAd = null
          }
        })
      }
    })
  }

  fun showPermissionLimitDialog() {
    this.dialog = Dialog(this)
    this.dialog?.setContentView(R.layout.custom_dialog_permission_limit)
    // Back presses and outside taps cannot dismiss it; only the two buttons close it.
    this.dialog?.setCancelable(false)
    val window = this.dialog?.window
    // The window itself is transparent, so only the layout's own background shows. The window spans
    // the full width.
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setGravity(Gravity.CENTER)
    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    val yesBtn = this.dialog?.findViewById<Button>(R.id.permission_limit_btn_yes)
    val noBtn = this.dialog?.findViewById<Button>(R.id.permission_limit_btn_no)
    val btnCallback = object: View.OnClickListener {
      override fun onClick(v: View) {
        when(v.id) {
          R.id.permission_limit_btn_yes -> {
            // Opens this app's details page in system settings. Anything startActivity throws is
            // ignored, and finally dismisses the dialog either way.
            try {
              val intent = Intent()
                  .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                  .setData(Uri.fromParts("package", packageName, null))
              startActivity(intent)
            } catch(e: Exception) { } finally {
              dialog?.dismiss()
            }
          }
          R.id.permission_limit_btn_no -> dialog?.dismiss()
        }
      }
    }
    yesBtn?.setOnClickListener(btnCallback)
    noBtn?.setOnClickListener(btnCallback)
    this.dialog?.show()
  }

  fun showInterstitialAd(act: Activity): Boolean {
    // Returns true when ads are disabled or an ad was handed to act to show. Returns false when
    // none was ready, in which case a long toast is shown. Both of the latter branches start
    // loading the next ad right away.
    return if(AdUtils.isAdFree() || !AdUtils.canShowAds()) true
           else if(this.interstitialAd != null) {
              this.interstitialAd?.show(act)
              loadInterstitialAd()
              true
           } else {
              showToast(getString(R.string.ad_load_not_yet), true)
              loadInterstitialAd()
              false
           }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // createToast runs first so showToast is usable as soon as onCreate returns; the theme and the
    // API 23 locale step follow.
    createToast()
    applyThemeFromSettings()
    updateLocaleForApi23()
  }

  open fun reloadBannerAd(adView: com.google.android.gms.ads.AdView?) {
    // Loads only a view that is GONE. Since onAdLoaded makes the banner VISIBLE, a loaded banner
    // is not requested again.
    if(adView != null && adView.visibility == View.GONE) loadBannerAd(adView)
  }
}
