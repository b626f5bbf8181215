/*
 * Base fragment that keeps the host activity as context and a reusable toast once its view exists.
 * It also offers random picking from a JSON array, delayed banner loading and delayed activity
 * recreation. onViewCreated calls initContext, which sets mContext and mToast. showToast and
 * loadBannerAd read those fields, so they work only after onViewCreated; earlier calls throw
 * UninitializedPropertyAccessException. The attached flag follows the view's lifetime for
 * isAttached.
 */
package vic.tools.random.pick.ui.ads

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import org.json.JSONArray
import org.json.JSONException
import org.koin.android.ext.android.inject
import vic.tools.random.pick.config.AdUtils
import vic.tools.random.pick.prefs.AppPreferences
import vic.tools.random.pick.util.KeyboardHelper
import java.util.Random

// 提供 Toast、隨機抽選與橫幅廣告功能的基礎 Fragment
open class BaseAdFragment(): Fragment() {
  val keyboardHelper: KeyboardHelper by inject()
  val preferences: AppPreferences by inject()
  protected var dialog: Dialog? = null
  protected lateinit var mContext: Context
  protected lateinit var mToast: Toast
  private var attached = false

  private fun initContext() {
    this.attached = true
    this.mContext = requireActivity()
    this.mToast = Toast.makeText(this.mContext, "", Toast.LENGTH_SHORT)
  }

  /**
   * Cancels the toast still showing before replacing it, so rapid calls show only the latest
   * message instead of queueing them.
   */
  fun showToast(str: String, ifLong: Boolean) {
    this.mToast.cancel()
    this.mToast = Toast.makeText(this.mContext, str, if(ifLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    this.mToast.show()
  }

  @Throws(JSONException::class)
  fun pickRandomItems(countArray: JSONArray, count: Int, ifRep: Boolean): ArrayList<String> {
    val list = ArrayList<String>()
    val rand = Random()
    while(list.size < count) {
      val position = rand.nextInt(countArray.length())
      list.add(countArray.getString(position))
      if(!ifRep) countArray.remove(position)
    }
    return list
  }

  /**
   * Turns true in onViewCreated and false in onDestroyView.
   */
  fun isAttached(): Boolean = this.attached

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initContext()
  }

  open fun loadBannerAd(adView: AdView) {
    if(AdUtils.isAdFree() || !AdUtils.canShowAds()) return
    MobileAds.initialize(this.mContext)
    adView.adListener = object: AdListener() {
      override fun onAdClicked() { }

      override fun onAdClosed() {
        adView.visibility = View.VISIBLE
      }

      override fun onAdFailedToLoad(adError: LoadAdError) { }

      // Visibility is set only here and in onAdClosed, so a failed load leaves the view as it was
      // and reloadBannerAd can retry while it is GONE.
      override fun onAdLoaded() {
        adView.visibility = View.VISIBLE
      }

      override fun onAdOpened() { }
    }
    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    adView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    // 延遲一秒後於主執行緒載入廣告
    Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
      override fun run() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
      }
    }, 1000L)
  }

  fun recreateActivityAfterDelay(delay: Long) {
    if(activity == null) return
    Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
      override fun run() {
        keyboardHelper.recreateActivity(activity)
      }
    }, delay)
  }

  open fun reloadBannerAd(adView: com.google.android.gms.ads.AdView?) {
    if(adView != null && adView.visibility == View.GONE) loadBannerAd(adView)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    this.attached = false
  }
}
