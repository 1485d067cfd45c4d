/*
 * One node of the static map tree, linked to its parent map through pId. Every field has a setter
 * except pId, so pId is only ever filled from outside this class's methods.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;

/**
 * 静态地图树的一项，pId 为上级地图
 */
public class MapListItem implements Serializable {
    private String id;
    private String pId;
    private String name;
    private String mapUrl;
    private String imgUrl;
    private boolean hasAlarm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Named getpId rather than getPId, so the getter follows the field name pId letter by letter.
     */
    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }
}
