/*
 * Groups the images that share one date label under a single header.
 */
package com.pelnezo.ivms8700.images.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一天的图片和录像
 */
public class ImagesGroup {
    private final String dateInfo;
    private final List<Image> thumbnailList = new ArrayList<>();

    public ImagesGroup(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    public String getDateInfo() {
        return dateInfo;
    }

    /**
     * Returns the list itself, not a copy, so images added through it are what getGroupSize
     * counts.
     */
    public List<Image> getThumbnailList() {
        return thumbnailList;
    }

    public int getGroupSize() {
        return thumbnailList.size();
    }
}
