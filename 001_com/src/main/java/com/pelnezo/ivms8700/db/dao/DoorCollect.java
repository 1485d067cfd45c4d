/*
 * Plain entity for one DOOR_COLLECT row, read and written by DoorCollectDao. Every field is a
 * reference type, so any of them may be null, which matches the table, where every column besides
 * _id is nullable TEXT.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * Entity mapped to table "DOOR_COLLECT".
 */
public class DoorCollect {

    /**
     * Row key. It stays null until an insert; DoorCollectDao.updateKeyAfterInsert then stores the
     * SQLite-assigned id here.
     */
    private Long id;
    /**
     * Text column ID, separate from the numeric id key. The two names differ only in case.
     */
    private String ID;
    private String name;
    private String isOnline;
    private String position;
    private String state;
    private String sysCode;
    private String userCapability;
    private String userName;
    private String serverAddr;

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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSysCode() {
        return sysCode;
    }

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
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
}
