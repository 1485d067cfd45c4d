/*
 * Mutable model of one mark drawn on a map, holding both the data loaded for it and its drawing
 * state. The data side (id, name, type, alarm flag, syscode, capability, image address, messages,
 * EZVIZ fields, floors) is plain get/set. The drawing side adds the relative position, the icon
 * bitmap, a pressed flag and the listener to call when the mark is tapped. Nothing is derived or
 * checked here, so every field holds whatever its last setter stored.
 */
package com.pelnezo.ivms8700.map.bean;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 地图上的一个标注：标注信息、图标、在地图上的相对位置(mapX/mapY 为 0~1)和点击监听
 */
public class MarkObject {
    private String id;
    private String name;
    private int type;
    private boolean hasAlarm;
    private String syscode;
    private String userCapability;
    private String imgUrl;
    private List<BaseMsgItem> msgList;
    private String ezvizCameraID;
    private int ezvizFlag;
    private List<FloorInfo> floors;
    /**
     * A fraction of the map size rather than pixels, so 0.5 puts the mark at the horizontal centre
     * whatever size the map is drawn at; mapY works the same way for height.
     */
    private float mapX;
    private float mapY;
    /**
     * The icon is held by reference; this class neither copies nor recycles it.
     */
    private Bitmap mBitmap;
    /**
     * Pressed flag kept for drawing; this class only stores it.
     */
    private boolean press;
    private MarkClickListener markListener;

    /**
     * Callback for a tap on a mark, given the mark and the int x and y that the caller passes in.
     */
    public interface MarkClickListener {
        void onMarkClick(MarkObject mark, int x, int y);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public String getSyscode() {
        return syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<BaseMsgItem> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<BaseMsgItem> msgList) {
        this.msgList = msgList;
    }

    public String getEzvizCameraID() {
        return ezvizCameraID;
    }

    public void setEzvizCameraID(String ezvizCameraID) {
        this.ezvizCameraID = ezvizCameraID;
    }

    public int getEzvizFlag() {
        return ezvizFlag;
    }

    public void setEzvizFlag(int ezvizFlag) {
        this.ezvizFlag = ezvizFlag;
    }

    public List<FloorInfo> getFloors() {
        return floors;
    }

    public void setFloors(List<FloorInfo> floors) {
        this.floors = floors;
    }

    public float getMapX() {
        return mapX;
    }

    public void setMapX(float mapX) {
        this.mapX = mapX;
    }

    public float getMapY() {
        return mapY;
    }

    public void setMapY(float mapY) {
        this.mapY = mapY;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public boolean isPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
    }

    public MarkClickListener getMarkListener() {
        return markListener;
    }

    public void setMarkListener(MarkClickListener markListener) {
        this.markListener = markListener;
    }
}
