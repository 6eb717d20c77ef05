/*
 * Loads and shows app open ads when the app comes back to the foreground on the calculator screen.
 * Activity callbacks keep currentActivity up to date, and the process ON_START event calls
 * showAdIfAvailable. That method shows the cached ad only when no ad is showing, the ad is still
 * fresh and the remote-config interval since the last show has passed; otherwise it calls fetchAd.
 * A loaded ad is kept until dismissal clears it, and dismissal starts the next fetch.
 */
package brariria.calculator.photo.vault.modules.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.app.CalApp
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import app.common.AdUtils
import app.common.Logger

class AppOpenManager(private val myApplication: CalApp)
    : Application.ActivityLifecycleCallbacks, LifecycleObserver {


    companion object {
        /**
         * Kept in the companion, so it is shared by every instance and can be set from outside; it
         * is true from onAdShowedFullScreenContent until dismissal.
         */
        private var showingAd = false

        fun setShowingAd(value: Boolean) {
            showingAd = value
        }
    }

    private var appOpenAd: AppOpenAd? = null

    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    private var currentActivity: Activity? = null


    /**
     * Holds the elapsedRealtime value from when the cached ad finished loading; that clock keeps
     * counting in deep sleep, so wall-clock changes don't alter freshness.
     */
    private var loadTime: Long = 0
    /**
     * Stays at -1 until the first show attempt, and isFrequencyLimited reads -1 as no limit.
     */
    private var showTime: Long = -1

    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && isAdFresh()
    }

    // A loaded ad is treated as fresh for 4 hours.
    private fun isAdFresh(): Boolean {
        return SystemClock.elapsedRealtime() - loadTime < 14400000L
    }

    private fun isFrequencyLimited(): Boolean {
        if (showTime == -1L) {
            return false
        }
        //Frequency Control
        val configVal = (AppContextHolder.getRemoteConfig().getLong("APP_OPEN_INTERVAL_SEC") * 1000)
        return (SystemClock.elapsedRealtime() - showTime) < configVal
    }

    fun fetchAd() {
        Logger.logWithTag("AppOpenManager", "[fetchAd] ---->")
        // Guards run in order: VIP, delay, an unexpired cached ad, then a valid unit id; any one
        // of them ends the call without a request.
        if (AdUtils.isVip(myApplication)) {
            Logger.logWithTag("AppOpenManager", "[fetchAd] is vip, return")
            return
        }
        if (AdUtils.shouldDelayAd(myApplication)) {
            Logger.logWithTag("AppOpenManager", "[fetchAd] isAdShouldDelay, return")
            return
        }
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            Logger.logWithTag("AppOpenManager", "[fetchAd] ad is available now, return")
            return
        }

        val appOpenAdId = AppContextHolder.getRemoteConfig().getString("APP_OPEN_AD_ID")
        Logger.logWithTag("AppOpenManager", "[fetchAd] appOpenAdId: $appOpenAdId")
        if (!AdUtils.isValidAdId(appOpenAdId)) {
            Logger.logWithTag("AppOpenManager", "[fetchAd] the app open ad id is not valid, return")
            return
        }

        // Each request gets a new callback. onAdLoaded stores the ad and restarts the freshness
        // clock, while a failure is only logged.
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd?) {
                this@AppOpenManager.appOpenAd = appOpenAd
                loadTime = SystemClock.elapsedRealtime()
                Logger.logWithTag("AppOpenManager", "[onAppOpenAdLoaded] success")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError?) {
                Logger.logWithTag("AppOpenManager", "[onAppOpenAdFailedToLoad] <" + loadAdError?.code + "> " + loadAdError?.message)
            }
        }
        val request = createAdRequest()
        Logger.logWithTag("AppOpenManager", "[fetchAd] do ad request")
        // Any exception from load is printed and swallowed, so callers never see a failed request.
        try {
            AppOpenAd.load(myApplication, appOpenAdId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showAdIfAvailable() {
        Logger.logWithTag("AppOpenManager", "[showAdIfAvailable] -->")
        if (AdUtils.isVip(myApplication)) {
            Logger.logWithTag("AppOpenManager", "[showAdIfAvailable] is vip, return")
            return
        }
        if (AdUtils.shouldDelayAd(AppContextHolder.getAppContext())) {
            Logger.logWithTag("AppOpenManager", "[showAdIfAvailable] ad should delay, return")
            return
        }

        // If the app open ad is already showing, do not show the ad again.

        if (!showingAd && isAdAvailable() && !isFrequencyLimited()) {
            Log.d("AppOpenManager", "[showAdIfAvailable] app open show qualify.")
            val fullScreenContentCallback = object : FullScreenContentCallback() {
                // Clearing the ad before fetchAd makes isAdAvailable false, so the fetch is not
                // skipped.
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    setShowingAd(false)
                    fetchAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                }

                override fun onAdShowedFullScreenContent() {
                    setShowingAd(true)
                }
            }
            appOpenAd?.setFullScreenContentCallback(fullScreenContentCallback)
            // With no current activity, nothing is shown and showTime stays unchanged, so the ad
            // waits for the next foreground event.
            currentActivity?.let {
                // Stamped before show, so the frequency window counts from the show attempt.
                showTime = SystemClock.elapsedRealtime()
                appOpenAd?.show(it)
            }
        } else {
            Log.d("AppOpenManager", "[showAdIfAvailable] can't show ad " +
                    "[isShowingAd]<${!showingAd}> " +
                    "[isAdAvailable]<${isAdAvailable()}> " +
                    "[isAppOpenFrequencyControlLimit]<${!isFrequencyLimited()}>")
            fetchAd()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Any destroyed activity clears the reference, even one that was not the current one.
        currentActivity = null
    }

    /**
     * Fires when the process as a whole comes to the foreground, not on each activity start.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val activityName: String? = currentActivity?.componentName?.className
        Log.d("AppOpenManager", "onStart ${currentActivity?.componentName}")
        // Only the calculator activity triggers an ad; any other activity, or none, skips it.
        if (activityName == CalculatorActivity::class.qualifiedName) {
            showAdIfAvailable()
        }
    }


}
