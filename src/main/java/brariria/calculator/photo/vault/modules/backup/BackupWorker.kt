package brariria.calculator.photo.vault.modules.backup

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.common.AdUtils
import app.common.Logger
import app.common.PrefsStore
import brariria.calculator.photo.vault.app.FlagHolder
import brariria.calculator.photo.vault.modules.drive.DriveFileSyncer
import brariria.calculator.photo.vault.modules.drive.DriveSync

/**
 * Syncs drive data for the saved email, and only when "vip_cloud" is true and, unless "only_wifi"
 * is false, Wi-Fi is connected.
 */
class BackupWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    companion object {
        private val Tag = "BackupWorker"
    }

    /** Set when a sync step throws, so the run reports failure. */
    private var syncFailed = false

    private fun performSync() {
        val email: String = PrefsStore[applicationContext,"email", ""]
        if (email.isEmpty()) {
            Logger.logWithTag(Tag, "email is null, sync files ignore")
            return
        }
        val v = PrefsStore[applicationContext,"vip_cloud", false]
        if (!v) {
            Logger.logWithTag(Tag, "not vip user")
            return
        }

        val onlyWifi = PrefsStore[applicationContext,"only_wifi", true]
        if (onlyWifi && !AdUtils.isWifiConnected(applicationContext)) {
            Logger.logWithTag(Tag, "only sync under wifi")
            return
        }

        // FlagHolder.isSyncing marks a sync in progress; a run that finds it set returns before
        // either broadcast is sent.
        if (FlagHolder.isSyncing) {
            Logger.logWithTag(Tag, "is syncing ################################")
            return
        }

        Logger.logWithTag(Tag, "sync start $email")
            val start = System.currentTimeMillis()
            FlagHolder.isSyncing = true
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_sync_start"))
            // Each step has its own catch, so a failure in the first still lets fetchFiles run.
            // last_sync_time is written only when both steps succeeded.
            try {
                DriveSync(email).sync()
            } catch (e: Exception) {
                Logger.logErrorWithTag(Tag, e)
                syncFailed = true
            }
            try {
                DriveFileSyncer(applicationContext,email).fetchFiles()
            } catch (e: Exception) {
                Logger.logErrorWithTag(Tag, e)
                syncFailed = true
            }

            if (!syncFailed) PrefsStore.put(applicationContext,"last_sync_time" to System.currentTimeMillis())

            // keep the sync visible for at least one second
            val sleepTime = 1000 - (System.currentTimeMillis() - start)
            // A 300 ms sync sleeps 700 ms; a sync of a second or more gives zero or less and skips
            // the sleep.
            if (sleepTime in 1..1000) {
                try {
                    Thread.sleep(sleepTime)
                } catch (e: Exception) {
                }
            }
            Logger.logWithTag(Tag, "sync end")
            FlagHolder.isSyncing = false

        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_sync_complete"))

    }

    override fun doWork(): Result {
        Logger.logWithTag(Tag, "do work")
        performSync()
        Logger.logWithTag(Tag, "do work end")
        // Success is returned even when the sync was skipped; a failed sync step reports failure.
        return if (syncFailed) Result.failure() else Result.success()
    }
}
