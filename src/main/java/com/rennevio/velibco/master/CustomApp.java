/*
 * Holds process-wide static state for the app: which activity is in front, whether the app has
 * just gone to the background, the interstitial ad flags, and the ad and feature switches read
 * from Firebase Remote Config. Activities report their lifecycle through setVisible, setInvisible
 * and checkIfAppJustGoInBackground, and the ad flags are updated by the interstitial callbacks in
 * MasterApplication. The lazily built singleton initializes MobileAds and the launcher shortcut
 * once. initFirebaseConfig loads in-app defaults, copies them into the static switches, then
 * refreshes them after a successful fetch. The analytics helpers send each event to Google
 * Analytics and also to Firebase Analytics.
 */
package com.rennevio.velibco.master;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.utils.VersionApplication;
import com.rennevio.velibco.view.R;

import java.util.Arrays;
import java.util.Map;

public class CustomApp {

    public static final String TAG = "AppCycle";
    /**
     * Compile-time false, so log() never writes anything.
     */
    public static final boolean LOG_ENABLED = false;

    /**
     * Package-private so MasterApplication.loadInter can read it; only setFirebaseConf writes it,
     * from the "ad_inter_enabled" key.
     */
    static boolean AD_INTER_ENABLED = false;
    public static boolean AD_BANNER_ENABLED = false;
    public static long AD_INTER_COUNT;
    /**
     * Read from "current_version_code" and narrowed to int when passed to the version check after
     * each successful fetch.
     */
    private static long CURRENT_VERSION_CODE;
    public static boolean TWEET_DISABLED;

    private static CustomApp instance;
    /**
     * The last activity passed to setVisible; checkIfAppJustGoInBackground ignores calls from any
     * other activity.
     */
    private static Object currentActivity;
    private static boolean isInterstitialShown;
    private static boolean isInterstitialAsked;
    private static boolean isVisible;
    private static boolean isInBackground;
    private static boolean isNextStopDisabled;
    private static boolean isAppFinishing;

    private static GoogleAnalytics mGa;
    private static Tracker mTracker;

    /**
     * With a null context nothing is initialized, but getInstance still stores the instance, so
     * later calls with a real context do not run this setup again.
     */
    private CustomApp(Context context) {
        if(context==null)return;

        // init admob components
        MobileAds.initialize(context);
        context.getExternalCacheDir();
        setUpShortcuts(context);
    }

