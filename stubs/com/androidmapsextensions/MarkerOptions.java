// Stand-in for android-maps-extensions' MarkerOptions (play-services-maps is not served here).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/**
 * Holds only position, icon, data and title, fewer than the real class.
 */
public class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    Object data;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions data(Object data) {
        this.data = data;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
