/*
 * Wraps the Play Billing client for one activity: it connects, caches product details for the
 * one-time "ad_free_new" item and three "drive_*" subscriptions, launches purchase flows, and
 * records owned purchases as PrefsStore flags plus broadcasts. startConnection must run first,
 * because every other method does nothing while billingClient is null. When setup reports OK,
 * onSetupFinished fires the detail queries, the owned-purchase queries and the history queries,
 * all asynchronously. The purchase methods work only after the detail queries have filled
 * skuDetailsMap. Purchase results come back through onPurchasesUpdated into handlePurchases, which
 * acknowledges each completed purchase, sets flags and reports subscription outcomes to
 * resultCallback.
 */
package app.cloud.shop

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import app.common.AnalyticsEvents
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import brariria.calculator.photo.vault.modules.orders.PurchaseHelper
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Registered as the client's PurchasesUpdatedListener in startConnection, so every billing flow
 * this class launches reports back to onPurchasesUpdated.
 */
class BillingManager(private val activity: Activity) : PurchasesUpdatedListener {

    /**
     * Stays null when Play services are unavailable, so purchaseVip then returns -1 and every
     * other method returns early.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set only by the subscription detail callback, and only once at least one subscription detail
     * has arrived; nothing in this class sets it back to false.
     */
    private var skuDetailsReady = false
    /**
     * Keyed by sku id and shared by both detail queries, so INAPP and SUBS details live in one map
     * that purchaseVip and purchaseSku read.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    private var isConnected = false
    /**
     * Holds one action only, so a later runWhenSkuDetailsReady call replaces an earlier one. It is
     * not cleared after it runs: with three subscription details returned, it runs once at setup
     * and then once per detail.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Turned true by either owned-purchase callback when it finds a matching PURCHASED item; only
     * this class can change it.
     */
    var isVip = false
        private set

    // called with whether a subscription was bought and the response code
    var resultCallback: ((succeeded: Boolean, responseCode: Int) -> Unit)? = null

