// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    // Nothing to set up: the stand-in ads need no SDK.
    public static void initialize(Context context) {
    }
}
