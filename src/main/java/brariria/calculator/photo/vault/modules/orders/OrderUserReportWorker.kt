/*
 * Background job that uploads every stored purchase record to the server, together with the saved
 * email and the app package name. doWork runs reportOrders on the worker thread and reports
 * success whenever it returns, including when it skips the upload or the server rejects it. The
 * one_shot input flag controls a daily gate. Periodic runs stop once a report has succeeded on the
 * same local date. One-shot runs always send and never record the date.
 */
package brariria.calculator.photo.vault.modules.orders

import android.content.Context
import android.text.TextUtils
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.common.Logger
import app.common.PrefsStore
import app.vault.drive.encryptField
import app.vault.network.ApiClient
import brariria.calculator.photo.vault.app.AppContextHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderUserReportWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    private fun reportOrders() {
        val email: String =
            PrefsStore.get(AppContextHolder.getAppContext(), "email", "")
        val isOneShot = inputData.getBoolean("one_shot", false)
        // Nothing is sent without a saved email; an empty value, which is also the default, ends
        // the run here.
        if (TextUtils.isEmpty(email)) {
            Logger.log("OrderUserReportWorker", "email is none. ignore")
            return
        }
        // This check comes after the email check, so a missing email is logged as such; for
        // one-shot runs it never skips.
        if (hasReportedToday()) {
            Logger.log("OrderUserReportWorker", "periodic work ignore.")
            return
        }
        val orderList = OrderDatabaseHolder.getDao().getAll()
        val orders = arrayListOf<OrderBean>()
        for (order in orderList) {
            Logger.log(
                "OrderUserReportWorker",
                "${order.orderId} ${order.sku} ${order.purchaseToken} ${order.purchaseTime}"
            )
            // A missing order id becomes the placeholder ORDER_UNKNOWN; rows saved from purchase
            // history are stored without one.
            orders.add(
                OrderBean(
                    order.orderId ?: "ORDER_UNKNOWN",
                    order.sku,
                    order.purchaseToken,
                    order.purchaseTime
                )
            )
        }
        val context = AppContextHolder.getAppContext()
        val packageName = context.packageName
        val orderSync = OrderSync(email, packageName, orders)
        // The email is passed twice: encrypted as its own argument, and as given inside the
        // orderSync body.
        val encryptedEmail = encryptField(email)
        // execute blocks this worker thread until the response arrives; a non-successful response
        // is neither logged nor recorded.
        val response = ApiClient.getApi().submitOrders(encryptedEmail, orderSync).execute()
        if (response.isSuccessful) {
            // Only periodic runs store the date, so a one-shot report does not block the next
            // periodic one on the same day.
            if (!isOneShot) {
                PrefsStore.put(
                    AppContextHolder.getAppContext(),
                    "last_user_report_date" to getTodayDate()
                )
            }
            Logger.log(
                "OrderUserReportWorker",
                "--> ${response.body()?.ret} ${response.body()?.message}"
            )
        }
    }

    /**
     * Compares the stored date string with today's; the default ---- never matches a formatted
     * date, so a device with no stored date always reports.
     */
    private fun hasReportedToday(): Boolean {
        val isOneShot = inputData.getBoolean("one_shot", false)
        if (isOneShot) {
            return false
        }
        val lastDate: String =
            PrefsStore.get(AppContextHolder.getAppContext(), "last_user_report_date", "----")
        val today = getTodayDate()
        return lastDate == today
    }

    /**
     * Uses the device's default time zone and locale, so both the day boundary and the digits
     * follow the device settings.
     */
    private fun getTodayDate(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    override fun doWork(): Result {
        // worker_id only tags the start and end log lines.
        val workId = inputData.getString("worker_id")
        Logger.log("OrderUserReportWorker", "[OrderUserReportWorker][$workId] start")
        reportOrders()
        Logger.log("OrderUserReportWorker", "[OrderUserReportWorker][$workId] end")
        return Result.success()
    }
}
