// Stand-in for the map SDK's map controller (3D map SDK: its renderer needs native device libraries that do not load here):
// keeps markers and the camera (centre, zoom, bearing) on a Web Mercator plane the size of the view, and
// turns a tap on the view into a marker click (tap within the marker's icon) or a map click.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.909, 116.397), 10, 0);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** There is no location source here: the own position is never shown. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (markers) {
            markers.add(marker);
        }
        view.postInvalidate();
        return marker;
    }

    /**
     * The line is only stored: nothing in this stub draws it, whereas the SDK renders polylines on
     * the map.
     */
    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        polylines.add(line);
        view.postInvalidate();
        return line;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The camera jumps at once through moveCamera, unlike the SDK, which moves it over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom + update.zoomBy;
        if (update.target != null) {
            target = update.target;
        }
        if (update.bounds != null) {
            PointF sw = world(update.bounds.southwest, 0), ne = world(update.bounds.northeast, 0);
            target = latLng((sw.x + ne.x) / 2, (sw.y + ne.y) / 2, 0);
            float w = Math.max(1, width() - 2 * update.padding), h = Math.max(1, height() - 2 * update.padding);
            float dx = Math.abs(ne.x - sw.x), dy = Math.abs(sw.y - ne.y);
            if (dx > 0 || dy > 0) {
                zoom = (float) (Math.log(Math.min(dx > 0 ? w / dx : Float.MAX_VALUE, dy > 0 ? h / dy : Float.MAX_VALUE)) / Math.log(2));
            }
        }
        camera = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), camera.bearing);
        view.postInvalidate();
    }

    /** Called by MapView on a tap at view pixel (x, y). */
    void onTap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = Double.MAX_VALUE;
        synchronized (markers) {
            for (Marker m : markers) {
                PointF p = toScreen(m.getPosition());
                Bitmap icon = m.getIcon() == null ? null : m.getIcon().getBitmap();
                float radius = icon != null ? Math.max(icon.getWidth(), icon.getHeight()) / 2f : 24 * density;
                double d = Math.hypot(p.x - x, p.y - y);
                if (d <= Math.max(radius, 12 * density) && d < best) {
                    best = d;
                    hit = m;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                // The boolean from onMarkerClick is ignored here; in the SDK, returning false lets
                // the map go on with its default marker handling.
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            PointF c = world(camera.target, camera.zoom);
            mapClickListener.onMapClick(latLng(c.x + x - width() / 2f, c.y + y - height() / 2f, camera.zoom));
        }
    }

    private PointF toScreen(LatLng p) {
        PointF c = world(camera.target, camera.zoom), w = world(p, camera.zoom);
        return new PointF(w.x - c.x + width() / 2f, w.y - c.y + height() / 2f);
    }

    private float width() {
        return view.getWidth() > 0 ? view.getWidth() : 1000;
    }

    private float height() {
        return view.getHeight() > 0 ? view.getHeight() : 1000;
    }

    /** Web Mercator pixel position at the given zoom (world width 256 * 2^zoom). */
    private static PointF world(LatLng p, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new PointF((float) ((p.longitude + 180) / 360 * size),
                (float) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size));
    }

    private static LatLng latLng(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, x / size * 360 - 180);
    }
}
