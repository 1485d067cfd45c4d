// Stand-in for the map SDK's UI settings (3D map SDK: its renderer needs native device libraries that do not load here).
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
