package vic.tools.random.pick.contain.ui.activity

import com.android.billingclient.api.SkuDetails

/**
 * 视图操作
 */
interface PurchaseView{

    fun showProgress()

    fun showEmpty()

    fun hideProgress()

    /**
     * msg is typed Any?, so implementations must handle any object, not just strings.
     */
    fun showMessage(tag:String,msg:Any?)

    fun showError(msg:String)

    fun onLoadFinished()

    fun showTitle(title:String)

    fun onPurchase(p: SkuDetails?)

    fun setRefreshing(isLoading:Boolean)

    fun onBackPressed2()

    fun showToast(msg:String,time:Int)
}
