// Stand-in for the Mobile Ads SDK's LoadAdError: see MobileAds. Loads never fail, so nothing makes one.
package com.google.android.gms.ads;

public class LoadAdError {

    private LoadAdError() {
    }
}
