/*
 * Drives the preferences screen through Robolectric and checks that each choice lands where the
 * app reads it. The click helper finds a preference row by its key and clicks it. The test then
 * checks the order of the rows, picks the first refresh option, and sets the colour thresholds in
 * the RangeBar dialog. It also opens the tutorial, and last starts a new map to see one fresh load
 * and a station coloured by the saved thresholds. The refresh choice must be saved before that
 * second map start.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidmapsextensions.Marker;
import com.edmodo.rangebar.RangeBar;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.view.EnterActivity;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.PreferencesActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The preferences (J11): every item, the refresh mode, the colour thresholds up to the popup, the tutorial. */
public class PreferencesTest extends AppTest {

    /**
     * Walks every adapter row and clicks each one whose Preference key equals key, so an unknown
     * key clicks nothing. It then calls idle(0) so the caller can find the dialog or started
     * activity the click produced.
     */
    private static void click(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
        }
        idle(0);
    }

    @Test
    public void preferencesApplyToTheMap() throws Exception {
        Robolectric.buildActivity(GlobalActivity.class).setup();
        idle(100);

        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        idle(0);
        ListView list = (ListView) prefs.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        StringBuilder keys = new StringBuilder();
        // Each key is followed by a space, so the expected string ends with one; the comparison
        // also fixes the order of the rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) keys.append(((Preference) list.getAdapter().getItem(i)).getKey()).append(' ');
        assertEquals("refresh sat favoris notifications color tuto ", keys.toString());

        click(list, "refresh");
        // Row 0 of the refresh dialog is the option saved as "refreshStartup", as the next
        // assertion shows.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle(0);
        assertEquals("refreshStartup", PreferenceManager.getDefaultSharedPreferences(prefs).getString("refresh", null));

        click(list, "color");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RangeBar) dialog.findViewById(R.id.rangebar1)).setThumbIndices(2, 6);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        SharedPreferences color = prefs.getSharedPreferences("SelectColor", 0);
        assertEquals(2, color.getInt("left", -1));
        assertEquals(6, color.getInt("right", -1));

        click(list, "tuto");
        assertEquals(EnterActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());

        // the next map start asks the stand-in at once (refresh10mins would keep the fresh cache)
        setStation("2010", "available_bikes", 5);
        // A one-element array lets the anonymous receiver count the calls while the variable
        // itself stays effectively final.
        final int[] loaded = {0};
        LocalBroadcastManager.getInstance(prefs).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { loaded[0]++; }
        }, new IntentFilter(DataManager.NOTIF_GENERAL_OK));
        GlobalActivity activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle(100);
        // Exactly one NOTIF_GENERAL_OK shows that the new map start did a full load.
        assertEquals(1, loaded[0]);
        // getMarkers returns a copy, so clicking while looping is fine; each title containing
        // CONFLUENCE is tapped through the map's clickMarker.
        for (Marker m : MapsTestSupport.map(activity).getMarkers()) {
            if (m.getTitle().contains("CONFLUENCE")) MapsTestSupport.map(activity).clickMarker(m);
        }
        idle(500);
        assertEquals("5", ((TextView) activity.findViewById(R.id.numberVelo)).getText().toString());
        // With thresholds 2 and 6 saved above and 5 bikes set for station 2010, the background is
        // expected to be DataManager.COLOR_ORANGE.
        assertEquals(DataManager.COLOR_ORANGE, ((ColorDrawable) activity.findViewById(R.id.layoutVeloBackground).getBackground()).getColor());
    }
}
