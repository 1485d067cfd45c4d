/*
 * Maps CameraCollect objects to the CAMERA_COLLECT table for greenDAO. createTable and dropTable
 * issue the DDL, readEntity copies a cursor row into an entity, and bindValues copies an entity
 * into an insert or update statement. The Properties ordinals, the cursor offsets and the
 * statement indexes must stay in step with the column order in createTable. The numeric _id column
 * is the key, and it is written back into the entity after an insert.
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
 * DAO for table "CAMERA_COLLECT".
 */
public class CameraCollectDao extends AbstractDao<CameraCollect, Long> {

    public static final String TABLENAME = "CAMERA_COLLECT";

    /**
     * Column metadata. Each ordinal is the column's position counting _id as 0. A new column
     * therefore needs the same position here, in createTable, in readEntity (offset + ordinal) and
     * in bindValues (index ordinal + 1).
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ID = new Property(1, String.class, "ID", false, "ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property IsOnline = new Property(3, String.class, "isOnline", false, "IS_ONLINE");
        public final static Property SysCode = new Property(4, String.class, "sysCode", false, "SYS_CODE");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property UserCapability = new Property(6, String.class, "userCapability", false, "USER_CAPABILITY");
        public final static Property UserName = new Property(7, String.class, "userName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(8, String.class, "serverAddr", false, "SERVER_ADDR");
        public final static Property IsEzvizDevice = new Property(9, int.class, "isEzvizDevice", false, "IS_EZVIZ_DEVICE");
        public final static Property EzvizCameraId = new Property(10, String.class, "ezvizCameraId", false, "EZVIZ_CAMERA_ID");
    }

    public CameraCollectDao(DaoConfig config) {
        super(config);
    }

    public CameraCollectDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails if the table already exists; with true it
        // does nothing in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'CAMERA_COLLECT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT" + //
                " ,'ID' TEXT" + //
                " ,'NAME' TEXT" + //
                " ,'IS_ONLINE' TEXT" + //
                " ,'SYS_CODE' TEXT" + //
                " ,'TYPE' TEXT" + //
                " ,'USER_CAPABILITY' TEXT" + //
                " ,'USER_NAME' TEXT" + //
                " ,'SERVER_ADDR' TEXT" + //
                " ,'IS_EZVIZ_DEVICE' INTEGER NOT NULL" + //
                " ,'EZVIZ_CAMERA_ID' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CAMERA_COLLECT'");
    }

    @Override
    protected CameraCollect readEntity(Cursor cursor, int offset) {
        CameraCollect entity = new CameraCollect();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is the first of this table's columns in the row, and a NULL there gives a null
        // key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * offset is where this table's columns start in the cursor row. For example, with offset 0,
     * _id is read from column 0 and EZVIZ_CAMERA_ID from column 10. Nullable columns are checked
     * with isNull first, so a NULL key stays null instead of reading as 0.
     */
    @Override
    protected void readEntity(Cursor cursor, CameraCollect entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsOnline(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSysCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserCapability(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setServerAddr(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // No isNull check here, because the column is NOT NULL and the field is a primitive int.
        entity.setIsEzvizDevice(cursor.getInt(offset + 9));
        entity.setEzvizCameraId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CameraCollect entity) {
        // Clearing first matters because a compiled statement can be reused across entities. A
        // null field is skipped below, so it must bind as SQL NULL rather than keep the previous
        // entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite picks the next AUTOINCREMENT
        // key.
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
        String syscode = entity.getSysCode();
        if (syscode != null) {
            stmt.bindString(5, syscode);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }
        String usercapability = entity.getUserCapability();
        if (usercapability != null) {
            stmt.bindString(7, usercapability);
        }
        String username = entity.getUserName();
        if (username != null) {
            stmt.bindString(8, username);
        }
        String serveraddr = entity.getServerAddr();
        if (serveraddr != null) {
            stmt.bindString(9, serveraddr);
        }
        // Bound unconditionally, since the primitive has no null state.
        stmt.bindLong(10, entity.getIsEzvizDevice());
        String ezvizcameraid = entity.getEzvizCameraId();
        if (ezvizcameraid != null) {
            stmt.bindString(11, ezvizcameraid);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(CameraCollect entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(CameraCollect entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
