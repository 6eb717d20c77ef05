/*
 * Runs one sync pass on the IntentService worker thread when it receives "action_sync_files".
 * After checks on the stored email, the vip_cloud flag and Wi-Fi, it runs DriveSync and then
 * DriveFileSyncer.fetchFiles, broadcasting start and completion locally. FlagHolder.isSyncing is
 * true between the two broadcasts.
 */
package brariria.calculator.photo.vault.modules.drive

import android.app.IntentService
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.common.AdUtils
import app.common.Logger
import app.common.PrefsStore
import brariria.calculator.photo.vault.app.FlagHolder

class DriveSyncService : IntentService("DRIVE_SYNC") {

    private fun runSync() {
        val account = PrefsStore.get(applicationContext, "email", "")
        // An empty stored email ends the pass before any flag or broadcast is touched.
        if (account.isEmpty()) {
            Logger.log("email is null, sync files ignore")
            return
        }
        if (!PrefsStore.get(this, "vip_cloud", false)) {
            Logger.log("not vip user")
            return
        }
        // only_wifi defaults to true, so without a saved choice syncing needs Wi-Fi.
        if ((PrefsStore.get(this, "only_wifi", true)
                && !AdUtils.isWifiConnected(this))
        ) {
            Logger.log("only sync under wifi")
            return
        }
        if (FlagHolder.isSyncing) {
            Logger.log("is syncing ################################")
        }

        Logger.log("sync start")
        val start = System.currentTimeMillis()
        FlagHolder.isSyncing = true
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_sync_start"))
        // Each step is wrapped separately, so an exception in DriveSync still lets fetchFiles run;
        // both exceptions are swallowed.
        try {
            val sync = DriveSync(account)
            sync.sync()
        } catch (e: Exception) {
            // ignore
        }

        try {
            val fileSyncer = DriveFileSyncer(
                applicationContext,
                account
            )
            fileSyncer.fetchFiles()
        } catch (e: Exception) {
            // ignore
        }
        // Written even when both steps threw.
        PrefsStore.put(this, "last_sync_time" to System.currentTimeMillis())
        val interval = 1000L
        val end = System.currentTimeMillis()
        // Pads the pass to at least one second. Example: a 300 ms pass sleeps 700 ms, while a pass
        // of 1000 ms or more gives diff ≤ 0 and no sleep.
        val diff = interval - (end - start)
        if (diff in 1..interval)
            try {
                Thread.sleep(diff)
            } catch (e: Exception) {
            }
        Logger.log("sync end")
        FlagHolder.isSyncing = false
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(Intent("action_sync_complete"))
    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            "action_sync_files" -> runSync()
        }
    }

}
