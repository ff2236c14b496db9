/*
 * Robolectric tests of ads and purchase state. They drive GlobalActivity through trips to the
 * background and back, reading the interstitial count kept in PublisherInterstitialAd, and set
 * remote config values before start. They also add a test purchase to IabHelper, run
 * InAppManager.init again and record the local broadcasts sent. Two tests call
 * InterManager.checkCount and CustomApp's visibility methods directly to pin their counting and
 * background rules.
 */
package com.rennevio.velibco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rennevio.velibco.billing.IabHelper;
import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.fragments.ListFragment;
import com.rennevio.velibco.manager.InterManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

/** Ads (J15), purchase state (J16), InterManager's count and CustomApp's background rule. */
public class AdsTest extends AppTest {

    /** GlobalActivity started and idle, the first start's tutorial dropped. */
    static GlobalActivity start(ActivityController<GlobalActivity> c) {
        // setup runs create, start and resume; idle(100) then runs posted work plus anything
        // delayed up to 100 ms.
        GlobalActivity a = c.setup().get();
        idle(100);
        // Clears started activities so later checks see only what they start themselves.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    static int favRows(GlobalActivity a) {
        // Searches the home fragment's children for the ListFragment and returns -1 when none is
        // found.
        for (Fragment f : MapsTestSupport.accueil(a).getChildFragmentManager().getFragments())
            if (f instanceof ListFragment) return ((ListView) f.getView().findViewById(R.id.listView)).getAdapter().getCount();
        return -1;
    }

    /** Back from the background count times; the interstitials shown so far after each. */
    static List<Integer> comeBack(ActivityController<GlobalActivity> c, int count) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // One full trip to the background and back; the count is read after idle so posted
            // work has run.
            c.pause().stop().restart().start().resume();
            idle(0);
            shown.add(PublisherInterstitialAd.shownCount);
        }
        return shown;
    }

    @Test
    public void adRowAndInterstitialEverySecondReturn() {
        FirebaseRemoteConfig.setServerValue("ad_banner_enabled", "false");
        // Values set before the activity is built, so they are in place when it reads them.
        FirebaseRemoteConfig.setServerValue("ad_inter_count", "2");
        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class);
        GlobalActivity a = start(c);
        assertEquals(0, favRows(a)); // banner off: no ad row (no favourite either)
        // With a count of 2, interstitials follow the 2nd and 4th returns, giving totals 0, 1, 1,
        // 2.
        assertEquals(Arrays.asList(0, 1, 1, 2), comeBack(c, 4));
        IabHelper.addTestPurchase("suppresad");
        InAppManager.getInstance(a).init();
        // After the purchase the total stays at 2 over two more returns.
        assertEquals(Arrays.asList(2, 2), comeBack(c, 2));
    }

    @Test
    public void unpaidAtStartThenPurchaseRemovesAdRow() {
        List<String> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("QueryDown");
        filter.addAction("BroadcastBuy");
        LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
        GlobalActivity a = start(Robolectric.buildActivity(GlobalActivity.class));
        // Only "QueryDown" is sent at start; reading with default true makes the check fail unless
        // false is actually stored.
        assertEquals(Arrays.asList("QueryDown"), sent);
        assertFalse(a.getSharedPreferences("suppresad", 0).getBoolean("suppresad", true));
        // With no favourite, the single row is the ad row.
        assertEquals(1, favRows(a));

        IabHelper.addTestPurchase("suppresad");
        InAppManager.getInstance(a).init();
        // Runs what the purchase handling posts before the broadcasts are checked.
        idle(0);
        assertEquals(Arrays.asList("QueryDown", "BroadcastBuy"), sent);
        // Default false here, so only a stored true passes.
        assertTrue(a.getSharedPreferences("suppresad", 0).getBoolean("suppresad", false));
        assertEquals(0, favRows(a));
    }

    @Test
    public void interCountEveryNthNeverAtZero() {
        InterManager m = InterManager.getInstance(Robolectric.buildActivity(GlobalActivity.class).get());
        List<Boolean> got = new ArrayList<>();
        // With a count of 0, checkCount is expected to answer false on every call.
        CustomApp.AD_INTER_COUNT = 0;
        got.add(m.checkCount());
        got.add(m.checkCount());
        CustomApp.AD_INTER_COUNT = 3;
        for (int i = 0; i < 6; i++) got.add(m.checkCount());
        // After switching to 3, true comes on the 3rd and 6th calls: false, false, true, false,
        // false, true.
        assertEquals(Arrays.asList(false, false, false, false, true, false, false, true), got);
    }

    @Test
    public void backgroundOnceForTheCurrentActivityNotWhenFinishing() {
        Object a = new Object();
        // setVisible records the object in front; checkIfAppJustGoInBackground answers true only
        // once, and only for that object after setInvisible.
        CustomApp.setVisible(a);
        assertFalse(CustomApp.checkIfAppJustGoInBackground(a)); // still visible
        CustomApp.setInvisible();
        assertFalse(CustomApp.checkIfAppJustGoInBackground(new Object())); // another activity
        assertTrue(CustomApp.checkIfAppJustGoInBackground(a));
        assertTrue(CustomApp.isInBackground());
        assertFalse(CustomApp.checkIfAppJustGoInBackground(a)); // already there
        CustomApp.setVisible(a);
        CustomApp.setInvisible();
        // Once finishing is set, going invisible is not reported as background.
        CustomApp.setAppFinishing();
        assertFalse(CustomApp.checkIfAppJustGoInBackground(a));
        assertFalse(CustomApp.isInBackground());
    }
}
