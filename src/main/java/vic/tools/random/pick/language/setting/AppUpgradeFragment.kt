/*
 * Shows an upgrade screen that offers two purchases, removing ads and extending the list item
 * limit, each with a price label and a buy button. onAttach takes the host as PurchaseView and
 * reads the SKU details from SessionState. onViewCreated then fills the prices and attaches one
 * shared click listener. The buy buttons pass the matching SkuDetails to the host's onPurchase,
 * and the back area pops this screen off the back stack. Because attach comes before view
 * creation, the map already holds the details when the prices are bound.
 */
package vic.tools.random.pick.language.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.SkuDetails
import vic.tools.random.pick.R
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.contain.bill.ProductSku
import vic.tools.random.pick.contain.ui.activity.PurchaseView
import vic.tools.random.pick.ui.ads.BaseAdFragment
import vic.tools.random.pick.util.SingleClickListener

class AppUpgradeFragment : BaseAdFragment() {

    /**
     * Each lazy lookup caches its first result. The first read happens in onViewCreated, when view
     * is already set; a read made while view is null would cache null.
     */
    private val layoutBack: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.app_upgrade_lay_btn_back) }
    private val btnRemoveAds: Button? by lazy {
        view?.findViewById<Button>(R.id.app_upgrade_btn_remove_ads) }
    private val txtRemoveAdsPrice: TextView? by lazy {
        view?.findViewById<TextView>(R.id.app_upgrade_txt_remove_ads_price) }
    private val btnItemLimit: Button? by lazy {
        view?.findViewById<Button>(R.id.app_upgrade_btn_item_limit) }
    private val txtItemLimitPrice: TextView? by lazy {
        view?.findViewById<TextView>(R.id.app_upgrade_txt_item_limit_price) }

    private lateinit var mView: View
    private lateinit var mMainCallback: PurchaseView

    /**
     * Keyed by SKU id. It starts empty and is replaced in onAttach.
     */
    private var skuDetailsMap: HashMap<String, SkuDetails> = hashMapOf()
    private val clickListener = object : SingleClickListener() {
        override fun onSingleClick(view: View) {
            when (view.id) {
                // The map lookup gives null when the SKU has no details, and that null is passed
                // on to onPurchase unchanged.
                R.id.app_upgrade_btn_item_limit ->  mMainCallback.onPurchase(skuDetailsMap[ProductSku.list_item_limit_extend.skuId])
                R.id.app_upgrade_btn_remove_ads ->  mMainCallback.onPurchase(skuDetailsMap[ProductSku.remove_ads.skuId])
                // Inclusive, so the tagged entry itself is popped too.
                R.id.app_upgrade_lay_btn_back -> parentFragmentManager.popBackStack("FRG_APP_UPGRADE_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

    }


    private fun initViews(){
    }

    private fun setClickListeners() {
        layoutBack?.setOnClickListener(clickListener)
        btnRemoveAds?.setOnClickListener(clickListener)

        btnItemLimit?.setOnClickListener(clickListener)
    }

    private fun bindPrices() {
        val removeDetails = skuDetailsMap[ProductSku.remove_ads.skuId]
        // If the details are missing, the label stays empty.
        val removePrice = removeDetails?.price.orEmpty()
        txtRemoveAdsPrice?.text = removePrice

        val itemLimitDetails = skuDetailsMap[ProductSku.list_item_limit_extend.skuId]
        // Works the same way as the remove-ads price, so missing details leave this label empty
        // too.
        val itemLimitPrice = itemLimitDetails?.price.orEmpty()
        txtItemLimitPrice?.text = itemLimitPrice

    }

    /**
     * By this point onAttach has filled skuDetailsMap and the lazy view lookups can find the
     * inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        bindPrices()
        setClickListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast throws ClassCastException when the host does not implement PurchaseView. It
            // is caught and thrown again with the host in the message.
            mMainCallback = context as PurchaseView
            skuDetailsMap = SessionState.skuDetailsMap
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement MainCallback")
        }
    }

    /**
     * The layout is inflated without attaching, since the fragment manager adds it, and the root
     * is also stored in mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater.inflate(R.layout.fragment_app_upgrade, container, false).also { mView = it }

    companion object {
        /**
         * The flag is stored under the "TEST" key as a Serializable, with the Boolean boxed.
         */
        fun newInstance(test: Boolean): AppUpgradeFragment{
            val fragment = AppUpgradeFragment()
            val bundle = Bundle()
            bundle.putSerializable("TEST", test)
            fragment.arguments = bundle
            return fragment
        }
    }

}
