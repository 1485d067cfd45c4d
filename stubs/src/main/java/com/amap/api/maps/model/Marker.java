// Stand-in for the map SDK's marker (3D map SDK: its renderer needs native device libraries that do not load here):
// keeps position, icon, angle and the caller's object; a translate animation moves it to its target when it ends.
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private volatile LatLng position;
    private BitmapDescriptor icon;
    private Object object;
    private float rotateAngle;
    private Animation animation;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        Animation a = animation;
        if (a == null) {
            return false;
        }
        a.start(this);
        return true;
    }
}
