/*
 * Plain entity for one CAMERA_COLLECT row, filled and read by CameraCollectDao. Each field maps to
 * one column. Every field except isEzvizDevice can be null, and a null is stored as SQL NULL.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * Entity mapped to table "CAMERA_COLLECT".
 */
public class CameraCollect {

    /**
     * Row key. It is null before the first insert; SQLite then assigns it, and
     * CameraCollectDao.updateKeyAfterInsert writes it back here.
     */
    private Long id;
    /**
     * Separate text column ID, unrelated to the numeric id key. The two names differ only in case.
     */
    private String ID;
    private String name;
    private String isOnline;
    private String sysCode;
    private String type;
    private String userCapability;
    private String userName;
    private String serverAddr;
    /**
     * Primitive, so it defaults to 0 and matches the NOT NULL integer column. Unlike the other
     * fields, it cannot hold null.
     */
    private int isEzvizDevice;
    private String ezvizCameraId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public int getIsEzvizDevice() {
        return isEzvizDevice;
    }

    public void setIsEzvizDevice(int isEzvizDevice) {
        this.isEzvizDevice = isEzvizDevice;
    }

    public String getEzvizCameraId() {
        return ezvizCameraId;
    }

    public void setEzvizCameraId(String ezvizCameraId) {
        this.ezvizCameraId = ezvizCameraId;
    }
}
