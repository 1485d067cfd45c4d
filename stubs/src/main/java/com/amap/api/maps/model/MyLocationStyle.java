// Stand-in for the map SDK's own-location style (3D map SDK: its renderer needs native device libraries that do not load here).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
