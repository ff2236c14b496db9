/*
 * Checks how the main screen follows the device location. A last known fix and later updates move
 * the map camera. With location disabled, an error dialog appears each time the app comes back,
 * until its negative button is chosen. The find button picks a station to centre on. The static
 * helpers build fixes, read the camera latitude and cycle the activity through the background.
 */
package com.rennevio.velibco;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.rennevio.velibco.view.GlobalActivity;
import com.rennevio.velibco.view.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** J8 location (LocManager, DialogErrorLocation) and J7 smart find. */
public class LocationTest extends AppTest {

    static ShadowLocationManager lm() {
        // Robolectric's shadow of the application's location service, which the tests feed fixes
        // and provider states.
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
    }

    /** A GPS fix at this latitude: at 45.769, near OPERA (no bikes) and, farther, CROIX-ROUSSE. */
    static Location fix(double lat) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(4.836);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static double cameraLat(GlobalActivity a) throws Exception {
        return MapsTestSupport.map(a).getCameraPosition().target.latitude;
    }

    /** The app back from the background: MapsFragment.onStart asks LocManager again. */
    static AlertDialog restart(ActivityController<GlobalActivity> c) {
        // This cycle runs onStart again without recreating the activity, so the same instance and
        // its dialogs are kept between calls.
        c.pause().stop().restart().resume();
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void locationMovesCameraAndErrorDialogUntilJamais() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        lm().setProviderEnabled("gps", true);
        lm().setLastKnownLocation("gps", fix(45.769));
        ActivityController<GlobalActivity> c = Robolectric.buildActivity(GlobalActivity.class).setup();
        GlobalActivity a = c.get();
        idle(100);
        // The camera first centres on the last known fix; the simulated update then moves it to
        // 45.758.
        assertEquals(45.769, cameraLat(a), 1e-6);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutFind).getVisibility());
        lm().simulateLocation(fix(45.758));
        idle(0);
        assertEquals(45.758, cameraLat(a), 1e-6);

        // With location off, each return to the foreground shows the geolocation dialog. The
        // neutral button only closes it, so the next restart builds a new one. The negative button
        // stops it, so the third restart still finds d2 as the latest dialog.
        lm().setLocationEnabled(false);
        AlertDialog d = restart(c);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.alert_geoloc_title), shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        AlertDialog d2 = restart(c);
        assertNotSame(d, d2);
        d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(d2.isShowing());
        assertSame(d2, restart(c));

        // the screen gone, the favourites tab no longer listens: the updates end
        c.pause().stop().destroy();
        assertTrue(lm().getLocationUpdateListeners().isEmpty());
    }

    /** Taps find, picks an item of items_smart, and checks the spinner stopped. */
    static void choose(GlobalActivity a, int which) {
        a.findViewById(R.id.find).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle(1100);
        assertEquals(View.GONE, a.findViewById(R.id.progressFind).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.find).getVisibility());
    }

    @Test
    public void smartFind() throws Exception {
        // Without the permission, choosing item 1 ends in the location-off toast and a request for
        // fine location.
        GlobalActivity a = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        idle(100);
        choose(a, 1);
        assertEquals(a.getString(R.string.toastLocDesac), ShadowToast.getTextOfLatestToast());

        assertEquals(ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        lm().setProviderEnabled("gps", true);
        lm().setLastKnownLocation("gps", fix(45.769));
        // Calls the result callback directly with 0, PackageManager.PERMISSION_GRANTED, for the
        // one permission; the screen then reads the last known fix.
        a.onRequestPermissionsResult(0, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        idle(100);
        assertEquals(45.769, cameraLat(a), 1e-6);
        choose(a, 1);
        // From the same fix, item 1 and item 0 of items_smart move the camera to different
        // stations.
        assertEquals(45.7745, cameraLat(a), 1e-6);
        choose(a, 0);
        assertEquals(45.7676, cameraLat(a), 1e-6);

        // With no free stands at the six listed stations and the saved date in Global reset to 0,
        // item 0 finds nothing and shows the not-found toast.
        for (String n : "2010 1002 3001 2002 4005 7022".split(" ")) setStation(n, "available_bike_stands", 0);
        a.getSharedPreferences("Global", 0).edit().putLong("date", 0).commit();
        choose(a, 0);
        assertEquals(a.getString(R.string.toastSmartNotFound), ShadowToast.getTextOfLatestToast());
    }
}
