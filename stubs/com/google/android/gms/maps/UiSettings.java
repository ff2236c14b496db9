// Stand-in for Google Maps' UiSettings (play-services-maps is not served here): keeps the setting, draws nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
