/*
 * Maps LastMapInfo objects to the LAST_MAP_INFO table for greenDAO. It issues the DDL, copies
 * cursor rows into entities, and binds entities into statements. The Properties ordinals, cursor
 * offsets and bind indexes must follow the column order in createTable. The _id key is written
 * back after an insert.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LAST_MAP_INFO".
 */
public class LastMapInfoDao extends AbstractDao<LastMapInfo, Long> {

    public static final String TABLENAME = "LAST_MAP_INFO";

    /**
     * Column metadata. The ordinal is the column position with _id as 0, so bind index = ordinal +
     * 1 and cursor column = offset + ordinal.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server = new Property(1, String.class, "server", false, "SERVER");
        public final static Property ID = new Property(2, String.class, "ID", false, "ID");
    }

    public LastMapInfoDao(DaoConfig config) {
        super(config);
    }

    public LastMapInfoDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LAST_MAP_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT" + //
                " ,'SERVER' TEXT" + //
                " ,'ID' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LAST_MAP_INFO'");
    }

    @Override
    protected LastMapInfo readEntity(Cursor cursor, int offset) {
        LastMapInfo entity = new LastMapInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, LastMapInfo entity, int offset) {
        // With offset 0, _id is column 0, SERVER is column 1 and ID is column 2. Any NULL column
        // becomes a null field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setServer(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LastMapInfo entity) {
        // Clearing first makes a null server or ID bind as SQL NULL instead of a value kept from a
        // previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String server = entity.getServer();
        if (server != null) {
            stmt.bindString(2, server);
        }
        String iD = entity.getID();
        if (iD != null) {
            stmt.bindString(3, iD);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(LastMapInfo entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so later updates and deletes of this object
        // target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(LastMapInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
