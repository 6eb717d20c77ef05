package app.ads

import app.common.Logger
import com.google.android.gms.ads.m_2

private const val TAG = "interstitial"

class InterstitialShowCallback : m_2() {
    override fun a() {
        // Called when fullscreen content is dismissed.
        Logger.d(TAG, "Ad was dismissed.")
    }

    override fun b(error: com.google.android.gms.ads.a) {
        // Called when fullscreen content failed to show.
        Logger.d(TAG, "Ad failed to show.")
    }

    override fun c() {
        // This also clears the stored ad, not only showAd, so loadAd no longer returns early on an
        // ad already on screen.
        Logger.d(TAG, "Ad showed fullscreen content.")
        // Called when fullscreen content is shown.
        InterstitialAdManager.loadingAd = null
    }
}
