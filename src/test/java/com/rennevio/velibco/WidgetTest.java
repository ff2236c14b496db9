/*
 * Drives the home-screen widget through Robolectric's ShadowAppWidgetManager. The first test
 * creates a widget, picks a favourite in AppWidgetConfigure and runs UpdateWidgetService by hand
 * from the started-service queue. It then checks the rendered views, a refresh click, a header
 * click and deletion. Station values are changed with setStation between runs. The second test
 * gives two widgets their stations and records, at each station reply, whether the service has
 * already stopped itself.
 */
package com.rennevio.velibco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rennevio.velibco.manager.DataManager;
import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;
import com.rennevio.velibco.widget.AppWidgetConfigure;
import com.rennevio.velibco.widget.GlobalAppWidgetProvider;
import com.rennevio.velibco.widget.UpdateWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home-screen widget (J14): configure, show a favourite, refresh, delete. */
public class WidgetTest extends AppTest {

    /**
     * Takes the next queued service intent and checks its target. It then creates and starts
     * UpdateWidgetService with that intent and startId 1, since Robolectric only records started
     * services. It throws if no service was queued.
     */
    private static void runService(Application app) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateWidgetService.class, intent).create().startCommand(0, 1);
        idle(0);
    }

    /**
     * The favourite's name is fixed, counts read like "2 vélos" and "0 places", and each count's
     * colour must equal DataManager.getTextColor of it. The time follows two digits, "/", two
     * digits, a space, two digits, "h", two digits.
     */
    private static void assertShows(View widget, int bikes, int stands) {
        TextView velo = widget.findViewById(R.id.numberVelo), park = widget.findViewById(R.id.numberPark);
        assertEquals("BELLECOUR / REPUBLIQUE", ((TextView) widget.findViewById(R.id.nom)).getText().toString());
        assertEquals(bikes + " vélos", velo.getText().toString());
        assertEquals(DataManager.getTextColor(bikes), velo.getCurrentTextColor());
        assertEquals(stands + " places", park.getText().toString());
        assertEquals(DataManager.getTextColor(stands), park.getCurrentTextColor());
        assertTrue(((TextView) widget.findViewById(R.id.ilya)).getText().toString().matches("\\d\\d/\\d\\d \\d\\dh\\d\\d"));
    }

    @Test
    public void widgetShowsChosenFavourite() throws Exception {
        AccountTest.twoFavourites();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a launcher: each full update replaces the views
        int id = widgets.createWidget(GlobalAppWidgetProvider.class, R.layout.appwidget);
        // Drops anything queued by creating the widget, so runService later takes the start caused
        // by the configuration.
        shadowOf(app).clearStartedServices();

        AppWidgetConfigure configure = Robolectric.buildActivity(AppWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        ListView list = configure.findViewById(R.id.listfavoris);
        // Makes the ListView create its child views so getChildAt can read them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("CONFLUENCE / DARSE", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("BELLECOUR / REPUBLIQUE", ((TextView) list.getChildAt(1)).getText().toString());
        // Row 1 is expected to save "2002 - BELLECOUR / REPUBLIQUE" under the widget id and "2002"
        // under id + "+Id".
        shadowOf(list).performItemClick(1);
        SharedPreferences prefs = app.getSharedPreferences("Widget", 0);
        assertEquals("2002 - BELLECOUR / REPUBLIQUE", prefs.getString("" + id, null));
        assertEquals("2002", prefs.getString(id + "+Id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());

        setStation("2002", "available_bikes", 2);
        setStation("2002", "available_bike_stands", 0);
        // Two bikes and no stands, then, after the refresh, nine and seven, check both the counts
        // and their colours.
        runService(app);
        assertShows(widgets.getViewFor(id), 2, 0);

        setStation("2002", "available_bikes", 9);
        setStation("2002", "available_bike_stands", 7);
        widgets.getViewFor(id).findViewById(R.id.refresh).performClick(); // its VelibcoClick broadcast with the appId
        idle(0);
        runService(app);
        assertShows(widgets.getViewFor(id), 9, 7);
        // Tapping the header is expected to start GlobalActivity.
        widgets.getViewFor(id).findViewById(R.id.header).performClick();
        assertEquals(GlobalActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Deleting the widget must remove its saved name.
        widgets.getAppWidgetProviderFor(id).onDeleted(app, new int[]{id});
        assertNull(prefs.getString("" + id, null));
    }

    @Test
    public void serviceStopsOnceEveryWidgetHasItsStation() throws Exception {
        AccountTest.twoFavourites();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int first = widgets.createWidget(GlobalAppWidgetProvider.class, R.layout.appwidget);
        int second = widgets.createWidget(GlobalAppWidgetProvider.class, R.layout.appwidget);
        // no station chosen yet: nothing to wait for
        assertTrue(shadowOf(Robolectric.buildService(UpdateWidgetService.class).create().startCommand(0, 1).get()).isStoppedBySelf());

        // commit writes synchronously, so both stations are saved before the service is created.
        app.getSharedPreferences("Widget", 0).edit().putString(first + "+Id", "2010").putString(second + "+Id", "2002").commit();
        ServiceController<UpdateWidgetService> service = Robolectric.buildService(UpdateWidgetService.class).create();
        final List<Boolean> stoppedAtEachReply = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records at each NOTIF_STATION_OK whether stopSelf was already called. Two
                // widgets give two replies, expected as still running, then stopped.
                stoppedAtEachReply.add(shadowOf(service.get()).isStoppedBySelf());
            }
        }, new IntentFilter(DataManager.NOTIF_STATION_OK));
        service.startCommand(0, 1);
        idle(0);
        assertEquals(Arrays.asList(false, true), stoppedAtEachReply);
    }
}
