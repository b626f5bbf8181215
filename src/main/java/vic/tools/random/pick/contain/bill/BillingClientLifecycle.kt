/*
 * Wraps the Play Billing client in a lifecycle observer that exists as one instance per process.
 * On ON_CREATE it builds the client with itself as the purchase listener and starts the
 * connection. A successful setup then starts, on an IO coroutine, a product-details query and an
 * owned-purchases query. Product details are stored in SessionState as a map keyed by SKU.
 * Purchases go through processPurchases, which acknowledges new ones and sets the SessionState
 * flags and the purchaseStatus LiveData. A dropped connection is retried on the main looper with a
 * growing delay, and ON_DESTROY ends the connection and clears SessionState.
 */
package vic.tools.random.pick.contain.bill

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vic.tools.random.pick.config.SessionState
import vic.tools.random.pick.util.LogHelper.Logger

/**
 * BillingClientLifecycle calls BillingClient.startConnection, and implements
 * BillingClientStateListener
 * so that it knows when the billing client service is connected.
 * Implements
 * PurchasesUpdatedListener
 * so that it knows when purchases have been updated
 */
class BillingClientLifecycle private constructor(private val application: Application) : LifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener {

    /**
     * The users' in-app purchase status.
     */
    private var purchaseStatus = MutableLiveData<Boolean>()

    /**
     * Read-only view of purchaseStatus for observers; processPurchases always posts true to it,
     * and an acknowledged remove_ads purchase posts true again from its callback.
     */
    val purchaseStatusLiveData: LiveData<Boolean>
        get() = purchaseStatus

    //------------- BillingClient lifecycle-aware code

