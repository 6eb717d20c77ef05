/*
 * Schedules OrderUserReportWorker in two ways: an eight-hour periodic job with one_shot false, and
 * a single job delayed by 30 seconds with one_shot true. Both jobs wait for a network connection.
 * Each uses a fixed unique name with REPLACE, so a new request takes the place of the pending one.
 * The random worker_id only tells runs apart in the logs.
 */
package brariria.calculator.photo.vault.modules.orders

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.common.Logger
import brariria.calculator.photo.vault.app.AppContextHolder
import java.util.UUID
import java.util.concurrent.TimeUnit

object ReportScheduler {

    fun scheduleUserReportWorker() {
        val workId = UUID.randomUUID().toString()
        Logger.log("OrderUserReportWorker", "[scheduleUserReportWorker] $workId")
        // Eight-hour interval; the worker's date check allows at most one successful periodic
        // upload per local day.
        val periodicWorkRequest =
            PeriodicWorkRequest.Builder(OrderUserReportWorker::class.java, 8, TimeUnit.HOURS)
        val data = Data.Builder()
        data.putBoolean("one_shot", false)
        data.putString("worker_id", workId)
        // The first periodic run waits 15 minutes after being enqueued.
        val work = periodicWorkRequest.setInputData(data.build())
            .setInitialDelay(15, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            ).build()
        // REPLACE under USER_REPORT_PERIODIC cancels the existing periodic job, so each call
        // starts the 15-minute delay again.
        WorkManager.getInstance(AppContextHolder.getAppContext())
            .enqueueUniquePeriodicWork("USER_REPORT_PERIODIC", ExistingPeriodicWorkPolicy.REPLACE, work)
    }

    /**
     * 延迟期内多次调用时，只执行最后一次提交。
     */
    fun startUserReportNow() {
        // Calls at 0 s and at 10 s, for example, leave a single request, which runs no earlier
        // than 40 s.
        val workId = UUID.randomUUID().toString()
        Logger.log("OrderUserReportWorker", "[startUserReportNow] $workId")
        val oneShotWorkRequest = OneTimeWorkRequest.Builder(OrderUserReportWorker::class.java)
        val data = Data.Builder()
        data.putBoolean("one_shot", true)
        data.putString("worker_id", workId)
        // apply adds the network constraint to this same builder before build.
        val work = oneShotWorkRequest
            .setInputData(data.build())
            .setInitialDelay(30, TimeUnit.SECONDS).apply {
                setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
            }.build()
        WorkManager.getInstance(AppContextHolder.getAppContext())
            .enqueueUniqueWork("USER_REPORT_ONE_SHOT", ExistingWorkPolicy.REPLACE, work)
    }

}
