/*
 * Connects one owner's lifecycle to the shared NativeAdDispatcher. onResume either fires
 * showAdAction at once when a usable ad is already held, or registers a request under registerId
 * that claims the next offered ad. onPause withdraws that request. The claimed NativeAdWrapper is
 * kept in ad. renderAd inflates either the Google native layout or the in-house MasterAd layout
 * into a given container, depending on which one the wrapper carries.
 */
package app.ads

import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeAd

import app.common.AdUtils
import app.common.Logger

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder

import java.util.UUID

/**
 * Waits for a native ad for one owner and renders it once one is available.
 */
class AdImpressionManager(private val registerId: String = UUID.randomUUID().toString(),
                          private val showAdAction: () -> Unit) {
    private val TAG = "AdImpressionManager"
    /**
     * This is replaced only when the held ad is null or no longer usable.
     */
    private var ad: NativeAdWrapper? = null

    /**
     * fancy_ad is inflated against the container for its layout params without being attached. It
     * is bound, then swapped in for any existing children.
     */
    private fun renderMasterAd(masterAd: MasterAd, adView: ViewGroup) {
        Logger.logWithTag(TAG, "renderMasterAd")
        val adViewContent =
            LayoutInflater.from(AppContextHolder.appContext)
                .inflate(R.layout.fancy_ad, adView, false)
        NativeAdBinder.bindNativeAd(masterAd, adViewContent)
        adView.removeAllViews()
        adView.addView(adViewContent)
    }

    /**
     * A VIP subscription, a VIP purchase or the AdUtils delay rule suppresses ads entirely. This
     * is rechecked on every resume.
     */
    private fun canShowAd(): Boolean {
        if (AdUtils.hasVipSubscription(AppContextHolder.appContext) ||
                AdUtils.hasVipPurchase(AppContextHolder.appContext)) {
            Logger.logWithTag(TAG, "vip user not ad.")
            return false
        }
        if (AdUtils.shouldDelayAd(AppContextHolder.appContext)) {
            Logger.logWithTag(TAG, "ad delay")
            return false
        }
        return true
    }

    /**
     * ad is a mutable property, so the safe call and the ?: false fallback are still needed after
     * the null check.
     */
    val isAdLoaded: Boolean
        get() = ad != null && ad?.isUsable() ?: false

    /**
     * The pending request is withdrawn so a paused owner claims no ad, but an ad already held is
     * kept for the next resume.
     */
    fun onPause() {
        Logger.logWithTag(TAG, "[$registerId] onPause")
        NativeAdDispatcher.cancelAdUseRequest(requestId = registerId)
    }

    fun onResume() {
        Logger.logWithTag(TAG, "[$registerId] onResume")
        if (!canShowAd()) {
            return
        }
        if (isAdLoaded) {
            showAdAction()
        } else {
            // The lambda returns false to decline an offered ad when a usable one is already held.
            // It returns true after storing the offered ad and firing showAdAction.
            NativeAdDispatcher.registerAdUseRequest(requestId = registerId, request = {
                if (isAdLoaded) {
                    false
                } else {
                    ad = it
                    showAdAction()
                    // The request unregisters itself, so no further ad is claimed for this owner
                    // until the next resume registers again.
                    NativeAdDispatcher.cancelAdUseRequest(registerId)
                    true
                }
            })
        }
    }

    /**
     * The Google NativeAd is preferred and the MasterAd is the fallback. When neither is set or no
     * ad is held, the container is left unchanged.
     */
    fun renderAd(adRoom: ViewGroup) {
        Logger.logWithTag(TAG, "[renderAd] try to render Ad")
        val nativeAd: NativeAd? = ad?.nativeAd
        val masterAd: MasterAd? = ad?.masterAd
        if (nativeAd != null) {
            val adContainer = LayoutInflater.from(AppContextHolder.appContext)
                .inflate(R.layout.ad_unified, adRoom, false) as NativeAdView
            NativeAdViewBinder.bind(nativeAd, adContainer)
            // Clearing the container first leaves exactly one ad view in it.
            adRoom.removeAllViews()
            adRoom.addView(adContainer)
        } else if (masterAd != null) {
            renderMasterAd(masterAd, adRoom)
        }
    }
}
