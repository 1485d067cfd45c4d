/*
 * Immutable search-type option for the map: a display name, an int image resource id and the int
 * mark type it stands for, all fixed by the constructor.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 地图搜索的类型项：名称、图标和标注类型
 */
public class MapSearchType {
    private String name;
    private int imageId;
    private int type;

    public MapSearchType(String name, int imageId, int type) {
        this.name = name;
        this.imageId = imageId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

    public int getType() {
        return type;
    }
}
