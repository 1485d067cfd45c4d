/*
 * Holds one floor of a building: its id, display name, floor map image address and alarm flag. It
 * is Serializable so it can travel inside FloorsBundle.
 */
package com.pelnezo.ivms8700.map.bean;

import java.io.Serializable;

/**
 * 楼层信息
 */
public class FloorInfo implements Serializable {
    private String id;
    private String name;
    private String mapUrl;
    private boolean hasAlarm;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }
}
