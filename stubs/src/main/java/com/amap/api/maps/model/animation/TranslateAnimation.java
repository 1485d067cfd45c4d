// Stand-in for the map SDK's marker move animation (3D map SDK: its renderer needs native device libraries that do not load here).
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class TranslateAnimation extends Animation {
    private final LatLng target;

    public TranslateAnimation(LatLng target) {
        this.target = target;
    }

    @Override
    protected void applyEnd(Marker marker) {
        marker.setPosition(target);
    }
}
