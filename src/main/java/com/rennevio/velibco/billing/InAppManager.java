package com.rennevio.velibco.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class InAppManager {

    private static final String TAG = "MasterBillingActivity";
    public static final String IN_APP_ID = "suppresad";
    public static final String PUB_BUY = "BroadcastBuy";
    public static final String QUERY_DOWN = "QueryDown";

    private static InAppManager instance;
    private static Context mContext;

    private IabHelper mHelper;
    private Purchase mPurchase;

    public boolean isPurchased = true;
    public boolean isBillingSupported = false;
    public boolean isInventorySupported = false;

    public static InAppManager getInstance(Context context) {
        if (context != null)
            mContext = context;
        if (instance == null)
            instance = new InAppManager();
        return instance;
    }

    private void loadData() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(IN_APP_ID, 0);
        isPurchased = mPrefs.getBoolean(IN_APP_ID, false);
        Log.d(TAG, "Loaded IN_APP_ID: = " + IN_APP_ID + " -> " + isPurchased);
    }

    public void destroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public IabHelper getmHelper() {
        return mHelper;
    }

    public void init() {
        loadData();

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.d(TAG, "Setup failed : " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                isBillingSupported = true;
                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Query inventory failed : " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            isInventorySupported = true;

            // check for upgrade purchase
            if (inventory.hasPurchase(IN_APP_ID)) {
                mPurchase = inventory.getPurchase(IN_APP_ID);

                Log.d(TAG, "The purchase : " + mPurchase);
                saveData(true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(PUB_BUY));
            } else {
                saveData(false);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(QUERY_DOWN));
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    public boolean isPurchased() {
        return isPurchased;
    }

    public void saveData(boolean isPurchased) {

        this.isPurchased = isPurchased;

        SharedPreferences mPrefs = mContext.getSharedPreferences(IN_APP_ID, 0);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(IN_APP_ID, this.isPurchased);
        editor.apply();

        Log.d(TAG, "Saved IN_APP_ID: =  " + IN_APP_ID + " -> " + this.isPurchased);
    }

    public boolean showAdds() {
        return !isPurchased;
    }

    public boolean showInAppMenu() {
        return !isPurchased && isBillingSupported && isInventorySupported;
    }
}
