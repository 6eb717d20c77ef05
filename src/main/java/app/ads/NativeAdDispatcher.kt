/*
 * Keeps a pool of NativeAdWrapper objects and hands a usable one to the single registered
 * consumer. A consumer registers a request id and a callback that returns whether it took the ad.
 * Registering tries at once, and each wrapper's load callback tries again while the request is
 * still registered. When no wrapper is usable, or one is taken or removed, expired wrappers are
 * dropped. If the pool is then empty, one new wrapper is requested, with the frequency check
 * deciding between an in-house master ad and a network native ad.
 */
package app.ads

import app.common.Logger

object NativeAdDispatcher {
    private const val TAG = "NativeAdDispatcher"

    /**
     * Holds wrappers that are loaded or still loading. getAvailableAd and removeAd lock on this
     * list.
     */
    private val adWrappers = mutableListOf<NativeAdWrapper>()
    /**
     * A later registration overwrites both fields, so only the most recent consumer is served.
     */
    private var requestId: String? = null
    private var adUseRequest:((NativeAdWrapper)->Boolean)? = null

    /**
     * 原生广告加载完成的回调
     **/
    private fun onAdLoaded(){
        Logger.d(TAG, "[onAdLoaded] $requestId")
        // A load that finishes with nobody registered just stays in the pool for the next
        // getAvailableAd.
        if (adUseRequest == null) {
            return
        }
        tryUseAd()
    }

    private fun requestNativeAdWrapper(){
        Logger.d(TAG, "[requestNativeAdWrapper] frequency: ${AdFrequencyController.isAdTooFrequent()}")
        if(AdFrequencyController.isAdTooFrequent()){
            Logger.d(TAG, "[requestNativeAdWrapper] Load Master Ad")
            val masterWrapper = NativeAdWrapper(true){
                onAdLoaded()
            }
            // The wrapper joins the pool before loading starts, so a callback fired synchronously
            // from loadMasterAd already finds it there.
            adWrappers.add(masterWrapper)
            masterWrapper.loadMasterAd()
        }
        else{
            // 构造NativeAdWrapper
            val newNativeAd = NativeAdWrapper(disableLoadByDefault = false){
                onAdLoaded()
            }
            adWrappers.add(newNativeAd)
            // 加载native ad
            newNativeAd.loadNativeAd()
            Logger.d(TAG, "[requestNativeAdWrapper] load native ad")
        }
    }

    fun getAvailableAd(): NativeAdWrapper?{
        Logger.d(TAG, "getAvailableAd ${adWrappers.size}")
        synchronized(adWrappers){
            // 从队列中查询一个available的Ad
            val availableAdWrapper = adWrappers.find { it.isUsable() }
            if (availableAdWrapper != null){
                // 取出的时候,不主动清空
                return availableAdWrapper
            }
            // 顺手做一次清理 & 请求行为
            cleanAndRequestAds()
            // Null comes back only after the cleanup above may have started a new load, and that
            // load's completion re-enters tryUseAd.
            return null
        }
    }

    private fun tryUseAd(){
        Logger.d(TAG, "[tryUseAd] request:${adUseRequest!=null} --<${requestId}>  <>")
        val request = adUseRequest ?: return
        requestId ?: return
        val adWrapper = getAvailableAd()
        Logger.d(TAG, "[tryUseAd] adWrapper: ${adWrapper!=null}")
        if(adWrapper != null){
            // The consumer runs outside the lock; the wrapper stays in the pool unless the
            // consumer returns true.
            val isUseAdSuccess = request.invoke(adWrapper)
            Logger.d(TAG, "[tryUseAd] use ad result: $isUseAdSuccess")
            // 如果adUseRequest执行成功说明使用了原生广告
            if(isUseAdSuccess){
                synchronized(adWrappers){
                    adWrappers.remove(adWrapper)
                    cleanAndRequestAds()
                }
            }
        }
    }

    fun cancelAdUseRequest(requestId: String){
        Logger.d(TAG,"[cancelAdUseRequest] $requestId ${requestId == this.requestId}")
        // Only the current registrant can cancel, so a stale id from a replaced consumer has no
        // effect.
        if(requestId == this.requestId){
            this.adUseRequest = null
            this.requestId = null
        }
    }

    fun removeAd(ad: NativeAdWrapper){
        synchronized(adWrappers){
            adWrappers.remove(ad)
            cleanAndRequestAds()
        }
    }

    fun registerAdUseRequest(requestId: String, request:(NativeAdWrapper)->Boolean){
        Logger.d(TAG, "[registerAdUseRequest] $requestId")
        this.requestId = requestId
        this.adUseRequest = request
        // 先请求一次广告使用
        tryUseAd()
    }

    fun cleanAndRequestAds() {
        Logger.d(TAG,"before trash ad clean ${adWrappers.size}")
        // removeAll changes the list in place; getAvailableAd, removeAd and tryUseAd call this
        // while holding the adWrappers lock.
        adWrappers.removeAll {
            it.isExpired()
        }
        Logger.d(TAG,"after trash ad clean ${adWrappers.size}")
        Logger.d(TAG,"[requestAdAgencyIfNeeds] is empty: ${adWrappers.isEmpty()}")
        // Only an empty pool triggers a request, so each call adds at most one new wrapper.
        if(adWrappers.isEmpty()){
            requestNativeAdWrapper()
        }
    }

}
