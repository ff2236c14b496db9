// Stand-in for android-maps-extensions' SupportMapFragment (play-services-maps is not served here).
package com.androidmapsextensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// An empty view holding one stand-in GoogleMap; the initial camera is kept in the arguments.
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        CameraPosition camera = options.getCamera();
        if (camera != null) {
            Bundle args = new Bundle();
            args.putDouble("latitude", camera.target.latitude);
            args.putDouble("longitude", camera.target.longitude);
            args.putFloat("zoom", camera.zoom);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame; no map is drawn.
        return new FrameLayout(inflater.getContext());
    }

    public void getExtendedMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            LatLng target = new LatLng(args.getDouble("latitude"), args.getDouble("longitude"));
            map = new GoogleMap(CameraPosition.fromLatLngZoom(target, args.getFloat("zoom")));
        }
        // The callback runs before this returns; the real fragment calls back on the main thread
        // once the map is ready.
        callback.onMapReady(map);
    }
}
