/*
 * Copies purchases reported by the billing library into the local order table on a new background
 * thread, then asks ReportScheduler for a delayed one-shot upload. History records are added only
 * when their token is not yet stored. Current purchases overwrite rows by token and carry their
 * order id.
 */
package brariria.calculator.photo.vault.modules.orders

import app.common.Logger
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

object PurchaseHelper {

    fun updateHistoryRecord(list: List<PurchaseHistoryRecord>?) {
        Logger.log("PurchaseHelper", "updateHistoryRecord ${list?.size}")
        if (null == list) {
            return
        }
        // Each call starts a new thread, which keeps the database work off the caller's thread; a
        // null list returns before any thread starts.
        Thread {
            saveHistoryRecords(list)
        }.start()
    }

    private fun saveHistoryRecords(list: List<PurchaseHistoryRecord>) {
        val tokenList = mutableListOf<String>()
        val savedOrders = OrderDatabaseHolder.getDao().getAll()
        for (order in savedOrders) {
            tokenList.add(order.purchaseToken)
        }
        for (i in list) {
            if (!tokenList.contains(i.purchaseToken)) {
                // Only the first product of each record is kept; first throws if the record has no
                // products.
                val sku = i.skus.first()
                // History records have no order id here, so the row stores null and the upload
                // sends ORDER_UNKNOWN.
                val order = Order(i.purchaseToken, null, sku, i.purchaseTime, false)
                OrderDatabaseHolder.getDao().insert(order)
            }
        }
        //延迟后提交userReport，用以防止这里有多次调用。
        ReportScheduler.startUserReportNow()
    }

    fun updatePurchaseOrder(list: List<Purchase>?) {
        Logger.log("PurchaseHelper", "updatePurchaseOrder ${list?.size}")
        if (null == list) return
        Thread {
            savePurchaseOrders(list)
        }.start()
    }

    private fun savePurchaseOrders(list: List<Purchase>) {
        for (i in list) {
            val sku = i.skus.first()
            // A REPLACE insert overwrites a purchase already saved from history, which then gains
            // its order id and has isSynced reset to false.
            val order = Order(i.purchaseToken, i.orderId, sku, i.purchaseTime, false)
            OrderDatabaseHolder.getDao().insert(order)
        }
        //延迟后提交userReport，用以防止这里有多次调用。
        ReportScheduler.startUserReportNow()
    }

}