    /**
     * The responseCode covers the whole batch, and handlePurchases uses it to decide success or
     * failure for each sku.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        handlePurchases(billingResult.responseCode, purchases)
    }

    /**
     * Pending purchases are allowed here, and handlePurchases skips them until they reach
     * PURCHASED. The setup result arrives later in onSetupFinished.
     */
    fun startConnection() {
        // 0 means Google Play services are available
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
            Logger.log("no google play installed.")
            return
        }
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // A disconnect is only logged and nothing reconnects, so later calls go to the same client
        // object.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                onSetupFinished(billingResult.responseCode)
            }

            override fun onBillingServiceDisconnected() {
                Logger.log("onBillingServiceDisconnected: ")
            }
        })
    }

    /**
     * Does nothing when billingClient is null, and any exception from the client is caught and
     * dropped.
     */
    fun endConnection() {
        try {
            billingClient?.endConnection()
        } catch (e: Exception) {
        }
    }

    // return 1 means already_bought, 0 means successfully, -1 means something wrong
    fun purchaseVip(): Int {
        // Must match the id queried in querySkuDetailsInApp, or the lookup below finds nothing.
        val vipSkuId = "ad_free_new"
        val billingClient = billingClient ?: return -1
        val skuDetail = skuDetailsMap[vipSkuId]
        // The detail is missing until the INAPP detail query has returned, for example right after
        // startConnection.
        if (skuDetail == null) {
            Logger.logWithTag("vault_billing", "$vipSkuId detail not found")
            return -1
        }

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetail)
            .build()
        // launch purchase flow
        val result = billingClient.launchBillingFlow(activity, flowParams)
        Logger.log("doPurchase: $result")
        // launchBillingFlow only reports whether the flow could start, so 0 means the flow opened,
        // not that the item was bought; the real outcome arrives in onPurchasesUpdated. On
        // ITEM_ALREADY_OWNED the ad-free flag is set and broadcast right away, without waiting for
        // any callback.
        return if (result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(activity, "already bought", Toast.LENGTH_SHORT).show()
            PrefsStore.put(activity, "vip_ad" to true)
            KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")
            1
        } else if (result.responseCode != BillingResponseCode.OK) {
            Toast.makeText(activity, "bought failed.", Toast.LENGTH_SHORT).show()
            -1
        } else {
            0
        }
    }

    /**
     * Same flow as purchaseVip but returns nothing, so the outcome reaches callers only through
     * resultCallback. Unlike purchaseVip, ITEM_ALREADY_OWNED here only shows a toast and sets no
     * flag.
     */
    fun purchaseSku(sku: String) {
        // Launch the buying flow of sku
        val billingClient = billingClient ?: return
        // The accepted ids match the list requested in querySubsSkuDetails.
        if (!arrayOf("drive_monthly_new", "drive_season_new", "drive_yearly_new").contains(sku)) {
            Logger.logWithTag("vault_billing", "invalid sku: $sku")
            return
        }
        // Look up the details cached by querySkuDetailsAsync().
        val skuDetail = skuDetailsMap[sku]
        if (skuDetail == null) {
            Logger.logWithTag("vault_billing", "$sku detail not found")
            return
        }

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetail)
            .build()
        // launch purchase flow
        val result = billingClient.launchBillingFlow(activity, flowParams)
        Logger.log("doPurchase: $result")
        if (result.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(activity, "already bought", Toast.LENGTH_SHORT).show()
        } else if (result.responseCode != BillingResponseCode.OK) {
            Toast.makeText(activity, "bought failed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * pendingAction runs before any detail query has been issued, so an action that reads
     * skuDetailsMap finds it empty at this point. The four queries that follow are asynchronous
     * and can complete in any order.
     */
    private fun onSetupFinished(responseCode: Int) {
        Logger.log("onBillingSetupFinished: $responseCode")
        if (responseCode == BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            isConnected = true
            pendingAction?.invoke()

            querySubsSkuDetails()
            querySkuDetailsInApp()
            // Handle pending transactions
            queryAllPurchases()
            queryPurchaseHistory()
        }
    }

    private fun querySkuDetailsInApp() {
        val skuList = ArrayList<String>()
        skuList.add("ad_free_new")
        val billingClient = billingClient ?: return
        Logger.logWithTag("vault_billing", "queryInAppSkuDetails.")
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // Entries are replaced by sku id. A non-OK result or a null list leaves the map unchanged,
        // so purchaseVip keeps returning -1.
        billingClient.querySkuDetailsAsync(params) { skuDetailsResult, skuDetailsList ->
            if (skuDetailsResult.responseCode == BillingResponseCode.OK) {
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        val skuDetailID = skuDetails.sku
                        skuDetailsMap[skuDetailID] = skuDetails
                    }
                }
            }
        }
    }

    private fun querySubsSkuDetails() {
        val billingClient = billingClient ?: return
        Logger.logWithTag("vault_billing", "querySubscriptionSkuDetails.")
        val skuList = ArrayList<String>()
        skuList.add("drive_monthly_new")
        skuList.add("drive_season_new")
        skuList.add("drive_yearly_new")

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        // Same caching as the INAPP query, but it also marks the details ready and runs
        // pendingAction inside the loop.
        billingClient.querySkuDetailsAsync(params) { skuDetailsResult, skuDetailsList ->
            if (skuDetailsResult.responseCode == BillingResponseCode.OK) {
                if (skuDetailsList != null) {
                    for (skuDetails in skuDetailsList) {
                        val skuDetailID = skuDetails.sku
                        skuDetailsMap[skuDetailID] = skuDetails
                        // Becomes true as soon as the first subscription detail is stored, even if
                        // the INAPP detail or the other subscriptions have not arrived yet.
                        skuDetailsReady = true
                        pendingAction?.invoke()
                    }
                }
            }
        }
    }

    /**
     * When the details are ready, the action runs at once on the caller's thread. Otherwise it is
     * stored and later run from the subscription detail callback.
     */
    fun runWhenSkuDetailsReady(action: () -> Unit) {
        if (skuDetailsReady) {
            action()
        } else {
            pendingAction = action
        }
    }

    /**
     * Both queries run at the same time. Each callback handles only its own product type and
     * acknowledges anything still unacknowledged.
     */
    fun queryAllPurchases() {
        Logger.logWithTag("vault_billing", "====================queryPurchase---------------------------------")
        val billingClient = billingClient ?: return
        //check subs
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this::onSubsPurchasesQueried)
        //check inapp
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onInAppPurchasesQueried)
    }


    private fun handlePurchases(responseCode: Int, purchaseList: MutableList<Purchase>?) {
        // A result without purchases, such as a cancelled flow, returns here, so resultCallback is
        // never called for it.
        if (purchaseList.isNullOrEmpty()) {
            return
        }

        // PurchaseHelper receives the full list, including purchases that are still pending.
        PurchaseHelper.updatePurchaseOrder(purchaseList)

        for (purchase in purchaseList) {
            // pending purchases are granted once the payment completes
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            //save latest purchase token
            PrefsStore.put(activity,
                "purchase_token" to purchase.purchaseToken,
                "is_token_ack" to false
            )
            // Acknowledge the purchase if it hasn't already been acknowledged.
            val purchaseToken = purchase.purchaseToken
            // Every PURCHASED item is acknowledged here without checking isAcknowledged, unlike in
            // acknowledgeIfNeeded.
            acknowledgePurchase(purchaseToken)

            // Only the first sku of a purchase is matched; any other sku in it is ignored.
            val sku = purchase.skus.firstOrNull()
            // An sku outside these cases gets stored and acknowledged but sets no flag.
            when (sku) {
                "ad_free_new" -> {
                    if (responseCode == BillingResponseCode.OK) {
                        // remove the ads
                        PrefsStore.put(activity, "vip_ad" to true)
                        KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")

                        //send analytic
                        val firstRunTime: Long =
                            (PrefsStore.get(
                                    activity,
                                    "first_run_time_ex",
                                    0L
                                ) as Number).toLong()
                        val now = System.currentTimeMillis()
                        // Whole days since the first run. Example: 277,200,000 ms elapsed /
                        // 86,400,000 = 3.2, which truncates to DAY 3. If first_run_time_ex is
                        // missing, the default of 0 counts days since the epoch.
                        val day = ((now - firstRunTime) / (24 * 60 * 60 * 1000)).toInt()

                        //send event for VIP bought
                        val parameterBundle = Bundle()
                        parameterBundle.putInt("DAY", day)
                        FirebaseAnalytics.getInstance(activity)
                            .logEvent(AnalyticsEvents.accessor.vipBoughtDayEvent, parameterBundle)
                    }
                }
                "drive_yearly_new", "drive_season_new", "drive_monthly_new" -> {
                    if (responseCode == BillingResponseCode.OK) {
                        //send event that vip bought
                        PrefsStore.put(activity, "vip_cloud" to true)
                        KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")

                        // Called once per matching subscription purchase in the batch, so a list
                        // with two subscriptions invokes it twice.
                        resultCallback?.invoke(true, responseCode)
                    } else {
                        // A non-OK batch code reports false, but the purchase has already been
                        // stored and acknowledged above.
                        resultCallback?.invoke(false, responseCode)
                    }
                }
            }
        }
    }

    /**
     * Sets vip_cloud to true for an owned subscription but never sets it to false. An empty list
     * only sends the broadcast.
     */
    private fun onSubsPurchasesQueried(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        Logger.logWithTag("vault_billing",
            "queryPurchasesAsync SUBS ${billingResult.responseCode} ${billingResult.debugMessage}"
        )
        // check billingResult
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // process returned purchase list, e.g. display the plans the user owns
            purchases.forEach {
                Logger.logWithTag("vault_billing",
                    "${it.orderId} ${it.skus.firstOrNull()} ${it.purchaseToken} ${it.purchaseTime}"
                )
                acknowledgeIfNeeded(it)
                // Pending purchases and ids outside the subscription list leave the flags
                // unchanged.
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    arrayOf("drive_yearly_new", "drive_season_new", "drive_monthly_new").contains(
                        it.skus.firstOrNull()
                    )
                ) {
                    isVip = true
                    //save latest purchase token
                    PrefsStore.put(activity, "vip_cloud" to true)
                    PrefsStore.put(activity, "vip_token" to it.purchaseToken)
                    KeyboardUtils.sendBroadcast(activity, "action_cloud_state_changed")
                }
            }
            if (purchases.isEmpty()) {
                Logger.logWithTag("vault_billing", "no vip")
                KeyboardUtils.sendBroadcast(activity, "action_cloud_state_changed")
            }
        }
    }

    /**
     * Unlike the SUBS callback, this one also clears vip_ad when the list is empty.
     */
    private fun onInAppPurchasesQueried(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        Logger.logWithTag("vault_billing",
            "queryPurchasesAsync INAPP ${billingResult.responseCode} ${billingResult.debugMessage}"
        )
        // check billingResult
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // process returned purchase list, e.g. display the plans the user owns
            purchases.forEach {
                Logger.logWithTag("vault_billing",
                    "${it.orderId} ${it.skus.firstOrNull()} ${it.purchaseToken} ${it.purchaseTime}"
                )
                acknowledgeIfNeeded(it)
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    it.skus.firstOrNull() == "ad_free_new"
                ) {
                    isVip = true
                    //save latest purchase token
                    PrefsStore.put(activity,
                        "vip_ad" to true,
                        "vip_token" to it.purchaseToken
                    )
                    KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")
                }
            }
            // A list holding only pending or non-matching items is not empty, so vip_ad keeps its
            // earlier value in that case.
            if (purchases.isEmpty()) {
                Logger.logWithTag("vault_billing", "no buy")
                PrefsStore.put(activity, "vip_ad" to false)
                KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")
            }
        }
    }

    /**
     * History from both product types goes to PurchaseHelper. A non-OK result is dropped without
     * logging.
     */
    fun queryPurchaseHistory() {
        val billingClient = billingClient ?: return
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { billingResult, purchaseHistoryRecordList ->
            // check billingResult
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                PurchaseHelper.updateHistoryRecord(purchaseHistoryRecordList)
            }
        }
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS) { billingResult, purchaseHistoryRecordList ->
            // check billingResult
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                PurchaseHelper.updateHistoryRecord(purchaseHistoryRecordList)
            }
        }
    }

    /**
     * Reads purchase history rather than current ownership, so any history record for
     * "ad_free_new" sets vip_ad true. last_query_time is written on every callback, because the
     * result code is never checked.
     */
    fun queryInAppPurchases() {
        //check iap
        Logger.log("query async")
        val billingClient = billingClient ?: return
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            PrefsStore.put(activity, "last_query_time" to System.currentTimeMillis())
            if (purchases != null) {
                for (purchase in purchases) {
                    Logger.log("queryPurchaseAsync $purchase")
                    val sku = purchase.skus.firstOrNull()
                    when (sku) {
                        "ad_free_new" -> {
                            PrefsStore.put(activity,
                                "vip_ad" to true,
                                "vip_token" to purchase.purchaseToken
                            )
                            KeyboardUtils.sendBroadcast(activity, "action_order_state_changed")
                        }
                    }
                }
            }
        }

    }

    private fun acknowledgeIfNeeded(purchase: Purchase) {
        val purchaseToken = purchase.purchaseToken
        // Already-acknowledged purchases are skipped. A pending purchase is also skipped, and it
        // gets acknowledged on a later query once it reaches PURCHASED.
        if (purchase.isAcknowledged || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        acknowledgePurchase(purchaseToken)
    }

    /**
     * The acknowledgement is asynchronous; its result is handled in onAcknowledgeResult.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val billingClient = billingClient ?: return
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
            onAcknowledgeResult(purchaseToken, result)
        }
    }

    private fun onAcknowledgeResult(purchaseToken: String, result: BillingResult) {
        // is_token_ack is set only when the acknowledged token equals the latest one stored by
        // handlePurchases. The "-" default matches no real token, and acknowledgements of other
        // tokens are only logged.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Purchase acknowledged
            if (PrefsStore.get(
                    activity,
                    "purchase_token",
                    "-"
                ) as String == purchaseToken
            ) {
                PrefsStore.put(activity, "is_token_ack" to true)
            }
            Logger.logWithTag("vault_billing", "ack $purchaseToken success.")
        } else {
            Logger.logWithTag("vault_billing", "ack $purchaseToken failed.")
        }
    }
}
