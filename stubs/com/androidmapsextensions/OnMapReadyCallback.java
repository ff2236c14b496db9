// Stand-in for android-maps-extensions' OnMapReadyCallback (play-services-maps is not served here).
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
