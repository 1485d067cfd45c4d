// Stand-in for the map SDK's distance helper (3D map SDK: its renderer needs native device libraries that do not load here): great-circle distance.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    private static final double EARTH_RADIUS_M = 6371008.8;

    /** Haversine distance in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) {
            return 0;
        }
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (float) (2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
