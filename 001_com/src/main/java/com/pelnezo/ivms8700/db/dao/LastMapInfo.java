/*
 * Plain entity for one LAST_MAP_INFO row. It has an id key that stays null until an insert, plus
 * server and ID text fields; ID is separate from id despite the similar name.
 */
package com.pelnezo.ivms8700.db.dao;

/**
 * Entity mapped to table "LAST_MAP_INFO".
 */
public class LastMapInfo {

    private Long id;
    private String server;
    private String ID;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }
}
