/*
 * Starts the application process: onCreate stores the application context, then starts ads, image
 * loading, Remote Config and both databases, and logs a process-open event. After that it runs
 * cache cleanup in the background, records the first run, creates the app-open ad manager when ads
 * are enabled, and schedules the report worker. The context is stored first because later steps,
 * such as the isAdDisabled check, read it back through AppContextHolder.
 */
package brariria.calculator.photo.vault.app

import android.os.Build
import android.util.Log
import app.ads.ImageLoader
import app.common.AnalyticsEvents
import app.common.FileUtils
import app.common.PrefsStore.get
import app.common.isAdDisabled
import app.common.logEvent
import app.common.PrefsStore.put
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.modules.ad.AppOpenManager
import brariria.calculator.photo.vault.modules.orders.OrderDatabaseHolder
import brariria.calculator.photo.vault.modules.orders.ReportScheduler
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration

class CalApp : MultiDexApplication(), Configuration.Provider {
    // WorkManager initialises on demand from this configuration
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.setAppContext(applicationContext)
        MobileAds.initialize(this) { initStatus: InitializationStatus -> logAdInitStatus(initStatus) }
        ImageLoader.init(applicationContext)
        initRemoteConfig()

        DatabaseHolder.init(applicationContext)
        OrderDatabaseHolder.init(applicationContext)
        logEvent(applicationContext, AnalyticsEvents.appProcessOpenEvent, Build.VERSION.SDK_INT.toString())

        startCacheCleanup()
        handleFirstRun()
        if (!isAdDisabled(AppContextHolder.getAppContext())) {
            AppOpenManager(this)
        }

        ReportScheduler.scheduleUserReportWorker()
    }

    private fun startCacheCleanup() {
        // Runs off the main thread so deleting files does not delay startup.
        Thread {
            deleteCacheFiles()
        }.start()
    }

    private fun deleteCacheFiles() {
        try {
            val cacheDir = FileUtils.getShareDir()
            // listFiles returns null when the directory is missing or unreadable, so nothing is
            // deleted then; a single file that fails to delete is passed over.
            cacheDir.listFiles()?.forEach { file ->
                file.delete()
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    private fun initRemoteConfig() {
        // Remote Config will not fetch again within 3600 seconds, one hour, of a previous fetch;
        // the defaults XML supplies values until a fetch succeeds.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        AppContextHolder.getRemoteConfig().setConfigSettingsAsync(configSettings)
        AppContextHolder.getRemoteConfig().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun logAdInitStatus(initStatus: InitializationStatus) {
        Log.d("demo", "mobile ad init: ${initStatus.adapterStatusMap}")
    }

    private fun checkPlayServices() {
        try {
            // getPackageInfo throws when the package is not installed, which selects the not-found
            // event.
            packageManager.getPackageInfo("com.google.android.gms", 0)
            logEvent(applicationContext, AnalyticsEvents.gmsExistEvent)
        } catch (ignored: Exception) {
            logEvent(applicationContext, AnalyticsEvents.gmsNotFoundEvent)
        }
    }

    private fun handleFirstRun() {
        // Example: on a fresh install both keys read 0, so now is stored and Play services are
        // checked once; if only first_run_time holds 1000, that value is copied over; a stored
        // time later than now, as after the clock is set back, is reset to now.
        val firstRunTimeEx = get<Long>(this, "first_run_time_ex", 0L)
        if (firstRunTimeEx == 0L) {
            val firstRunTime = get<Long>(this, "first_run_time", 0L)
            if (firstRunTime != 0L) {
                put(this, "first_run_time_ex" to firstRunTime)
            } else {
                put(this, "first_run_time_ex" to System.currentTimeMillis())
                checkPlayServices()
            }
        } else if (firstRunTimeEx > System.currentTimeMillis()) {
            put(this, "first_run_time_ex" to System.currentTimeMillis())
        }
    }
}
