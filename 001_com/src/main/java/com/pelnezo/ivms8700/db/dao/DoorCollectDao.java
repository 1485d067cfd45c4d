/*
 * Maps DoorCollect objects to the DOOR_COLLECT table for greenDAO. createTable and dropTable issue
 * the DDL, readEntity copies a cursor row into an entity, and bindValues copies an entity into a
 * statement. The Properties ordinals, cursor offsets and bind indexes must follow the column order
 * in createTable. The numeric _id key is written back into the entity after an insert.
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
 * DAO for table "DOOR_COLLECT".
 */
public class DoorCollectDao extends AbstractDao<DoorCollect, Long> {

    public static final String TABLENAME = "DOOR_COLLECT";

    /**
     * Column metadata. The ordinal equals the column's position with _id as 0. Adding a column
     * means using the same position in createTable, in readEntity (offset + ordinal) and in
     * bindValues (index ordinal + 1).
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ID = new Property(1, String.class, "ID", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IsOnline = new Property(3, String.class, "isOnline", false, "IS_ONLINE");
        public final static Property Position = new Property(4, String.class, "position", false, "POSITION");
        public final static Property State = new Property(5, String.class, "state", false, "STATE");
        public final static Property SysCode = new Property(6, String.class, "sysCode", false, "SYS_CODE");
        public final static Property UserCapability = new Property(7, String.class, "userCapability", false, "USER_CAPABILITY");
        public final static Property UserName = new Property(8, String.class, "userName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(9, String.class, "serverAddr", false, "SERVER_ADDR");
    }

    public DoorCollectDao(DaoConfig config) {
        super(config);
    }

    public DoorCollectDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DOOR_COLLECT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT" + //
                " ,'ID' TEXT" + //
                " ,'NAME' TEXT" + //
                " ,'IS_ONLINE' TEXT" + //
                " ,'POSITION' TEXT" + //
                " ,'STATE' TEXT" + //
                " ,'SYS_CODE' TEXT" + //
                " ,'USER_CAPABILITY' TEXT" + //
                " ,'USER_NAME' TEXT" + //
                " ,'SERVER_ADDR' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOOR_COLLECT'");
    }

    @Override
    protected DoorCollect readEntity(Cursor cursor, int offset) {
        DoorCollect entity = new DoorCollect();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns, and a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * offset is where this table's columns begin in the row. For example, with offset 0, _id is
     * column 0 and SERVER_ADDR is column 9. Every column here is nullable, so every field is
     * checked with isNull before it is read.
     */
    @Override
    protected void readEntity(Cursor cursor, DoorCollect entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsOnline(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosition(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSysCode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserCapability(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setServerAddr(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DoorCollect entity) {
        // The statement can be reused across entities, so old bindings are cleared first. Each
        // null field skipped below then binds as SQL NULL instead of a stale value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so an insert gets a new AUTOINCREMENT key from
        // SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String iD = entity.getID();
        if (iD != null) {
            stmt.bindString(2, iD);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String isonline = entity.getIsOnline();
        if (isonline != null) {
            stmt.bindString(4, isonline);
        }
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(5, position);
        }
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(6, state);
        }
        String syscode = entity.getSysCode();
        if (syscode != null) {
            stmt.bindString(7, syscode);
        }
        String usercapability = entity.getUserCapability();
        if (usercapability != null) {
            stmt.bindString(8, usercapability);
        }
        String username = entity.getUserName();
        if (username != null) {
            stmt.bindString(9, username);
        }
        String serveraddr = entity.getServerAddr();
        if (serveraddr != null) {
            stmt.bindString(10, serveraddr);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(DoorCollect entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(DoorCollect entity) {
        // A null entity yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
