// Stand-in for the map SDK's camera position (3D map SDK: its renderer needs native device libraries that do not load here).
package com.amap.api.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }
}