    /**
     * Created in [create] with this class as its PurchasesUpdatedListener.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Must run before any other method here, since billingClient is lateinit and every other
     * method reads it; startConnection reports back through onBillingSetupFinished or
     * onBillingServiceDisconnected on this same object.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        Logger.debug(logTag, " ON_CREATE")
        val builder: BillingClient.Builder = BillingClient.newBuilder(
            application.applicationContext
        )
        builder.setListener(this)
        builder.enablePendingPurchases()
        billingClient = builder.build()
        if (!billingClient.isReady) {
            Logger.debug(logTag, " BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    //---------供 PurchasesUpdatedListener..
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Logger.debug(logTag, "onPurchasesUpdated:" + responseCode + " " + debugMessage)
        // These are Billing Library response codes: 0 is OK, 1 user cancelled, 5 developer error,
        // 7 item already owned; any other code is only logged above.
        when (responseCode) {
            // On OK with a null list nothing is processed, so purchaseStatus and
            // SessionState.firstFlag stay as they were.
            0 -> if (purchases == null) {
                Logger.debug(logTag, " onPurchasesUpdated:null purchase list")
            } else {
                processPurchases(purchases)}
            1 -> Logger.debug(logTag, "onPurchasesUpdated: User canceled the purchase")
            5 -> Logger.debug(logTag, " 有可能 Google Play Console 設定有誤")
            7 -> Logger.debug(logTag, " onPurchasesUpdated: The user already owns this item")
        }
    }
//----------- ends PurchasesUpdatedListener


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Logger.debug(logTag, " ON_DESTROY")
        // endConnection and SessionState.clear run only when the client is ready; if it is not
        // ready, SessionState keeps its values.
        if (billingClient.isReady) {
            Logger.debug(logTag, " closing connection")
            billingClient.endConnection()
            SessionState.clear()
        }
    }

    //------------- BillingClientStateListener interface

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.debug(
            logTag,
            "onBillingSetupFinished: $responseCode $debugMessage"
        )
        // Only code 0 starts the queries; any other setup result is just logged.
        if (responseCode == 0) {
            // Query off the main thread; the coroutine scope is cancelled once done.
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Both calls only start asynchronous requests, so their results arrive later
                    // in library callbacks; the catch covers exceptions thrown while starting
                    // them, not failures reported in those callbacks.
                    querySkuDetails()//產品
                    queryPurchases()
                } catch (e: Throwable) {
                    Logger.debug(logTag, " query:$e")
                } finally {
                    cancel()
                }
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.debug(logTag, "onBillingServiceDisconnected")
        // Each disconnection schedules exactly one delayed reconnect attempt.
        scheduleReconnect()
    }
//----------- ends BillingClientStateListener

    //-----------------------產品
    fun querySkuDetails() {
        // Returns without querying if setup has not finished; after a successful setup it is
        // called from onBillingSetupFinished.
        if (!billingClient.isReady) {
            Logger.debug(logTag, " querySkuDetails: BillingClient is not ready")
            return
        }
        Logger.debug(logTag, " querySkuDetails")

        // Only these two SKUs are requested, and as in-app (not subscription) products.
        val skuList = arrayListOf(
            ProductSku.remove_ads.skuId,
            ProductSku.list_item_limit_extend.skuId
        )

        val skuDetailsParams: SkuDetailsParams = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP)
            .setSkusList(skuList).build()

        billingClient.querySkuDetailsAsync(
            skuDetailsParams,
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Logger.debug(
                        logTag,
                        " onSkuDetailsResponse: $responseCode $debugMessage"
                    )
                    // Non-OK codes differ only in log level; neither branch touches SessionState,
                    // so any earlier skuDetailsMap is kept.
                    when (responseCode) {
                        -2, 1, 7, 8 -> {
                            Logger.debug(logTag, " onSkuDetailsResponse:$responseCode $debugMessage")
                        }
                        -1, 2, 3, 4, 5, 6 -> {
                            Logger.error(logTag, " onSkuDetailsResponse:$responseCode $debugMessage")
                        }
                        0 -> {
                            // Builds a fresh map keyed by SKU id; a repeated SKU keeps the last
                            // entry, and a null list gives an empty map that still replaces
                            // SessionState.skuDetailsMap.
                            val skuDetailsMap = HashMap<String, SkuDetails>()
                            skuDetailsList?.forEach { skuDetails ->
                                skuDetailsMap[skuDetails.sku] = skuDetails
                            }
                            Logger.debug(logTag, "onSkuDetailsResponse: count ${skuDetailsMap.size}")
                            SessionState.skuDetailsMap = skuDetailsMap
                            if (skuDetailsList == null) {
                                Logger.debug(logTag, " onSkuDetailsResponse:null SkuDetails list")
                            }
                        }
                    }

                }
            }
        )
    }

    /**
     * Returns the response code for starting the flow only; the purchase outcome arrives later in
     * onPurchasesUpdated and goes through processPurchases.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!billingClient.isReady) {
            Logger.debug(logTag, " launchBillingFlow: BillingClient is not ready")
        }
        val billingResult = billingClient.launchBillingFlow(activity, params)
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.debug(logTag, " launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage)
        return responseCode
    }
    //-------------------ends 產品

    //-------------- 已購買產品
    /**
     * Handles purchases reported by the Billing Library.
     * 回補舊的購買項目
     * @param purchases purchases to acknowledge or restore
     */
    private fun processPurchases(purchases: List<Purchase>) {
        // SKUs are checked in a fixed order, so a purchase that lists remove_ads is handled only
        // as remove_ads, even if it also lists list_item_limit_extend. Purchases that are not in
        // the PURCHASED state change no flags here.
        purchases.forEach {
            if (it.skus.contains(ProductSku.remove_ads.skuId)) {
                // A new purchase is acknowledged with its token; its flag is set only inside the
                // callback, true on code 0 and false otherwise.
                if (!it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                    params.setPurchaseToken(it.purchaseToken)
                    billingClient.acknowledgePurchase(params.build(), object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            val responseCode = billingResult.responseCode
                            val debugMessage = billingResult.debugMessage
                            if (responseCode != 0) {//沒有購買授權
                                SessionState.secondFlag = false
                            } else {
                                purchaseStatus.postValue(true)
                                SessionState.secondFlag = true
                            }
                            Logger.debug(
                                logTag,
                                "acknowledgePurchase: 移除廣告 傳送與Google確認購買: $responseCode $debugMessage"
                            )
                        }
                    })
                } else if (it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Already acknowledged purchases need no acknowledge call and set the flag at
                    // once.
                    Logger.debug(logTag, "acknowledgePurchase: 移除廣告 已經購買")
                    SessionState.secondFlag = true
                }
            } else if (it.skus.contains(ProductSku.list_item_limit_extend.skuId)) {
                // Same acknowledge-then-flag steps as for remove_ads, but it sets thirdFlag and
                // posts nothing to purchaseStatus.
                if (!it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                    params.setPurchaseToken(it.purchaseToken)
                    billingClient.acknowledgePurchase(params.build(), object : AcknowledgePurchaseResponseListener {
                        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                            val responseCode = billingResult.responseCode
                            val debugMessage = billingResult.debugMessage
                            if (responseCode != 0) {//沒有購買授權
                                SessionState.thirdFlag = false
                            } else {
                                SessionState.thirdFlag = true
                            }
                            Logger.debug(
                                logTag,
                                "acknowledgePurchase: 清單上限 傳送與Google確認購買: $responseCode $debugMessage"
                            )
                        }
                    })
                } else if (it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    Logger.debug(logTag, "acknowledgePurchase: 清單上限 已經購買")
                    SessionState.thirdFlag = true
                }
            }
        }
        // Runs after the loop for any list, even an empty one, so observers always receive true
        // and firstFlag is set. Acknowledge callbacks may finish later and change secondFlag or
        // thirdFlag after this point.
        purchaseStatus.postValue(true)//沒有更新也要設定
        SessionState.firstFlag = true
    }

    private fun queryPurchases() {
        if (!billingClient.isReady) {
            Logger.debug(logTag, " queryPurchases: BillingClient is not ready")
            return
        }
        Logger.debug(logTag, " queryPurchases: IN-APP")
        // The result code is not checked; whatever list comes back goes to processPurchases, which
        // posts true even for an empty list.
        billingClient.queryPurchasesAsync(
            BillingClient.SkuType.INAPP
        ) { billingResult, purchasesList -> processPurchases(purchasesList) }
    }
    //---------ends 自動回復

    // BillingClient 自動連線設定.
    private var reconnectDelayMs = 1000L

    /**
     * Posts the attempt on the main looper, then doubles the delay for the next call, up to 900000
     * ms. Delays run 1000, 2000, 4000 ms and so on: the tenth call waits 512000 ms, and the
     * eleventh and later calls wait 900000 ms. The delay is never lowered in this class.
     */
    private fun scheduleReconnect() {

        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                // The new attempt reports back to this object, so a further disconnect schedules
                // the next retry.
                billingClient.startConnection(this@BillingClientLifecycle )
            }
        }, reconnectDelayMs)

        // Bump reconnectDelayMs, but keep it at most 15 minutes (15 * 60 * 1000 ms).
        reconnectDelayMs = Math.min(reconnectDelayMs * 2, 900000L)
    }

    /**
     * Simple class name used as the tag for every log line here.
     */
    private val logTag = javaClass.simpleName

    companion object {
        //For Singleton instantiation
        @Volatile
        private var instance: BillingClientLifecycle? = null

        /**
         * Shared main-thread Handler, so reconnect attempts run on the main looper.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Double-checked locking: once instance is set, the volatile read skips the lock, and the
         * second check inside synchronized stops two threads from each creating one. Later calls
         * ignore app and return the first instance.
         */
        fun getInstance(app: Application): BillingClientLifecycle =
            instance ?: synchronized(this) {
                instance ?: BillingClientLifecycle(app).also { instance = it }
            }
    }

}
