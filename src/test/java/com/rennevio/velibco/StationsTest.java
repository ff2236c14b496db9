/*
 * Checks where the map's stations come from. In the first case they come from the stations file
 * the test writes, with one icon per fill ratio. In the second they come from the on-disk cache
 * while the API is down, and after that from nowhere. The @Before receiver records every general
 * OK, cache and error action in the order it arrives, so each test asserts the exact sequence.
 * start builds and idles a GlobalActivity, and the tests read its markers, its cache file and its
 * saved date.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidmapsextensions.Marker;
import com.rennevio.velibco.manager.CacheManager;
import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.model.StationItem;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J3: stations from the stand-in, then from the cache, then from nothing. */
public class StationsTest extends AppTest {

    /**
     * Cache folder under external storage, passed to CacheManager together with the cache name
     * "General" and rebuilt for the delete below.
     */
    static final String DIR = "/Android/data/com.rennevio.lyonvelov.view";
    /**
     * Filled by the receiver in order of arrival; JUnit makes a new instance for each test, so the
     * list starts empty in each.
     */
    final List<String> sent = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(DataManager.NOTIF_GENERAL_OK);
        filter.addAction(DataManager.NOTIF_GENERAL_CACHE);
        filter.addAction(DataManager.NOTIF_GENERAL_ERR);
        // The receiver is registered on the application context, so it also hears broadcasts sent
        // while later activities are being built.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { sent.add(i.getAction()); }
        }, filter);
    }

    static ActivityController<GlobalActivity> start() {
        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class).setup();
        idle(100);
        return c;
    }

    @Test
    public void stationsLoadWithIconByFillRatio() throws Exception {
        // bikes of 10: 0, 20%, 40%, 60%, 80%, 90%, 100%, and a closed station
        int[] bikes = {0, 2, 4, 6, 8, 9, 10, 5};
        // Indexed like bikes: 0 of 10 gives velos_0, 2 of 10 (20%) gives velos_0_20 and 9 of 10
        // (90%) gives velos_80_100. Index 7 has 5 bikes but is CLOSED and expects velos_inconnus,
        // so the status wins over the count.
        int[] icons = {R.drawable.velos_0, R.drawable.velos_0_20, R.drawable.velos_20_40, R.drawable.velos_40_60,
                R.drawable.velos_60_80, R.drawable.velos_80_100, R.drawable.velos_100, R.drawable.velos_inconnus};
        JSONArray data = new JSONArray();
        for (int i = 0; i < 8; i++) {
            // Each latitude is raised by i/100 so no two positions are the same. The name "3 - S3"
            // is expected to show as the title "S3", without the number before " - ".
            data.put(new JSONObject().put("number", i).put("name", i + " - S" + i).put("address", "rue")
                    .put("position", new JSONObject().put("lat", 45.7 + i / 100.0).put("lng", 4.8))
                    .put("status", i == 7 ? "CLOSED" : "OPEN").put("bike_stands", 10)
                    .put("available_bikes", bikes[i]).put("available_bike_stands", 10 - bikes[i]));
        }
        Files.write(stations.toPath(), data.toString().getBytes("UTF-8"));

        GlobalActivity activity = start().get();

        // A single OK with no cache or error action means the data came straight from the file.
        assertEquals("[" + DataManager.NOTIF_GENERAL_OK + "]", sent.toString());
        List<Marker> markers = MapsTestSupport.map(activity).getMarkers();
        assertEquals(8, markers.size());
        Set<Integer> colours = new HashSet<>(); // as Google Maps decodes them: eight icons told apart
        for (Marker m : markers) {
            // The StationItem attached to each marker gives back its number, which indexes the
            // expected icon.
            int i = Integer.parseInt(((StationItem) m.getData()).getId());
            assertEquals("S" + i, m.getTitle());
            assertEquals(icons[i], m.getIcon().getResourceId());
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), icons[i]);
            // The centre pixel of each drawable is collected; eight distinct values show that the
            // eight icons really look different.
            colours.add(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        }
        assertEquals(8, colours.size());
        assertEquals(8, CacheManager.loadCacheArray(DIR, "General").length());
        long date = activity.getSharedPreferences("Global", 0).getLong("date", 0);
        // The saved "date" must be less than a minute old.
        assertEquals(true, System.currentTimeMillis() - date < 60000);
        // DateFormat "kk" is the hour from 1 to 24, so the title reads, for example, "Carte
        // (14:07)".
        assertEquals("Carte (" + DateFormat.format("kk:mm", date) + ")", StartTest.tabTitles(activity).get(0));
    }

    @Test
    public void apiDownShowsCacheThenNothing() throws Exception {
        // The cache is seeded from the stations file before apiDown, so the first start can only
        // fall back to it.
        CacheManager.createCache(new JSONArray(new String(Files.readAllBytes(stations.toPath()), "UTF-8")), DIR, "General");
        apiDown();

        ActivityController<GlobalActivity> c = start();
        // The cached stations are announced first and the API error after them.
        assertEquals("[" + DataManager.NOTIF_GENERAL_CACHE + ", " + DataManager.NOTIF_GENERAL_ERR + "]", sent.toString());
        // Six markers are expected, one for each station in the seeded file.
        assertEquals(6, MapsTestSupport.map(c.get()).getMarkers().size());
        // Tears the first activity down completely before the second start.
        c.pause().stop().destroy();

        // a new start: no stations in memory, no cache, no API
        java.lang.reflect.Field list = DataManager.class.getDeclaredField("listStations");
        list.setAccessible(true);
        list.set(null, null);
        // Deletes the cache file; the boolean returned by delete is ignored.
        new java.io.File(android.os.Environment.getExternalStorageDirectory() + DIR, "General").delete();
        sent.clear();
        GlobalActivity activity = start().get();
        assertEquals("[" + DataManager.NOTIF_GENERAL_ERR + "]", sent.toString());
        assertEquals(0, MapsTestSupport.map(activity).getMarkers().size());
        // With nothing loaded the title has no time in brackets.
        assertEquals("Carte", StartTest.tabTitles(activity).get(0));
    }
}
