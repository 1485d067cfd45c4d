/*
 * Plain data holder for one stored map search: a keyword together with the user name and server
 * address it belongs to. It is read and written through getters and setters with no checks.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * Entity mapped to table "MAP_SEARCH_DATA".
 */
public class MapSearchData {

    /**
     * Row key; boxed, so it stays null on an object made with the no-argument constructor until
     * one is set.
     */
    private Long id;
    private String userName;
    private String serverAddr;
    private String keyWord;

    public MapSearchData() {
    }

    public MapSearchData(Long id, String userName, String serverAddr, String keyWord) {
        this.id = id;
        this.userName = userName;
        this.serverAddr = serverAddr;
        this.keyWord = keyWord;
    }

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

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
