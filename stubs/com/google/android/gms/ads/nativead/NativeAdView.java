// Stand-in for Google Mobile Ads (AdMob) SDK: NativeAdView, the frame that shows a NativeAd.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View headlineView, bodyView, callToActionView;
    private NativeAd nativeAd;
    private boolean impressionRecorded;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headlineView = view; }

    public View getHeadlineView() { return headlineView; }

    public void setBodyView(View view) { bodyView = view; }

    public View getBodyView() { return bodyView; }

    public void setCallToActionView(View view) { callToActionView = view; }

    public View getCallToActionView() { return callToActionView; }

    /** Registers the ad: clicks on its asset views count as ad clicks, showing it counts one impression. */
    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        impressionRecorded = false;
        for (View v : new View[] {headlineView, bodyView, callToActionView}) {
            if (v != null) v.setOnClickListener(c -> ad.performClick());
        }
        if (isAttachedToWindow()) recordImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        recordImpression();
    }

    private void recordImpression() {
        if (nativeAd != null && !impressionRecorded) {
            impressionRecorded = true;
            nativeAd.recordImpression();
        }
    }
}
