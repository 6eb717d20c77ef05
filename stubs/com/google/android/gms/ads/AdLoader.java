// Stand-in for Google Mobile Ads (AdMob) SDK: AdLoader for native ads (plain local ad, no network).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.AdSupport;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final LoadAdError error = AdSupport.checkUnitId(builder.adUnitId);
        final AdListener listener = builder.adListener != null ? builder.adListener : new AdListener() {};
        AdSupport.post(() -> {
            if (error != null || builder.onNativeAdLoaded == null) {
                listener.onAdFailedToLoad(error != null ? error
                        : new LoadAdError(3, "No ad format requested.", AdSupport.DOMAIN));
                return;
            }
            // Delivers a locally made ad with fixed text for any well-formed unit id, without a
            // network request; the real SDK fetches one and may return no fill.
            builder.onNativeAdLoaded.onNativeAdLoaded(new NativeAd(builder.adUnitId, listener));
            listener.onAdLoaded();
        });
    }

    public static class Builder {
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
