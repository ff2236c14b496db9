// Stand-in for android-maps-extensions' ClusterOptions (play-services-maps is not served here).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

    private float anchorU;
    private float anchorV;
    private BitmapDescriptor icon;

    /**
     * Stored only: this stub has no getters, so the anchor and icon cannot be read back from it.
     */
    public ClusterOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public ClusterOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
