/*
 * Fixed ad settings: which ad type the app uses, and the ad unit ids for interstitial and banner
 * ads.
 */
package com.rennevio.conf;

import com.rennevio.velibco.master.CustomApp;

public class Config {
    public static final CustomApp.AdType AD_TYPE = CustomApp.AdType.DFP;
    public static final String DFP_INTER_ID = "/6499/example/interstitial";
    public static final String DFP_BANNER_ID = "/6499/example/banner";
}
