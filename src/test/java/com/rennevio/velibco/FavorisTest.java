/*
 * Drives the favourites list on the main screen's second tab. The favourites are stored through
 * DataManager before the activity is built, and a location fix then orders them. The tests rename,
 * open, refresh and swipe away rows, checking the list, the undo bar and the saved Favoris cache.
 * The helpers share the activity and the list view that start sets up, so start runs first in each
 * list test. adRow builds MasterPubAdapter on its own to check how a single ad row shifts
 * positions.
 */
package com.rennevio.velibco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennevio.velibco.adapter.MasterPubAdapter;
import com.rennevio.velibco.billing.InAppManager;
import com.rennevio.velibco.fragments.ListFragment;
import com.rennevio.velibco.manager.CacheManager;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.master.CustomApp;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The favourites tab (J5): GlobalActivity with favourites 2010, 3001, 4005 and a fix at 4005, on the Favoris tab. */
@Config(qualifiers = "h1200dp")
public class FavorisTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private GlobalActivity a;
    private ListView lv;

    private void start() throws Exception {
        // Permission and favourites are set up before the activity is built; entries 0, 2 and 4 of
        // the stations file become the three favourites.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONArray all = new JSONArray(new String(Files.readAllBytes(stations.toPath()), "UTF-8"));
        DataManager.getInstance(app);
        for (int i : new int[]{0, 2, 4}) DataManager.switchFavoris(new StationItem(all.getJSONObject(i)));
        a = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(45.7745);
        loc.setLongitude(4.8322);
        // The fix is sent after setup; the list sorts nearest first, so 4005 at the fix comes
        // first, in row 1.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(loc);
        favorisTab();
        // The list fragment is taken as the second child of the home fragment, so this lookup
        // depends on that child order.
        lv = ((ListFragment) MapsTestSupport.accueil(a).getChildFragmentManager().getFragments().get(1)).getView().findViewById(R.id.listView);
    }

    private void favorisTab() {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        idle(500);
        MapsTestSupport.accueil(a).getViewPager().computeScroll(); // what drawing does: the pager's scroll ends
    }

    /**
     * Rows are list child indexes, so favourites start at 1 after the ad row.
     */
    private String text(int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Swipes a row to the left, through the window, the pager and the list. */
    private void swipe(int row) {
        // act holds the MotionEvent actions down (0), move (2) and up (1). x runs 0.9, 0.65 and
        // 0.4 of the list width, a leftward move of half the width, 20 pixels below the row's top.
        int[] xy = new int[2], act = {0, 2, 1};
        lv.getChildAt(row).getLocationInWindow(xy);
        for (int i = 0; i < 3; i++)
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, i, act[i], xy[0] + lv.getWidth() * (0.9f - i / 4f), xy[1] + 20, 0));
        idle(500);
    }

    /**
     * Looks through every attached window's views for the id and returns the first match, or null
     * when no window has it; the tests use that null to tell the undo bar is gone.
     */
    private static TextView undoBar(int id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews())
            if (v.findViewById(id) != null) return v.findViewById(id);
        return null;
    }

    /**
     * Counts the favourites saved in the Favoris cache, so a drop shows that a deletion was
     * committed and not just hidden from the list.
     */
    private int cached() {
        return CacheManager.loadCacheArray("/Android/data/com.rennevio.lyonvelov.view", "Favoris").length();
    }

    @Test
    public void favorisJob() throws Exception {
        start();
        // row 0 is the ad row, then the favourites nearest first
        assertEquals(4, lv.getChildCount());
        assertEquals("CROIX-ROUSSE / GROS CAILLOU", text(1, R.id.title));
        assertEquals("PART-DIEU / VIVIER MERLE", text(2, R.id.title));
        assertEquals("CONFLUENCE / DARSE", text(3, R.id.title));
        assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.icBank).getVisibility()); // 4005 has a terminal

        // A long press on row 1 (4005) opens the rename dialog; the entered name is shown
        // upper-cased and saved under the station number in PrefsName.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("gare");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("GARE", text(1, R.id.title));
        assertEquals("GARE", app.getSharedPreferences("PrefsName", 0).getString("4005", null));

        // Tapping the row switches the pager to the map page (item 0) and opens that station's
        // popup under its new name.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        idle(500);
        assertEquals(0, MapsTestSupport.accueil(a).getViewPager().getCurrentItem());
        View popup = MapsTestSupport.mapsFragment(a).getView().findViewById(R.id.popup);
        assertEquals("GARE", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        // Returns to the favourites tab, since the later row lookups need the list on screen.
        favorisTab();

        // Row 2 is 3001; its refresh shows the spinner at once and the new count of 7 after idle.
        setStation("3001", "available_bikes", 7);
        lv.getChildAt(2).findViewById(R.id.refreshView).performClick();
        assertEquals(View.VISIBLE, lv.getChildAt(2).findViewById(R.id.progress).getVisibility());
        idle(100);
        assertEquals("7", text(2, R.id.numberVelo));

        // The swiped row hides at once and PART-DIEU moves up, but the deletion waits; undo puts
        // GARE back in row 1 and removes the bar.
        swipe(1);
        assertEquals("PART-DIEU / VIVIER MERLE", text(1, R.id.title));
        undoBar(R.id.undo).performClick();
        idle(100);
        assertNull(undoBar(R.id.undo));
        assertEquals("GARE", text(1, R.id.title));

        // Without undo, after 5100 the bar is gone and the deletion is committed: 2 favourites
        // stay cached and 4005's custom name is removed too.
        swipe(1);
        idle(5100);
        assertNull(undoBar(R.id.undo));
        assertEquals(2, cached());
        assertNull(app.getSharedPreferences("PrefsName", 0).getString("4005", null));
        // Removing the last two leaves the list empty, which shows the noData view.
        swipe(1);
        swipe(1);
        idle(5100);
        assertEquals(View.VISIBLE, lv.getRootView().findViewById(R.id.noData).getVisibility());
    }

    @Test
    public void undoRules() throws Exception {
        start();
        // After the first swipe the rows shift up, so swipe(2) removes CONFLUENCE. Both swipes
        // share one bar that counts them, and a single undo restores both rows in their earlier
        // order.
        swipe(1);
        swipe(2);
        assertEquals("2 favoris supprimés", undoBar(R.id.text).getText().toString());
        undoBar(R.id.undo).performClick();
        idle(100);
        assertEquals("CROIX-ROUSSE / GROS CAILLOU", text(1, R.id.title));
        assertEquals("PART-DIEU / VIVIER MERLE", text(2, R.id.title));
        assertEquals("CONFLUENCE / DARSE", text(3, R.id.title));

        // each swipe restarts the delay; then every pending one goes
        swipe(3);
        idle(3000);
        swipe(1);
        idle(3000);
        // swipe(3) removes CONFLUENCE and swipe(1) removes CROIX-ROUSSE. Six thousand after the
        // first swipe nothing is deleted yet, because the second swipe restarted the delay. After
        // 2100 more, 5100 have passed since the last swipe, both go, and 1 of 3 remains:
        // PART-DIEU.
        assertEquals(3, cached());
        idle(2100);
        assertEquals(1, cached());
        assertEquals("PART-DIEU / VIVIER MERLE", text(1, R.id.title));
    }

    @Test
    public void adRow() {
        ArrayAdapter<String> inner = new ArrayAdapter<>(app, 0, new ArrayList<>(Arrays.asList("a", "b")));
        InAppManager.getInstance(app).init();
        CustomApp.AD_BANNER_ENABLED = true;
        MasterPubAdapter pub = new MasterPubAdapter(app, inner, true);
        // With the banner on, the two items gain an ad row at 0. The count is 3, position 0 maps
        // to no real item (-1) with view type 1, and position 2 is inner item 1.
        assertEquals(3, pub.getCount());
        assertEquals(-1, pub.getPositionForRealItems(0));
        assertEquals(1, pub.getItemViewType(0));
        assertEquals("b", pub.getItem(2));
        // A removal in the inner adapter shows at once: the count follows it down to 2.
        inner.remove("a");
        assertEquals(2, pub.getCount());

        CustomApp.AD_BANNER_ENABLED = false;
        // With the banner off, the wrapper adds nothing, and positions match the inner adapter one
        // to one.
        pub = new MasterPubAdapter(app, inner, true);
        assertEquals(1, pub.getCount());
        assertEquals("b", pub.getItem(0));
        assertEquals(0, pub.getPositionForRealItems(0));
    }
}
