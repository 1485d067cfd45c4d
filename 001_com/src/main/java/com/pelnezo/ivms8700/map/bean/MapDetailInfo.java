/*
 * Holds the annotation details of one map: its width and height, plus separate lists of camera,
 * alarm, floor (building), park, door and GPS marks. Each value is read and written through plain
 * getters and setters with no checks. Any list stays null until its setter is called.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 地图标注详细内容
 */

public class MapDetailInfo {
    /**
     * Map size as given to the setters; both stay 0 until set.
     */
    private int width;
    private int height;
    private List<CameraMarkInfo> cameraList;
    private List<AlarmMarkInfo> alarmList;
    private List<FloorMarkInfo> buildingList;
    private List<ParkMarkInfo> parkList;
    private List<DoorMarkInfo> doorList;
    private List<GPSMarkInfo> GPSDeviceList;

    public List<GPSMarkInfo> getGPSDeviceList() {
        return GPSDeviceList;
    }

    public void setGPSDeviceList(List<GPSMarkInfo> GPSDeviceList) {
        this.GPSDeviceList = GPSDeviceList;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<CameraMarkInfo> getCameraList() {
        return cameraList;
    }

    public void setCameraList(List<CameraMarkInfo> cameraList) {
        this.cameraList = cameraList;
    }

    public List<AlarmMarkInfo> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<AlarmMarkInfo> alarmList) {
        this.alarmList = alarmList;
    }

    public List<FloorMarkInfo> getBuildingList() {
        return buildingList;
    }

    public void setBuildingList(List<FloorMarkInfo> buildingList) {
        this.buildingList = buildingList;
    }

    public List<ParkMarkInfo> getParkList() {
        return parkList;
    }

    public void setParkList(List<ParkMarkInfo> parkList) {
        this.parkList = parkList;
    }

    public List<DoorMarkInfo> getDoorList() {
        return doorList;
    }

    public void setDoorList(List<DoorMarkInfo> doorList) {
        this.doorList = doorList;
    }

    /**
     * Prints only the width, the height and the camera, alarm and building lists; the park, door
     * and GPS lists are left out of the text.
     */
    @Override
    public String toString() {
        return "MapDetailInfo [width=" + width + ", height=" + height
                + ", cameraList=" + cameraList + ", alarmList=" + alarmList
                + ", buildingList=" + buildingList + "]";
    }


}
