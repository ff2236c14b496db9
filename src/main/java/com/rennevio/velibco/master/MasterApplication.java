/*
 * Base activity that feeds activity lifecycle events into CustomApp's visibility state and
 * requests an interstitial when the app comes back from the background. onResume reads the
 * background flag before setVisible clears it, so loadInter runs only on a return, not on every
 * resume. The interstitial callback moves the flags from asked, to shown, to cleared. While an ad
 * is shown, onStop does not count the ad's own cover as the app leaving.
 */
package com.rennevio.velibco.master;

import androidx.appcompat.app.AppCompatActivity;

import com.rennevio.conf.Config;
import com.rennevio.velibco.adinterface.DfpInterstitialInterface;
import com.rennevio.velibco.adinterface.MasterInterstitialInterface;
import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.manager.InterManager;

public class MasterApplication extends AppCompatActivity {

    private MasterInterstitialInterface adObject;

    /**
     * adLoaded clears "asked" and sets "shown", which blocks further loadInter calls and
     * background detection until adClosed.
     */
    private final MasterInterstitialInterface.AdInterstitialCallBack callBack = new MasterInterstitialInterface.AdInterstitialCallBack() {
        @Override
        public void adFailed() {
            CustomApp.setInterstitialAsked(false);
        }

        @Override
        public void adLoaded() {
            CustomApp.setInterstitialAsked(false);
            CustomApp.setInterstitialShown(true);
        }

        @Override
        public void adClosed() {
            CustomApp.setInterstitialShown(false);
        }

    };

    /*******************************************************
     *  Ad Methods
     *******************************************************/

    private void prepareInterstitial() {
        switch (Config.AD_TYPE) {
            case DFP:
            default:
                adObject = new DfpInterstitialInterface();
                break;
        }
        // The ad object is created and loaded from scratch on each request; the callback receives
        // the result.
        adObject.init(this, callBack);
        adObject.loadAd();
    }

    /**
     * Checks run in order: remote switch, shown, asked, purchase state, then the InterManager
     * count. The asked flag is set before loading, so a second call in the meantime returns early.
     */
    public void loadInter() {
        if (!CustomApp.AD_INTER_ENABLED) return;
        if (CustomApp.isInterstitialShown()) return;
        if (CustomApp.isInterstitialLaunched()) return;

        if (!InAppManager.getInstance(getApplicationContext()).showAdds()) return;

        if (!InterManager.getInstance(this).checkCount()) return;

        CustomApp.setInterstitialAsked(true);
        prepareInterstitial();
    }

    /*******************************************************
     *  Overrides
     *******************************************************/

    @Override
    protected void onStop() {
        super.onStop();
        // A one-shot skip takes priority over everything else. While an interstitial is shown the
        // stop is ignored, and otherwise background detection runs.
        if (CustomApp.isNextPauseDisabled()) {
            CustomApp.disableNextPause(false);
        } else if (CustomApp.isInterstitialShown()) {
        } else if (CustomApp.checkIfAppJustGoInBackground(this)) {
            CustomApp.log("---CHRONO pause");
        }
    }

    @Override
    public void finish() {
        // Only the root activity finishing marks the whole app as finishing; finishing a child
        // activity leaves the state alone.
        if (isTaskRoot()) {
            CustomApp.setAppFinishing();
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CustomApp.setInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CustomApp.isInBackground()) {
            CustomApp.log("---VERSION check");
            CustomApp.log("---CHRONO restart");
            loadInter();
        }
        CustomApp.setVisible(this);
    }
}
