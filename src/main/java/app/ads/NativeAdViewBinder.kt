package app.ads

import android.widget.TextView
import brariria.calculator.photo.vault.R
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Fills a NativeAdView's asset views from a loaded native ad and hands the ad to the view.
 */
object NativeAdViewBinder {
    fun bind(nativeAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline).apply { text = nativeAd.headline }
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body).apply { text = nativeAd.body }
        adView.callToActionView = adView.findViewById<TextView>(R.id.ad_call_to_action).apply { text = nativeAd.callToAction }
        adView.setNativeAd(nativeAd)
    }
}
