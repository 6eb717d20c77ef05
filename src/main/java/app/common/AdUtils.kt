/*
 * Decides ad visibility, VIP status and whether cloud backup starts, using flags in the shared
 * preferences and remote config values. isVip combines the "vip_ad" and "vip_cloud" flags, and
 * shouldShowAds, isAdDisabled and the voucher checks build on it. startBackup additionally needs
 * the cloud flag and a stored email. shouldDelayAd runs its timing checks in a fixed order and
 * stops at the first one that asks for a delay. The AdUtils object only forwards to these
 * top-level functions under other names.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build


import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.modules.backup.BackupWorker
import brariria.calculator.photo.vault.modules.drive.DriveSyncService

import java.util.UUID

fun shouldShowAds(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    return !isVip(context)
}

/**
 * Returns a random UUID created on the first call and saved under "android_id", so later calls
 * return the same value until preferences are cleared; it is not read from the system.
 */
fun Context.getDeviceId(): String {
    var id = getPref("android_id", "")
    if (id.isEmpty()) {
        id = UUID.randomUUID().toString()
        putPrefs("android_id" to id)
    }
    return id
}

fun shouldDelayAd(context: Context): Boolean {
    logWithTag("ad_delay", "[isAdShouldDelay] --->")
    val start = context.getPref("first_run_time_ex", 0L)
    // A missing first-run time counts as a first run, and this function never writes that time
    // itself.
    if (start == 0L) {
        logWithTag("ad_delay", "[isAdShouldDelay] first run, return")
        return true
    }

    // Example: an AD_DELAY_MINUTE of 30 gives 1,800,000 ms; ten minutes after the first run,
    // 600,000 < 1,800,000, so ads wait.
    val delay = AppContextHolder.remoteConfig().getLong("AD_DELAY_MINUTE") * 60000 // minutes to millis
    logWithTag("ad_delay", "ad delay ${delay / 60000}")
    if ((System.currentTimeMillis() - start) < delay) {
        logWithTag("ad_delay",
                "[isAdShouldDelay] ad should delay, ${(System.currentTimeMillis() - start) / 1000}sec - needs ${delay / 60000} minutes")
        return true
    }

    val last = AppContextHolder.appContext().getPref("last_click_ad_timestamp", 0L)
    // A stored click time later than now is overwritten with the current time, which restarts the
    // click interval checked next.
    if (last > System.currentTimeMillis()) {
        AppContextHolder.appContext().putPrefs("last_click_ad_timestamp" to System.currentTimeMillis())
        logWithTag("ad_delay",
                "click at the future, we should reset the time.")
        return true
    }

    val intervalMinute = AppContextHolder.remoteConfig().getLong("AD_CLICK_INTERVAL_MINUTE") * 60000 // minutes to millis
    if ((System.currentTimeMillis() - last) < intervalMinute) {
        logWithTag("ad_delay", "click delay, we should wait ${(intervalMinute + last - System.currentTimeMillis()) / 60000} minutes")
        return true
    }

    // A false value for this remote flag also delays ads.
    if (!AppContextHolder.remoteConfig().getBoolean("NEW_ADMOB_ID")) {
        logWithTag("ad_delay", "new admob id")
        return true
    }

    logWithTag("ad_delay", "[isAdShouldDelay] <---- don't delay")
    return false
}

fun isCloudVip(context: Context): Boolean {
    return context.getPref("vip_cloud", false)
}

fun isFingerVoucherUnlocked(context: Context): Boolean {
    if (isVip(context)) {
        return true
    }
    return context.getPref("finger_voucher_unlock", false)
}

fun isEmailBound(): Boolean {
    return AppContextHolder.appContext().getPref("email", "").isNotEmpty()
}

fun isAdmobAppId(adId: String): Boolean {
    return adId.contains("ca-app-pub-0000000000000000")
}

fun isVideoVoucherUnlocked(context: Context): Boolean {
    if (isVip(context)) {
        return true
    }
    return context.getPref("video_voucher_unlock", false)
}

/**
 * Either stored flag grants VIP. A null context counts as not VIP, and shouldShowAds also returns
 * false for it.
 */
fun isVip(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    val vipAd = context.getPref("vip_ad", false)
    val vipCloud = context.getPref("vip_cloud", false)
    return vipAd || vipCloud
}

@Suppress("DEPRECATION")
fun isNetworkConnected(context: Context): Boolean {
    // Only the Wi-Fi network is checked, through the deprecated getNetworkInfo call, so mobile
    // data alone yields false.
    val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
    return networkInfo != null && networkInfo.isConnected
}

fun startBackup() {
    if (!isCloudVip(AppContextHolder.appContext())) {
        return
    }
    if (!isEmailBound()) {
        return
    }
    // Below API 26 the DriveSyncService is started directly and any failure is ignored; from API
    // 26 the work goes to WorkManager and failures are logged.
    if (Build.VERSION.SDK_INT < 26) {
        try {
            AppContextHolder.appContext().startService(Intent(AppContextHolder.appContext(), DriveSyncService::class.java).apply {
                action = "action_sync_files"
            })
        } catch (e: Exception) {
        }
    } else {
        log("start backup with work")
        try {
            val backupRequest = androidx.work.OneTimeWorkRequest.Builder(BackupWorker::class.java).build()
            androidx.work.WorkManager
                    .getInstance(AppContextHolder.appContext())
                    .beginUniqueWork("BACKUP_PHOTO_WORK_TASK", androidx.work.ExistingWorkPolicy.APPEND, backupRequest)
                    .enqueue()
            log("enqueue")
        } catch (e: Exception) {
            log(e)
        }
    }
}

fun isAdDisabled(context: Context?): Boolean = !shouldShowAds(context)

object AdUtils {
    fun isVip(context: Context?) = app.common.isVip(context)

    // Same check as isVip; hasVipSubscription and isCloudEnabled likewise both use isCloudVip.
    fun hasVipPurchase(context: Context?) = app.common.isVip(context)

    fun shouldDelayAd(context: Context) = app.common.shouldDelayAd(context)

    fun isValidAdId(adId: String) = isAdmobAppId(adId)

    fun isWifiConnected(context: Context) = isNetworkConnected(context)

    fun isSignedIn() = isEmailBound()

    fun isCloudEnabled(context: Context) = isCloudVip(context)

    fun hasVipSubscription(context: Context) = isCloudVip(context)

    fun isFeatureEnabled(context: Context) = isVideoVoucherUnlocked(context)

    fun isFingerVoucherUnlocked(context: Context) = app.common.isFingerVoucherUnlocked(context)

    // after the vault's content changes, the cloud backup runs again
    fun startBackup() = app.common.startBackup()
}