    public static void log(String msg) {
        if (LOG_ENABLED) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Returns true only for the first stop after the current activity turned invisible. After
     * setVisible(a) and setInvisible(), a call with a gives !false && !false = true and sets
     * isInBackground; a second call then returns false. If the app is finishing, it resets every
     * flag and returns false.
     */
    public static boolean checkIfAppJustGoInBackground(Object activity) {
        if (activity != currentActivity) {
            return false;
        }
        if (!isAppFinishing) {
            boolean b = !isInBackground && !isVisible;
            isInBackground = !isVisible;
            return b;
        } else {
            closeApp();
        }
        return false;
    }

    /**
     * Restores every state flag to its initial false value, so a relaunch in the same process
     * starts from a clean state.
     */
    private static void closeApp() {
        isAppFinishing = false;
        isVisible = false;
        isInBackground = false;
        isInterstitialShown = false;
        isInterstitialAsked = false;
        isNextStopDisabled = false;
    }

    /**
     * MasterApplication.onStop reads this flag, clears it, and skips background detection for that
     * one stop.
     */
    public static void disableNextPause(boolean enabled) {
        CustomApp.isNextStopDisabled = enabled;
    }

    /* -----------------------------------------------------------------------------------------------------------
     *    GoogleAnalytics
     * -----------------------------------------------------------------------------------------------------------*/

    synchronized private static GoogleAnalytics getGaInstance(Context context) {
        // Created once and cached; returns null only when no instance exists yet and the context
        // is null.
        if (mGa == null && context != null) {
            mGa = GoogleAnalytics.getInstance(context);
        }
        return mGa;
    }

    synchronized private static Tracker getGaTracker(Context context) {
        // Built once from the R.xml.analytics configuration and cached, so later calls may pass a
        // null context.
        if (mTracker == null && context != null) {
            mTracker = getGaInstance(context).newTracker(R.xml.analytics);
        }
        return mTracker;
    }

    /**
     * Sends a GA event in category "event", then a Firebase event named after the action with the
     * label under CONTENT_TYPE. The Firebase event is sent even when no tracker exists.
     */
    public static void sendAppEvent(Context context, String action, String label) {

        Map<String, String> p = new HitBuilders.EventBuilder()
                .setCategory("event").setAction(action).setLabel(label).build();
        Tracker t = getGaTracker(context);
        if (t != null) {
            t.send(p);
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, label);
        sendFirebaseEvent(context, action, bundle);
    }

    /**
     * Unlike sendAppEvent, the Firebase event is sent only when a GA tracker exists; the screen
     * name is used as the event name and no parameters are attached.
     */
    public static void sendAppView(Context context, String appView) {
        Tracker t = getGaTracker(context);
        if (t != null) {
            t.setScreenName(appView);
            t.send(new HitBuilders.ScreenViewBuilder().build());

            sendFirebaseEvent(context, appView, null);
        }
    }

    public static void sendAppViewBundle(Context context, String appView, Bundle bundle) {
        Tracker t = getGaTracker(context);
        if (t != null) {
            t.setScreenName(appView);
            t.send(new HitBuilders.ScreenViewBuilder().build());

            sendFirebaseEvent(context, appView, bundle);
        }
    }

    public static void sendFirebaseEvent(Context context, String action, Bundle bundle) {
        if(context==null)return;
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(action, bundle);
    }

    /* -----------------------------------------------------------------------------------------------------------
     *    Singleton
     * -----------------------------------------------------------------------------------------------------------*/

    public static CustomApp getInstance(Context context) {
        // Not synchronized; only the context of the first call is used for construction.
        if (instance == null) {
            instance = new CustomApp(context);
        }
        return instance;
    }

    /* -----------------------------------------------------------------------------------------------------------
     *    State Getter / Setter
     * -----------------------------------------------------------------------------------------------------------*/

    public static boolean isInBackground() {
        return isInBackground;
    }

    /**
     * Reports the "asked" flag: true from the moment loadInter requests an ad until the ad loads
     * or fails.
     */
    public static boolean isInterstitialLaunched() {
        return isInterstitialAsked;
    }

    public static void setInterstitialAsked(boolean isInterstitialAsked) {
        CustomApp.isInterstitialAsked = isInterstitialAsked;
    }

    public static boolean isInterstitialShown() {
        return isInterstitialShown;
    }

    public static void setInterstitialShown(boolean isInterstitialShown) {
        CustomApp.isInterstitialShown = isInterstitialShown;
    }

    public static boolean isNextPauseDisabled() {
        return isNextStopDisabled;
    }

    /**
     * Makes the next checkIfAppJustGoInBackground from the current activity reset all state
     * instead of reporting a background transition.
     */
    public static void setAppFinishing() {
        isAppFinishing = true;
    }

    public static void setInvisible() {
        isVisible = false;
    }

    /**
     * Clears isInBackground, so a resumed activity reads it before calling this.
     */
    public static void setVisible(Object activity) {
        currentActivity = activity;
        isVisible = true;
        isInBackground = false;
    }

    /* -----------------------------------------------------------------------------------------------------------
     *    Ad and other configurations
     * -----------------------------------------------------------------------------------------------------------*/

    public enum AdType{
        DFP,

    }

    /**
     * The static switches are read right after the defaults are set, so they hold usable values
     * before the network fetch returns. fetch(3600) reuses values cached less than 3600 seconds
     * (one hour) ago. Only on success are the fetched values activated, re-copied, and the version
     * check run.
     */
    public void initFirebaseConfig(final Context context) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();

        // set in-app defaults
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        setFirebaseConf(mFirebaseRemoteConfig);

        mFirebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (context == null) return;
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate();
                            setFirebaseConf(mFirebaseRemoteConfig);
                            VersionApplication.getInstance().checkVersion(context, (int) CURRENT_VERSION_CODE);
                        }
                    }
                });
    }

    /**
     * Copies five remote keys into the static fields, overwriting any earlier values.
     */
    private void setFirebaseConf(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        AD_BANNER_ENABLED = mFirebaseRemoteConfig.getBoolean("ad_banner_enabled");
        AD_INTER_ENABLED = mFirebaseRemoteConfig.getBoolean("ad_inter_enabled");
        AD_INTER_COUNT = mFirebaseRemoteConfig.getLong("ad_inter_count");
        CURRENT_VERSION_CODE = mFirebaseRemoteConfig.getLong("current_version_code");
        TWEET_DISABLED = mFirebaseRemoteConfig.getBoolean("tweet_disabled");
    }

    public static void setUpShortcuts(Context context) {
        if (context == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            ShortcutInfo favShortcut = new ShortcutInfo.Builder(context, "fav")
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lyonvelov://accueil"))
                            .putExtra("needFav", true))
                    .setShortLabel(context.getString(R.string.frag_title_list))
                    .setLongLabel(context.getString(R.string.frag_title_list))
                    .setIcon(Icon.createWithResource(context, R.drawable.ic_mesblagues))
                    .build();

            shortcutManager.setDynamicShortcuts(Arrays.asList(favShortcut));
        }
    }

    /**
     * Sets Firebase user properties, all as strings: purchase state, whether another package has a
     * launch intent, the number of favorites, two flags from the "Global" preferences that default
     * to "false", and no_notif, the inverse of the "notifications" preference. That preference
     * defaults to true, so when it is absent no_notif is "false".
     */
    public static void tagUserProperty(Context context) {
        if(context==null)return;

        SharedPreferences sp;
        FirebaseAnalytics fa;
        fa = FirebaseAnalytics.getInstance(context);
        fa.setUserProperty("premium", String.valueOf(InAppManager.getInstance(context).isPurchased()));
        fa.setUserProperty("horairesme_installed", String.valueOf(context.getPackageManager().getLaunchIntentForPackage("com.Horairesme") != null));
        fa.setUserProperty("nb_favoris", String.valueOf(DataManager.getFavoris().size()));
        sp = context.getSharedPreferences("Global", 0);
        fa.setUserProperty("test_device", sp.getString("isTestDevice", "false"));
        fa.setUserProperty("logged", sp.getString("logged", "false"));
        fa.setUserProperty("no_notif", String.valueOf(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notifications", true)));
    }
}
