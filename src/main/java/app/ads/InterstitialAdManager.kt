/*
 * Keeps at most one preloaded interstitial ad in process-wide state and shows it no more often
 * than a remotely configured interval allows. loadAd passes through a chain of early-return gates
 * before it starts a single SDK request: an ad already held, VIP, delay, an invalid ad id, the
 * frequency limit and a load already running. The load callback hands the result back through
 * onInterstitialLoaded and setLoading(false). showAd uses up the held ad, clears it and stamps the
 * show time, which then holds back both loading and showing until the interval passes.
 */
package app.ads

import android.app.Activity
import android.os.SystemClock
import app.common.AdUtils
import app.common.Logger
import com.google.android.gms.ads.interstitial.InterstitialAd
import brariria.calculator.photo.vault.app.AppContextHolder

/**
 * 插页式广告管理器
 * 功能：
 * 1. 频率控制（基于远程配置间隔）
 * 2. 广告预加载与展示
 * 3. 加载状态管理（带超时机制）
 */
object InterstitialAdManager {

    private const val TAG = "interstitial"

    // 加载状态的最长有效时间
    private const val LOADING_TIMEOUT_THRESHOLD_MS = 120000L

    // 内部状态管理
    internal var loadedAd: InterstitialAd? = null
    private var isLoading = false
    private var loadStartTime = 0L
    /**
     * -1 means no ad has been shown yet in this process, which turns the frequency limit off.
     */
    private var lastShowTime: Long = -1L

    /**
     * 执行广告请求
     */
    fun loadAd() {
        if (loadedAd != null) {
            Logger.d(TAG, "[loadAd] ad already exist.")
            return
        }

        if (AdUtils.isVip(AppContextHolder.appContext)) {
            Logger.d(TAG, "[loadAd] vip. return")
            return
        }

        if (AdUtils.shouldDelayAd(AppContextHolder.appContext)) {
            Logger.d(TAG, "[loadAd] isAdShouldDelay. return")
            return
        }

        // 验证广告配置
        val adId = AppContextHolder.remoteConfig.getString("INTERSTITIAL_AD_ID")
        if (!AdUtils.isValidAdId(adId)) {
            Logger.d(TAG, "[loadAd] $adId is not valid, return")
            return
        }

        // 频率控制检查
        if (isFrequencyLimited()) {
            Logger.d(TAG, "[loadAd] frequency limit, return")
            return
        }

        // 加载状态检查
        if (isLoadingInProgress()) {
            Logger.d(TAG, "ad is loading. return")
            return
        }

        // 执行广告加载
        setLoading(true)
        val request = com.google.android.gms.ads.AdRequest.Builder().build()
        Logger.d(TAG, "try to load ad. $adId")
        InterstitialAd.load(
            AppContextHolder.appContext,
            adId,
            request,
            InterstitialLoadCallback()
        )
    }

    /**
     * 广告加载成功回调处理
     */
    fun onInterstitialLoaded(interstitialAd: InterstitialAd) {
        // The show callback is attached here, before any show, so it is already in place when
        // showAd calls show.
        loadedAd = interstitialAd
        interstitialAd.setFullScreenContentCallback(InterstitialShowCallback())
    }

    /**
     * 广告展示方法
     * @param activity 必须为非空的Activity上下文
     */
    fun showAd(activity: Activity) {
        Logger.d(TAG, "[showAd] ------->")

        if (isFrequencyLimited()) {
            Logger.d(TAG, "[showAd] frequency limit, return")
            return
        }

        loadedAd?.let {
            Logger.d(TAG, "[showAd] do show ad.")
            it.show(activity)
            // Cleared right after show so the same ad is never shown twice and the next loadAd is
            // not stopped by the "already exist" check.
            loadedAd = null
            recordShowTime()
        }

    }

    //--------------------------------- 私有工具方法 ---------------------------------//

    // 判断当前是否处于广告展示频率限制期内
    private fun isFrequencyLimited(): Boolean {
        if (lastShowTime == -1L) return false
        // Example: with an interval of 60 seconds and the last show 45000 ms ago, 45000 < 60000,
        // so the limit holds; elapsedRealtime keeps counting through sleep and ignores wall-clock
        // changes.
        return (SystemClock.elapsedRealtime() - lastShowTime) <
                (AppContextHolder.remoteConfig.getLong("INTERSTITIAL_AD_INTERVAL_SEC") * 1000)
    }

    // 检测广告是否正在加载中（带超时保护机制）
    // @return true表示正在加载且未超过最大等待时间
    private fun isLoadingInProgress(): Boolean {
        // Example: a load that started 130000 ms ago is past the 120000 ms limit, so it counts as
        // not in progress and loadAd may start a fresh request.
        return isLoading && (SystemClock.elapsedRealtime() - loadStartTime) <
                LOADING_TIMEOUT_THRESHOLD_MS
    }

    // 记录最后一次广告展示时间（用于频率控制）
    private fun recordShowTime() {
        lastShowTime = SystemClock.elapsedRealtime()
    }

    // 设置广告加载状态
    // @param loading true为开始加载，false为加载完成
    internal fun setLoading(loading: Boolean) {
        isLoading = loading
        if (loading) {
            // Only the start is stamped; clearing the flag leaves the old time, which is never
            // read because the flag is checked first.
            loadStartTime = SystemClock.elapsedRealtime()
        }
    }

}
