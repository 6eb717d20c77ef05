package app.ads

import app.common.Logger
import com.google.android.gms.ads.b0.a
import com.google.android.gms.ads.b0.b
import com.google.android.gms.ads.o_2

private const val TAG = "interstitial"

class InterstitialLoadCallback() : b() {
    override fun a(adError: o_2) {
        Logger.d(TAG, adError.c())
        // 加载失败：清空广告并重置加载状态
        InterstitialAdManager.loadingAd = null
        // On failure the flag is cleared so the next loadAd can retry at once, without waiting for
        // the two-minute timeout.
        InterstitialAdManager.setLoading(false)
    }

    override fun b(interstitialAd: a) {
        Logger.d(TAG, "onAdLoaded")
        // 广告加载成功后的处理逻辑
        InterstitialAdManager.onInterstitialLoaded(interstitialAd)
        InterstitialAdManager.setLoading(false)
    }
}
