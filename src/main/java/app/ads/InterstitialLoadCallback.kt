/*
 * Forwards the SDK's interstitial load result to InterstitialAdManager, storing the ad on success
 * and clearing the loading flag in both outcomes so the next loadAd can go ahead.
 */
package app.ads

import app.common.Logger
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.LoadAdError

private const val TAG = "interstitial"

class InterstitialLoadCallback : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Logger.d(TAG, adError.message)
        // 加载失败：清空广告并重置加载状态
        InterstitialAdManager.loadedAd = null
        // Without this reset, loadAd would turn away new requests until the two-minute timeout ran
        // out.
        InterstitialAdManager.setLoading(false)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        Logger.d(TAG, "onAdLoaded")
        // 广告加载成功后的处理逻辑
        InterstitialAdManager.onInterstitialLoaded(interstitialAd)
        InterstitialAdManager.setLoading(false)
    }
}
