// Stand-in for the Mobile Ads SDK's FullScreenContentCallback: see MobileAds.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
