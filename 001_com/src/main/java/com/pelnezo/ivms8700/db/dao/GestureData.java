/*
 * Plain entity for one GESTURE_DATA row. Its id key stays null until an insert, and its userName,
 * serverAddr and pattern text fields may each be null, which is stored as SQL NULL.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * Entity mapped to table "GESTURE_DATA".
 */
public class GestureData {

    private Long id;
    private String userName;
    private String serverAddr;
    private String pattern;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
