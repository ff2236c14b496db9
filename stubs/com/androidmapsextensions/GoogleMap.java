// Stand-in for android-maps-extensions' GoogleMap (play-services-maps is not served here).
package com.androidmapsextensions;

import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

// Keeps markers (never clustered), listeners, camera and settings; draws nothing.
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private final UiSettings uiSettings = new UiSettings();
    private ClusteringSettings clustering;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    Marker markerShowingInfoWindow;

    GoogleMap(CameraPosition camera) {
        this.camera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        markerShowingInfoWindow = null;
    }

    public void animateCamera(CameraUpdate update) {
        LatLngBounds bounds = update.getBounds();
        if (bounds != null) {
            // no view size to fit the bounds into: centre on them, keep the zoom
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            camera = CameraPosition.fromLatLngZoom(center, camera.zoom);
        } else {
            camera = CameraPosition.fromLatLngZoom(update.getTarget(), update.getZoom());
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stored, with no location permission check, whereas the Maps SDK throws
     * SecurityException when neither location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only stored: markers are never grouped, unlike the library, which clusters them according to
     * these settings.
     */
    public void setClustering(ClusteringSettings settings) {
        clustering = settings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Marker getMarkerShowingInfoWindow() {
        return markerShowingInfoWindow;
    }

    // Test accessor: a tap on a marker. Without a listener, or when it returns false,
    // the map does its default: show the info window and centre on the marker.
    public boolean clickMarker(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            camera = CameraPosition.fromLatLngZoom(marker.getPosition(), camera.zoom);
        }
        return consumed;
    }
}
