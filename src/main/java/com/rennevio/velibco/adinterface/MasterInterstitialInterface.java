/*
 * Contract for an interstitial ad provider: set up with an activity and a callback, then load,
 * with load, failure and close reported back.
 */
package com.rennevio.velibco.adinterface;

import android.app.Activity;

public abstract class MasterInterstitialInterface {

    public abstract void init(Activity activity, AdInterstitialCallBack callBack);

    public abstract void loadAd();

    public interface AdInterstitialCallBack {
        void adFailed();

        void adLoaded();

        void adClosed();
    }
}
