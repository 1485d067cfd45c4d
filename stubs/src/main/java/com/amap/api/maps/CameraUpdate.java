// Stand-in for the map SDK's camera change (3D map SDK: its renderer needs native device libraries that do not load here).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLng target;
    final LatLngBounds bounds;
    final int padding;
    final float zoomBy;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
        this.zoomBy = zoomBy;
    }
}
