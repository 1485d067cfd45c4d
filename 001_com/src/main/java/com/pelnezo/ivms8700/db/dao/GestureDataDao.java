/*
 * Maps GestureData objects to the GESTURE_DATA table for greenDAO. It issues the DDL, copies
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
 * DAO for table "GESTURE_DATA".
 */
public class GestureDataDao extends AbstractDao<GestureData, Long> {

    public static final String TABLENAME = "GESTURE_DATA";

    /**
     * Column metadata. The ordinal is the column's position with _id as 0, so bind index = ordinal
     * + 1 and cursor column = offset + ordinal.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(2, String.class, "serverAddr", false, "SERVER_ADDR");
        public final static Property Pattern = new Property(3, String.class, "pattern", false, "PATTERN");
    }

    public GestureDataDao(DaoConfig config) {
        super(config);
    }

    public GestureDataDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'GESTURE_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT" + //
                " ,'USER_NAME' TEXT" + //
                " ,'SERVER_ADDR' TEXT" + //
                " ,'PATTERN' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GESTURE_DATA'");
    }

    @Override
    protected GestureData readEntity(Cursor cursor, int offset) {
        GestureData entity = new GestureData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, GestureData entity, int offset) {
        // With offset 0, _id is read from column 0 and PATTERN from column 3. Each column is
        // checked with isNull so that NULL becomes a null field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerAddr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPattern(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GestureData entity) {
        // Clearing bindings first makes every null field skipped below bind as SQL NULL rather
        // than a value left over from a previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String username = entity.getUserName();
        if (username != null) {
            stmt.bindString(2, username);
        }
        String serveraddr = entity.getServerAddr();
        if (serveraddr != null) {
            stmt.bindString(3, serveraddr);
        }
        String pattern = entity.getPattern();
        if (pattern != null) {
            stmt.bindString(4, pattern);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(GestureData entity, long rowId) {
        // Stores the row id assigned on insert, so later updates and deletes of this object target
        // that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(GestureData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
