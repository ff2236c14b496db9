// Stand-in for android-maps-extensions' ClusterOptionsProvider (play-services-maps is not served here).
package com.androidmapsextensions;

import java.util.List;

public interface ClusterOptionsProvider {
    ClusterOptions getClusterOptions(List<Marker> markers);
}
