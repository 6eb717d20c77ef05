// Stand-in for Google Mobile Ads (AdMob) SDK: MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.AdSupport;

import java.util.Collections;

public class MobileAds {
    private MobileAds() {}

    /** No mediation adapters are present, so the status map is empty. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            AdSupport.post(() -> listener.onInitializationComplete(Collections::emptyMap));
        }
    }
}
