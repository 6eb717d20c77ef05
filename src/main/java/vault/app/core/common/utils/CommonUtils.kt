package vault.app.core.common.utils

import android.content.Context
import androidx.fragment.app.Fragment
import app.ads.InterstitialAdManager
import app.common.putPrefs

// Call forms used by the photo picker; each delegates to the app/common function of the same job.

/** Writes one value into the "cal_settings" preferences. */
fun saveOne(context: Context, keyValue: Pair<String, Any>) = context.putPrefs(keyValue)

/** Shows the interstitial when one is loaded and its interval has passed. */
fun Fragment.showAdIfNeeded() {
    activity?.let { InterstitialAdManager.showAd(it) }
}
