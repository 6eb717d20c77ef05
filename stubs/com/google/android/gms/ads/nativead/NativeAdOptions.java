// Stand-in for Google Mobile Ads (AdMob) SDK: NativeAdOptions (defaults only).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
