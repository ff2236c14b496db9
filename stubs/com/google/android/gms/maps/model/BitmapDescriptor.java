// Stand-in for Google Maps' BitmapDescriptor (play-services-maps is not served here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

// Remembers what the icon was made from: a resource id (0 if none) or a bitmap.
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
