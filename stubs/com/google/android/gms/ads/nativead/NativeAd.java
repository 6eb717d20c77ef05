// Stand-in for Google Mobile Ads (AdMob) SDK: NativeAd, a plain text ad made by AdLoader.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final String adUnitId;
    private final AdListener listener;

    /** Made by AdLoader for a valid unit id; the listener hears this ad's impression and clicks. */
    public NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "Ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    void recordImpression() {
        listener.onAdImpression();
    }

    void performClick() {
        listener.onAdClicked();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
