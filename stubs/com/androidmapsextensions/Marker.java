// Stand-in for android-maps-extensions' Marker (play-services-maps is not served here).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {

    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private Object data;

    Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.data = options.data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    // The stand-in never clusters.
    public boolean isCluster() {
        return false;
    }

    // Markers inside a cluster; null for a plain marker.
    public List<Marker> getMarkers() {
        return null;
    }

    public void showInfoWindow() {
        // Only records this marker on the map, unlike the library, which also draws the info
        // window.
        map.markerShowingInfoWindow = this;
    }
}
