// Stand-in for the map SDK's line on the map (3D map SDK: its renderer needs native device libraries that do not load here):
// keeps its points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.points);
    }
}
