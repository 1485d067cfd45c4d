/*
 * Adds the park map image address to the base mark.
 */
package com.pelnezo.ivms8700.map.bean;

/**
 * 园区的标注信息，mapUrl 为园区地图图片
 */
public class ParkMarkInfo extends BaseMarkInfo {
    private String mapUrl;

    public String getMapUrl() {
        return mapUrl;
    }
}
