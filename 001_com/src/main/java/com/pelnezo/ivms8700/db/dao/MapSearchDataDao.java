/*
 * Maps MapSearchData objects to rows of a four-column SQLite table: a nullable auto-increment id
 * plus three required text columns. The static methods create and drop the table. The overrides
 * convert between cursor rows, bound statement values and entity fields. Column positions match
 * across Properties, the CREATE statement and the cursor offsets.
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
 * DAO for table "MAP_SEARCH_DATA".
 */
public class MapSearchDataDao extends AbstractDao<MapSearchData, Long> {

    /**
     * Used by greenDAO to build its SQL statements.
     */
    public static final String TABLENAME = "MAP_SEARCH_DATA";

    /**
     * Properties of entity MapSearchData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal, so 0 to 3 must stay aligned with
         * the cursor offsets and bind indexes below. `true` marks `_id` as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property ServerAddr = new Property(2, String.class, "serverAddr", false, "SERVER_ADDR");
        public final static Property KeyWord = new Property(3, String.class, "keyWord", false, "KEYWORD");
    }

    ;


    /**
     * Creates the DAO without a session.
     */
    public MapSearchDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor used by DaoSession, which gives the DAO its session.
     */
    public MapSearchDataDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, true yields "CREATE TABLE IF NOT EXISTS 'MAP_SEARCH_DATA' (...)", which
        // does nothing when the table already exists; false fails if it does.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MAP_SEARCH_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_NAME' TEXT NOT NULL ," + // 1: userName
                "'SERVER_ADDR' TEXT NOT NULL ," + // 2: serverAddr
                "'KEYWORD' TEXT NOT NULL );"); // 3: keyWord
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_SEARCH_DATA'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected MapSearchData readEntity(Cursor cursor, int offset) {
        // The offset lets this read a row whose columns start partway through a wider cursor. Only
        // the id is null-checked, because the text columns are declared NOT NULL.
        MapSearchData entity = new MapSearchData( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // userName
                cursor.getString(offset + 2), // serverAddr
                cursor.getString(offset + 3) // keyWord
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the same offset; a NULL id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, MapSearchData entity, int offset) {
        // Refreshes an existing object in place, in the same column order as the constructor-based
        // read.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.getString(offset + 1));
        entity.setServerAddr(cursor.getString(offset + 2));
        entity.setKeyWord(cursor.getString(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapSearchData entity) {
        // Clearing first matters because greenDAO reuses compiled statements; without it a
        // previous entity's id could stay bound.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL), so SQLite assigns the next autoincrement
        // value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes are one-based, one above the property ordinals. Android's bindString
        // rejects null, so all three text fields must be set before insert, matching the NOT NULL
        // columns.
        stmt.bindString(2, entity.getUserName());
        stmt.bindString(3, entity.getServerAddr());
        stmt.bindString(4, entity.getKeyWord());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(MapSearchData entity, long rowId) {
        // Writes the row id SQLite generated back into the entity, so it can be updated or deleted
        // by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long getKey(MapSearchData entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows update calls for existing rows.
        return true;
    }
}
