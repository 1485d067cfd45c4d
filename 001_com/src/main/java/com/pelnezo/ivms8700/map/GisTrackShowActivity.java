/*
 * Replays a GPS track. onCreate turns each route point into a LatLng, draws the points as a blue
 * polyline, fits the camera to their bounds and gives the same path to a MarkerAnimator. The
 * animator calls onMoveEnd after each segment, which advances pointIndex and refreshes the
 * floating TrackDetailWindow; the window is shown in onResume and dismissed in onPause. Buttons
 * toggle play and pause, rewind to the first point, and halve or double the total duration. The
 * playing flag and pointIndex decide whether pressing play restarts from the first point.
 */
package com.pelnezo.ivms8700.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolylineOptions;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.base.BaseActivity;
import com.pelnezo.ivms8700.map.bean.GPSDeviceRoute;
import com.pelnezo.ivms8700.widget.TrackDetailWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * GPS轨迹回放：画出行车路线，标注沿路线移动，浮窗显示当前点的速度、经纬度和时间。
 * 路线点("GPSDeviceRouteList")已转为 GCJ-02：positionX 为经度，positionY 为纬度。
 */
public class GisTrackShowActivity extends BaseActivity implements View.OnClickListener, MarkerAnimator.MoveListener {
    private MapView mapView;
    private MarkerAnimator animator;
    private ArrayList<GPSDeviceRoute.ParamsBean> routes;
    /**
     * Built once in onCreate in route order and reused whenever the animator is reset, so its
     * indexes match those of routes.
     */
    private List<LatLng> path = new ArrayList<LatLng>();
    private ImageView playView;
    private boolean playing = false;
    private int pointIndex = 0; // 标注所在的路线点
    /**
     * Kept between 1250 and 80000 ms. From 10000, three doublings reach the cap and three halvings
     * reach the floor.
     */
    private long duration = 10000; // 走完全程的时长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gis_track_show);
        mapView = (MapView) findViewById(R.id.gis_track_map);
        mapView.onCreate(savedInstanceState);
        findViewById(R.id.gis_track_back).setOnClickListener(this);
        findViewById(R.id.gis_track_rewind).setOnClickListener(this);
        findViewById(R.id.gis_track_slow).setOnClickListener(this);
        findViewById(R.id.gis_track_forward).setOnClickListener(this);
        playView = (ImageView) findViewById(R.id.gis_track_play);
        playView.setOnClickListener(this);

        routes = getIntent().getParcelableArrayListExtra("GPSDeviceRouteList");
        AMap aMap = mapView.getMap();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (GPSDeviceRoute.ParamsBean point : routes) {
            LatLng latLng = new LatLng(point.getPositionY(), point.getPositionX());
            path.add(latLng);
            bounds.include(latLng);
        }
        aMap.addPolyline(new PolylineOptions().addAll(path).width(10F).color(Color.BLUE));
        // 150 is the padding kept around the fitted bounds.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
        animator = new MarkerAnimator(aMap);
        animator.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_mark_gps_def));
        animator.setMoveListener(this);
        animator.setDuration(duration);
        animator.setPath(path);
    }

    /** 浮窗显示第 index 个路线点 */
    private void showPoint(int index) {
        // Clamped so that an onMoveEnd after the last point keeps showing the last point instead
        // of running past the list. For example, with 5 points, index 5 becomes 4.
        pointIndex = Math.min(index, routes.size() - 1);
        GPSDeviceRoute.ParamsBean point = routes.get(pointIndex);
        setText(TrackDetailWindow.getSpeedText(), getString(R.string.gis_track_speed, point.getSpeed()));
        setText(TrackDetailWindow.getLatLonText(), getString(R.string.gis_track_lat_lon, point.getPositionX(), point.getPositionY()));
        // Date reads getTime() as epoch milliseconds, and a new formatter is built on each call.
        setText(TrackDetailWindow.getTimeText(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(point.getTime())));
    }

    private void setText(TextView view, String text) {
        // A null view is skipped, so an update while the window's views are absent does nothing.
        if (view != null) {
            view.setText(text);
        }
    }

    private void setPlaying(boolean play) {
        playing = play;
        playView.setImageResource(play ? R.drawable.ic_map_track_pause : R.drawable.ic_map_track_play);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gis_track_back:
                finish();
                break;
            case R.id.gis_track_play:
                // The branch reads the old value of playing; setPlaying(!playing) flips it only
                // after the branch.
                if (playing) {
                    animator.stop();
                } else {
                    // 已走到终点时从头开始
                    if (pointIndex >= routes.size() - 1) {
                        animator.setPath(path);
                        showPoint(0);
                    }
                    animator.start();
                }
                // Pressing play at the last point resets the path and the window to point 0 before
                // starting, so playback restarts rather than sitting at the end.
                setPlaying(!playing);
                break;
            case R.id.gis_track_rewind:
                // Rewind always leaves playback paused at point 0, whereas play at the end
                // restarts at once.
                animator.stop();
                animator.setPath(path);
                showPoint(0);
                setPlaying(false);
                break;
            case R.id.gis_track_slow:
                // Doubles the duration up to the cap: 10000 becomes 20000, then 40000, then 80000,
                // then stays at 80000.
                duration = Math.min(duration * 2, 80000);
                animator.setDuration(duration);
                break;
            case R.id.gis_track_forward:
                // Halves the duration down to the floor: 10000 becomes 5000, then 2500, then 1250,
                // then stays at 1250.
                duration = Math.max(duration / 2, 1250);
                animator.setDuration(duration);
                break;
            default:
                break;
        }
    }

    /** 每走完一段路程调用一次 */
    @Override
    public void onMoveEnd() {
        // Posted to the UI thread so that showPoint and setPlaying can touch views, whatever
        // thread the animator calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPoint(pointIndex + 1);
                // At the last point the button switches back to play, and the next press restarts
                // from point 0 through the check in onClick.
                if (pointIndex >= routes.size() - 1) {
                    setPlaying(false);
                }
            }
        });
    }

    @Override
    public void onRemainingDistance(double distance) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        TrackDetailWindow.show(this);
        // Fills the newly shown window with the current point, for example when the screen comes
        // back to the foreground.
        showPoint(pointIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        TrackDetailWindow.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animator before the map view it draws on is destroyed.
        animator.stop();
        mapView.onDestroy();
    }
}
