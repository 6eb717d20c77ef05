// Stand-in for Google Mobile Ads (AdMob) SDK internals: main-looper delivery and ad unit id checks.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class AdSupport {
    public static final String DOMAIN = "com.google.android.gms.ads";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdSupport() {}

    /** Runs the callback on the main looper, as the SDK delivers all its callbacks. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The error for a unit id that is not "ca-app-pub-<publisher>/<unit>", or null when it is one. */
    public static LoadAdError checkUnitId(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Missing ad unit ID.", DOMAIN);
        }
        if (!adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return new LoadAdError(1, "Invalid ad unit ID: " + adUnitId, DOMAIN);
        }
        return null;
    }

    /** Shows a full-screen ad once: showed then dismissed; a second show fails. */
    public static void show(final FullScreenContentCallback callback, final boolean alreadyShown) {
        post(() -> {
            if (callback == null) return;
            if (alreadyShown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
            } else {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
