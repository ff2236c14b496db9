/*
 * Implements the interstitial contract with a DFP PublisherInterstitialAd. init creates the ad and
 * its listener, and loadAd sends a request. Each load, failure or close event is passed to the
 * callback given to init. init must run before loadAd, because until then interstitial is null.
 */
package com.rennevio.velibco.adinterface;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.rennevio.conf.Config;

public class DfpInterstitialInterface extends MasterInterstitialInterface {

    private PublisherInterstitialAd interstitial;
    private AdInterstitialCallBack callBack;

    @Override
    public void init(Activity activity, AdInterstitialCallBack callBack) {
        this.callBack = callBack;
        interstitial = new PublisherInterstitialAd(activity);
        interstitial.setAdUnitId(Config.DFP_INTER_ID);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The callback hears about the load first, and the ad is then shown at once, so a
                // caller controls when it appears only through when it calls loadAd.
                DfpInterstitialInterface.this.callBack.adLoaded();
                interstitial.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                DfpInterstitialInterface.this.callBack.adFailed();
            }

            @Override
            public void onAdClosed() {
                DfpInterstitialInterface.this.callBack.adClosed();
            }
        });
    }

    @Override
    public void loadAd() {
        interstitial.loadAd(new PublisherAdRequest.Builder().build());
    }
}
