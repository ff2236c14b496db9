// Stand-in for the Play Billing sample's IabHelper (the Play Store billing service is not here):
// setup succeeds and the inventory holds only the purchases a test put there.
package com.rennevio.velibco.billing;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_ERROR_BASE = -1000;

    private static final Set<String> testPurchases = new LinkedHashSet<String>();

    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
    }

    // Test-only: the store will answer that this sku was bought. App code never calls it.
    public static synchronized void addTestPurchase(String sku) {
        testPurchases.add(sku);
    }

    // Test-only: the store forgets every purchase a test put there.
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed) {
            listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR_BASE, "IAB helper is disposed."));
            return;
        }
        setupDone = true;
        // Answers at once, unlike the sample, which first binds the billing service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (!setupDone || disposed) {
            // The sample throws IllegalStateException here; this stub reports a failure instead.
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_ERROR_BASE, "IAB helper is not set up."), null);
            return;
        }
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : testPurchases) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }
}
