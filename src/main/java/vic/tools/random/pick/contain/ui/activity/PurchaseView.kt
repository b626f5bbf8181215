package vic.tools.random.pick.contain.ui.activity

import com.android.billingclient.api.SkuDetails

/**
 * 视图操作
 */
interface PurchaseView{

    fun countDailyPlay()

    fun refreshListPages()

    fun openBackupSetting()

    /**
     * fragmentArgs is typed Any?, so implementations must handle any object, not just strings.
     */
    fun openPage(fragmentTag:String,fragmentArgs:Any?)

    fun openListAdd(listName:String)

    fun openAppUpgrade()

    fun editList(title:String)

    fun onPurchase(productDetails: SkuDetails?)

    fun setRefreshing(refreshing:Boolean)

    fun openListManager()

    fun requestGatedAction(fromFragment:String,viewId:Int)
}
