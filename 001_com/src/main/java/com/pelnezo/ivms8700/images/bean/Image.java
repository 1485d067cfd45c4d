/*
 * Holds one captured picture or video entry: its kind, display name, file and thumbnail paths, a
 * date string and a long time value. Only type, name and imagePath have setters, so
 * thumbnailsPath, date and time stay as the six-argument constructor set them. The fixed
 * serialVersionUID keeps serialized instances readable while the field set is unchanged.
 */
package com.pelnezo.ivms8700.images.bean;

import java.io.Serializable;

/**
 * 一张图片或一段录像：本地抓图/录像，或消息中心的报警图片（imagePath 为服务器上的路径）
 */
public class Image implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ImageType {
        PICTURE, VIDEO
    }

    private ImageType type;
    private String name;
    private String imagePath;
    private String thumbnailsPath;
    private String date;
    private long time;
    private boolean selected;

    /**
     * Leaves every field at its default: null type, name, paths and date, 0 time and false
     * selected.
     */
    public Image() {
    }

    public Image(ImageType type, String name, String imagePath, String thumbnailsPath, String date, long time) {
        this.type = type;
        this.name = name;
        this.imagePath = imagePath;
        this.thumbnailsPath = thumbnailsPath;
        this.date = date;
        this.time = time;
    }

    public ImageType getType() {
        return type;
    }

    public void setType(ImageType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailsPath() {
        return thumbnailsPath;
    }

    public String getDate() {
        return date;
    }

    public long getTime() {
        return time;
    }

    public boolean isSelected() {
        return selected;
    }
}
