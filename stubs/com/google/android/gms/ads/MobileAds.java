// Stand-in for the Google Mobile Ads SDK (play-services-ads), an ad service that is not served here:
// it shows no ads. Initialising completes at once, loads hand over a loaded ad on the main thread,
// and a rewarded ad grants its reward as soon as it is shown.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls the listener before returning, whereas the SDK reports completion asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
