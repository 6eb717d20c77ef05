// Stand-in for Google Mobile Ads (AdMob) SDK: AdapterStatus (the value type of the status map).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
