/*
 * Starts GlobalActivity through AdsTest.start and checks two things. First, a remote version code
 * above the app's own brings up an update dialog whose positive button opens the store page.
 * Second, showing the map, opening a station and tapping the favourite star are each recorded both
 * as Google Analytics hits and as Firebase events. Both tests read static state the app fills in:
 * CustomApp's ad flags, Tracker.hits and FirebaseAnalytics.events.
 */
package com.rennevio.velibco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

/** Remote config with the version check (J17) and analytics (J18). */
public class ConfigTest extends AppTest {

    @Test
    public void defaultsThenNewerVersionDialogOpensStore() {
        // The server value is set before the activity is built, because the dialog is already
        // there right after start; 41 is one above the manifest code in the trailing note, so the
        // update dialog is expected.
        FirebaseRemoteConfig.setServerValue("current_version_code", "41"); // manifest: 40
        GlobalActivity a = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class));
        // No server value overrides the ad settings here, so they keep their defaults: the banner
        // is on and the interstitial count is 3.
        assertTrue(CustomApp.AD_BANNER_ENABLED);
        assertEquals(3, CustomApp.AD_INTER_COUNT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alert_dialog_version_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The store intent started by the click is only read after idle.
        idle(0);
        assertEquals("market://details?id=com.rennevio.lyonvelov.view", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenViewsAndEventsReachBothAnalytics() throws Exception {
        GlobalActivity a = AdsTest.start(Robolectric.buildActivity(GlobalActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // default version 0: no update dialog
        GoogleMap map = MapsTestSupport.map(a);
        map.clickMarker(map.getMarkers().get(0));
        a.findViewById(R.id.favView).performClick();
        idle(0);

        List<String> ga = new ArrayList<>();
        // Each hit is reduced to its hit type, screen name and event label, read from the keys &t,
        // &cd and &el; a missing key joins as the text null, as in screenview:AffichageMaps:null.
        for (Map<String, String> hit : Tracker.hits) ga.add(hit.get("&t") + ":" + hit.get("&cd") + ":" + hit.get("&el"));
        // containsAll allows extra or reordered hits, and the message prints the whole list if one
        // is missing.
        assertTrue(ga.toString(), ga.containsAll(Arrays.asList("screenview:AffichageMaps:null",
                "screenview:AffichageStation:null", "event:AffichageStation:FavorisAjout")));
        List<String> fb = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.events)
            fb.add(e.name + ":" + (e.params == null ? null : e.params.getString(FirebaseAnalytics.Param.CONTENT_TYPE)));
        assertTrue(fb.toString(), fb.containsAll(Arrays.asList("AffichageMaps:null", "AffichageStation:null", "UserAction:FavorisAjout")));
    }
}
