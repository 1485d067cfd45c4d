// Stand-in for the map SDK's marker animation (3D map SDK: its renderer needs native device libraries that do not load here):
// runs on the main thread; start, then after the duration the subclass applies its end state and the end is reported.
package com.amap.api.maps.model.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.Marker;

public abstract class Animation {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private long duration = 250;
    private AnimationListener listener;

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
    }

    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }

    protected abstract void applyEnd(Marker marker);

    /** Called by Marker.startAnimation. */
    public void start(final Marker marker) {
        MAIN.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAnimationStart();
                }
                MAIN.postDelayed(new Runnable() {
                    public void run() {
                        applyEnd(marker);
                        if (listener != null) {
                            listener.onAnimationEnd();
                        }
                    }
                }, duration);
            }
        });
    }
}
