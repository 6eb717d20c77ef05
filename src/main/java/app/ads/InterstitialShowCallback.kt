package app.ads

import app.common.Logger
import com.google.android.gms.ads.FullScreenContentCallback

private const val TAG = "interstitial"

class InterstitialShowCallback : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Called when fullscreen content is dismissed.
        Logger.d(TAG, "Ad was dismissed.")
    }

    override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
        // Called when fullscreen content failed to show.
        Logger.d(TAG, "Ad failed to show.")
    }

    override fun onAdShowedFullScreenContent() {
        // This also clears the stored ad, not only showAd, so loadAd no longer returns early on an
        // ad already on screen.
        Logger.d(TAG, "Ad showed fullscreen content.")
        // Called when fullscreen content is shown.
        InterstitialAdManager.loadedAd = null
    }
}
