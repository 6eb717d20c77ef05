/*
 * Wraps one ad slot, filled either by a network native ad loaded through the SDK AdLoader or by a
 * locally stored master ad, and tells its owner when content arrives. loadNativeAd falls back to
 * loadMasterAd when the remote ad id is invalid or the request fails. isUsable and isExpired judge
 * the slot by what it holds, whether it was clicked, its one-hour age, the frequency check and
 * loadStatus. The dispatcher uses them to choose wrappers and to throw them away.
 */
package app.ads

import android.os.SystemClock
import app.common.AdUtils
import app.common.Logger
import app.common.PrefsStore
import com.google.android.gms.ads.nativead.NativeAd
import brariria.calculator.photo.vault.app.AppContextHolder

/**
 * 原生广告包装器 封装加载原生广告的具体实现，管理原生广告的加载、展示和点击事件，
*/
class NativeAdWrapper(
    /**
     * 为true时不加载原生广告
     */
    private val disableLoadByDefault: Boolean = false,
    /**
     * 成功后回调
     */
    private val onAdLoadedCallback:()->Unit
){
    /**
     * Assigned by onNativeAdLoaded once the SDK delivers the ad.
     */
    var nativeAd: NativeAd? = null
    var masterAd: MasterAd? = null
        private set
    /**
     * Set by the SDK click listener; a clicked wrapper counts as both unusable and expired.
     */
    private var isClicked = false
    /**
     * Stays -1 until content arrives; both load paths stamp it on the elapsedRealtime clock.
     */
    private var loadTimeMillis = -1L
    /**
     * -1 means no load has started, 0 a native request is out, 1 no master ad was available, 2 a
     * master ad was set or the loader's onAdLoaded callback ran.
     */
    private var loadStatus = -1

    /**
     * 基于状态判断广告当前是否可以使用
     * 1. 本轮广告至少成功加载过
     * 2. 未被点击过
     */
    fun isUsable(): Boolean{
        if(nativeAd == null && masterAd == null){
            Logger.d("native_ad_wrapper", "native ad == null and master ad == null")
            return false
        }
        // 点击过的广告不再使用
        if(isClicked){
            return false
        }

        // 1 H
        if(nativeAd != null){
            // native ad 存活时间不超过 1 H
            if (SystemClock.elapsedRealtime() - loadTimeMillis > 60 * 60 * 1000){
                return false
            }
        }
        if(masterAd != null){
            // A held master ad is usable only while the frequency check returns true, the same
            // condition under which the dispatcher chose the master path; once it turns false,
            // isExpired drops the wrapper.
            return AdFrequencyController.isAdTooFrequent()
        }
        return true
    }

    /**
     * 判定广告是否过期
     */
    fun isExpired(): Boolean{
        // 点击过的广告视为过期
        if(isClicked){
            Logger.d("native_ad_wrapper", "trash test isClicked")
            return true
        }
        // master广告活跃需要判断时间
        if(masterAd != null && !AdFrequencyController.isAdTooFrequent()){
            Logger.d("native_ad_wrapper", "masterAd timeout")
            return true
        }
        // 广告超过1小时失效
        if(loadTimeMillis > 0 && (SystemClock.elapsedRealtime() - loadTimeMillis) > 60 * 60 * 1000){
            Logger.d("native_ad_wrapper", "ad load time more than 1 hours")
            return true
        }
        // Status 1 marks a wrapper with nothing to hold, so cleanAndRequestAds removes it and may
        // request a replacement.
        if(loadStatus == 1){
            Logger.d("native_ad_wrapper", "ad load status is $loadStatus")
            return true
        }
        return false
    }

    /**
     * 直接加载
     */
    fun loadMasterAd(){
        Logger.d("native_ad_wrapper", "load master ad")
        val masterAd = ImageDownloader.nextMasterAd(AppContextHolder.appContext)
        if (masterAd == null){
            // No callback fires here; the wrapper waits for the dispatcher's next cleanup to drop
            // it as expired.
            loadStatus = 1
            return
        }
        this.masterAd = masterAd
        loadStatus = 2
        loadTimeMillis = SystemClock.elapsedRealtime()
        Logger.d("native_ad_wrapper", "master ad load finished.")
        // The callback runs last, and only for a usable wrapper: a master ad outside the frequency
        // limit is already expired, and announcing it would make the dispatcher request again.
        if (isUsable()) onAdLoadedCallback()
    }

    fun loadNativeAd(){
        Logger.d("native_ad_wrapper", "[loadNativeAd] --->")
        // The dispatcher passes false on this path, so loading proceeds there.
        if(disableLoadByDefault){
            Logger.d("native_ad_wrapper", "[loadNativeAd] disableLoadAdByDefault, return")
            return
        }
        val nativeAdId = AppContextHolder.remoteConfig.getString("NATIVE_AD_ID")
        if(!AdUtils.isValidAdId(nativeAdId)){
            Logger.d("native_ad_wrapper", "[loadNativeAd] not valid ad id: <$nativeAdId>, return")
            // An invalid id goes straight to the master-ad path, so a wrapper can end up holding a
            // master ad even when a native one was requested.
            loadMasterAd()
            return
        }
        Logger.d("native_ad_wrapper", "[loadNativeAd] ad id: $nativeAdId")
        // Status 0 keeps isExpired false while the request is pending, and the age check is
        // skipped because loadTimeMillis is still -1.
        loadStatus = 0
        val builder = com.google.android.gms.ads.AdLoader.Builder(AppContextHolder.appContext, nativeAdId)
        builder.forNativeAd { ad: NativeAd ->
            onNativeAdLoaded(ad)
        }
        val adLoader = builder.withAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(loadAdError: com.google.android.gms.ads.LoadAdError) {
                Logger.d("native_ad_wrapper", "onAdFailedToLoad ${loadAdError.code} ${loadAdError.message}")
                // The failure path reuses loadMasterAd, which sets status 1 or 2 depending on
                // whether a master ad exists.
                loadMasterAd()
            }

            override fun onAdImpression() {
                Logger.d("native_ad_wrapper", "onAdImpression")
                // Log the impression.
            }

            override fun onAdClicked() {
                Logger.d("native_ad_wrapper", "onAdClicked")
                // Marks this wrapper as spent and saves the wall-clock click time to preferences.
                isClicked = true
                PrefsStore.put(
                    AppContextHolder.appContext,
                    "last_click_ad_timestamp" to System.currentTimeMillis()
                )
            }

            override fun onAdLoaded() {
                Logger.d("native_ad_wrapper", "onAd Loaded.")
                // This listener callback and the forNativeAd handler are separate SDK callbacks;
                // only the handler stores the ad and notifies the dispatcher.
                loadStatus = 2
                // Called when an ad request loaded an ad.
                AdFrequencyController.recordAdLoaded()
            }
        })
            .withNativeAdOptions(
                com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                    .build())
            .build()
        Logger.d("native_ad_wrapper", "try to load ad.")
        adLoader.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }


    private fun onNativeAdLoaded(nativeAd: NativeAd){
        this.nativeAd = nativeAd
        // Stamping the time here starts the one-hour window that both isUsable and isExpired
        // check.
        loadTimeMillis = SystemClock.elapsedRealtime()
        // Notifies the dispatcher, which may hand this wrapper to the registered consumer at once.
        onAdLoadedCallback()
        Logger.d("native_ad_wrapper", "forNativeAd: ${nativeAd.headline}")
    }

}
