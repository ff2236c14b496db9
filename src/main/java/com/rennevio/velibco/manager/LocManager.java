/*
 * Keeps the device's most recent location in a static field and tells registered listeners when it
 * changes. requestUpdate must follow a permission grant: it registers the system listener for each
 * enabled provider, picks the newest last-known fix and posts the result to the main looper, so
 * listeners hear about it after the current work finishes. A fix no newer than the kept one makes
 * listeners get onLocationNotChanged instead. Live updates then arrive through the inner listener,
 * and removing the last LocListener stops them.
 */
package com.rennevio.velibco.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.rennevio.velibco.dialog.DialogErrorLocation;

import java.util.ArrayList;
import java.util.List;

public class LocManager {
    /**
     * Last non-null Activity given to getInstance; isLocAuthorized, requestUpdate and the dialog
     * need it to be set before they run.
     */
    private static Activity mContext;
    private static LocManager instance;
    /**
     * Shared through getLocation; null until the first fix arrives.
     */
    private static Location mLocation;

    /**
     * Called in registration order; addLocationListener refuses duplicates.
     */
    private final List<LocListener> listeners = new ArrayList<>();

    public interface LocListener {
        void onLocationChanged(Location location);
        void onLocationNotChanged();
        void onAddressChanged();
    }

    // Updates from Android's providers; all methods are implemented for devices below API 30
    private final android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // a live fix is kept unless older than the one kept
            if (location != null && (mLocation == null || location.getTime() >= mLocation.getTime())) {
                // The >= test means a live fix with the same time as the kept one still replaces
                // it and notifies, unlike isNewer, which needs a strictly later time.
                setLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * A null activity keeps the one stored before, so callers without an Activity can still reach
     * the instance.
     */
    public static LocManager getInstance(Activity activity){
        if(activity != null) mContext = activity;
        if (instance == null) {
            instance = new LocManager();
        }
        return instance;
    }

    public static Location getLocation(){
        return mLocation;
    }

    public boolean isLocAuthorized(){
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void addLocationListener(LocListener listener){
        // contains uses equals, so adding the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeLocationListener(LocListener listener){
        listeners.remove(listener);
        // Updates stop only when no listener is left and an activity is known to fetch the system
        // service from.
        if (listeners.isEmpty() && mContext != null) {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(locationListener);
        }
    }

    public void requestUpdate(){
        // Without fine or coarse permission nothing is registered and no listener is called, not
        // even onLocationNotChanged.
        if (!isLocAuthorized()) return;

        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);

        // With no enabled provider a dialog appears, unless the "fin" flag in the "Geoloc"
        // preferences is set or the activity can't host it. The code still falls through: best
        // stays null, so listeners get onLocationNotChanged.
        if (providers.isEmpty()) {
            boolean jamais = mContext.getSharedPreferences("Geoloc", 0).getBoolean("fin", false);
            if (!jamais && mContext instanceof FragmentActivity && !mContext.isFinishing()) {
                DialogErrorLocation d = DialogErrorLocation.newInstance();
                if (d != null) d.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DialogErrorLocation");
            }
        }

        Location best = null;
        for (String provider : providers) {
            Location last = lm.getLastKnownLocation(provider);
            // Keeps the latest last-known fix across providers, e.g. gps at t=100 and network at
            // t=250 gives network; on a tie the first provider in the list wins.
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            // A minimum time and distance of 0 ask for every update; callbacks run on the main
            // looper.
            lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        }

        // answered later, as real providers do: the map is ready by then
        final Location found = best;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // isNewer needs a strictly later time, so a cached fix equal to the kept one
                // counts as not changed.
                if (isNewer(found)) {
                    setLocation(found);
                } else {
                    // Iterates over a copy so a listener may remove itself during the callback
                    // without a ConcurrentModificationException.
                    for (LocListener l : new ArrayList<>(listeners)) l.onLocationNotChanged();
                }
            }
        });
    }

    private static boolean isNewer(Location location){
        return location != null && (mLocation == null || location.getTime() > mLocation.getTime());
    }

    private void setLocation(Location location){
        mLocation = location;
        for (LocListener l : new ArrayList<>(listeners)) l.onLocationChanged(location);
    }
}
