/*
 * Opens the station popup by tapping a marker and checks its contents, its refresh, the favourite
 * star, back handling, navigation to Google Maps, and the colour rules of
 * DataManager.getTextColor. Station values are changed through setStation before a tap or refresh,
 * so the popup shows them. tap sets the shared activity field that text and colour read, so it
 * runs first in those tests.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidmapsextensions.Marker;
import com.rennevio.velibco.manager.CacheManager;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4 the station popup, J6 navigation, and the colour thresholds. */
public class PopupTest extends AppTest {

    GlobalActivity activity;

    /** Starts the main screen and taps the marker of the station. */
    void tap(String number) throws Exception {
        activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle(100);
        // Clears earlier started activities, so each test reads only the intents its own clicks
        // start.
        shadowOf(activity).clearNextStartedActivities();
        for (Marker m : MapsTestSupport.map(activity).getMarkers()) {
            // Markers carry their StationItem as data; matching its id picks the marker to click.
            if (((StationItem) m.getData()).getId().equals(number)) MapsTestSupport.map(activity).clickMarker(m);
        }
        idle(0);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    int colour(int id) {
        // The background must be a ColorDrawable; any other drawable type fails the cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void popupShowsRefreshesStarsAndGoesBack() throws Exception {
        // The update time is set five minutes back, so the date line reads il y a 5 minutes.
        long update = System.currentTimeMillis() - 5 * 60000;
        setStation("4005", "last_update", update);
        setStation("4005", "available_bikes", 1);
        setStation("4005", "available_bike_stands", 0);
        tap("4005");

        View popup = activity.findViewById(R.id.globalPopup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("CROIX-ROUSSE / GROS CAILLOU", text(R.id.title));
        assertEquals("boulevard de la croix-rousse", text(R.id.adress));
        assertEquals("1", text(R.id.numberVelo));
        assertEquals("0", text(R.id.numberPark));
        // 1 bike shows orange and 0 stands red, in line with textColourThresholds.
        assertEquals(DataManager.COLOR_ORANGE, colour(R.id.layoutVeloBackground));
        assertEquals(DataManager.COLOR_ROUGE, colour(R.id.layoutParkBackground));
        assertEquals("il y a " + (System.currentTimeMillis() - update) / 60000 + " minutes", text(R.id.dateView).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icBank).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icBonus).getVisibility());

        setStation("4005", "available_bikes", 9);
        activity.findViewById(R.id.refreshView).performClick();
        idle(0);
        assertEquals("9", text(R.id.numberVelo));
        // 9 bikes is past the green threshold of 4.
        assertEquals(DataManager.COLOR_GREEN, colour(R.id.layoutVeloBackground));

        View star = activity.findViewById(R.id.favView);
        ImageView starImage = (ImageView) ((ViewGroup) star).getChildAt(0);
        Drawable off = starImage.getDrawable().getCurrent();
        star.performClick();
        assertNotSame(off, starImage.getDrawable().getCurrent()); // a starred station looks starred
        // Starring saves 4005 both in DataManager's list and in the Favoris cache; the second
        // click removes it from both.
        assertEquals("4005", DataManager.getFavoris().get(0).getId());
        assertEquals(1, CacheManager.loadCacheArray(StationsTest.DIR, "Favoris").length());
        star.performClick();
        assertEquals(0, DataManager.getFavoris().size());
        assertEquals(0, CacheManager.loadCacheArray(StationsTest.DIR, "Favoris").length());

        // The first back press closes the popup and keeps the activity running; only the second
        // one finishes it.
        activity.onBackPressed();
        idle(400);
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(false, activity.isFinishing());
        activity.onBackPressed();
        idle(0);
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void failedRefreshCanBeTriedAgain() throws Exception {
        tap("4005");
        View refresh = activity.findViewById(R.id.refreshView);
        // With the API down the refresh fails, yet the spinner hides and the button stays enabled.
        // The next click, with the API back, loads 7 bikes.
        apiDown();
        refresh.performClick();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(true, refresh.isEnabled());

        System.setProperty("velibco.api", "http://127.0.0.1:" + server.getPort());
        setStation("4005", "available_bikes", 7);
        refresh.performClick();
        idle(0);
        assertEquals("7", text(R.id.numberVelo));
    }

    @Test
    public void navigateAsksOnceThenGoesStraight() throws Exception {
        tap("2010");
        View nav = activity.findViewById(R.id.navigationView);
        nav.performClick();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        String url = "http://maps.google.com/maps?daddr=45.7432,4.8176";
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The data carries the station's coordinates as daddr, and the intent targets the Google
        // Maps package.
        assertEquals(url, sent.getDataString());
        assertEquals("com.google.android.apps.maps", sent.getComponent().getPackageName());

        nav.performClick();
        idle(0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());

        // no Google Maps on this device: the toast
        shadowOf(activity.getApplication()).checkActivities(true);
        nav.performClick();
        assertEquals(activity.getString(R.string.dialog_maps_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textColourThresholds() {
        Context context = RuntimeEnvironment.getApplication();
        DataManager.getInstance(context);
        int r = DataManager.COLOR_ROUGE, o = DataManager.COLOR_ORANGE, g = DataManager.COLOR_GREEN;
        // Default thresholds: 0 is red, 1 to 3 orange, 4 and more green.
        int[][] cases = {{0, r}, {1, o}, {3, o}, {4, g}};
        for (int[] c : cases) assertEquals("" + c[0], c[1], DataManager.getTextColor(c[0]));
        // DialogSelectColor's thumbs 2 and 6: red below 3, green from 7
        context.getSharedPreferences("SelectColor", 0).edit().putInt("left", 2).putInt("right", 6).commit();
        // With left 2 and right 6, 2 is still red and 6 still orange: left is the highest red
        // value and right the highest orange one.
        int[][] saved = {{2, r}, {3, o}, {6, o}, {7, g}};
        for (int[] c : saved) assertEquals("" + c[0], c[1], DataManager.getTextColor(c[0]));
    }
}
