// Stand-in for android-maps-extensions' ClusteringSettings (play-services-maps is not served here).
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean addMarkersDynamically;
    private ClusterOptionsProvider clusterOptionsProvider;
    private double clusterSize = 180.0;
    private boolean enabled = true;

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public ClusteringSettings clusterOptionsProvider(ClusterOptionsProvider provider) {
        this.clusterOptionsProvider = provider;
        return this;
    }

    /**
     * Only recorded here; nothing in these stubs reads the size back.
     */
    public ClusteringSettings clusterSize(double clusterSize) {
        this.clusterSize = clusterSize;
        return this;
    }

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
