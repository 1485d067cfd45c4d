/*
 * Holds one greenDAO DAO per entity table, all sharing a single database handle. The constructor
 * clones each table's config from the supplied map and gives the clone an identity scope of the
 * requested type, so entity caches belong to this session only. It then creates each DAO over its
 * clone and registers it under its entity class, which lets the base session route generic calls
 * by entity type. clear empties those caches without touching the database.
 */
package com.pelnezo.ivms8700.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cameraCollectDaoConfig;
    private final DaoConfig doorCollectDaoConfig;
    private final DaoConfig gestureDataDaoConfig;
    private final DaoConfig lastMapInfoDaoConfig;
    private final DaoConfig mapSearchDataDaoConfig;

    private final CameraCollectDao cameraCollectDao;
    private final DoorCollectDao doorCollectDao;
    private final GestureDataDao gestureDataDao;
    private final LastMapInfoDao lastMapInfoDao;
    private final MapSearchDataDao mapSearchDataDao;

    /**
     * The map must hold a config for all five DAO classes; a missing entry makes get return null
     * and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up below from being shared with other sessions
        // built from the same map.
        cameraCollectDaoConfig = daoConfigMap.get(CameraCollectDao.class).clone();
        cameraCollectDaoConfig.initIdentityScope(type);

        doorCollectDaoConfig = daoConfigMap.get(DoorCollectDao.class).clone();
        doorCollectDaoConfig.initIdentityScope(type);

        gestureDataDaoConfig = daoConfigMap.get(GestureDataDao.class).clone();
        gestureDataDaoConfig.initIdentityScope(type);

        lastMapInfoDaoConfig = daoConfigMap.get(LastMapInfoDao.class).clone();
        lastMapInfoDaoConfig.initIdentityScope(type);

        mapSearchDataDaoConfig = daoConfigMap.get(MapSearchDataDao.class).clone();
        mapSearchDataDaoConfig.initIdentityScope(type);

        cameraCollectDao = new CameraCollectDao(cameraCollectDaoConfig, this);
        doorCollectDao = new DoorCollectDao(doorCollectDaoConfig, this);
        gestureDataDao = new GestureDataDao(gestureDataDaoConfig, this);
        lastMapInfoDao = new LastMapInfoDao(lastMapInfoDaoConfig, this);
        mapSearchDataDao = new MapSearchDataDao(mapSearchDataDaoConfig, this);

        // Registration links each entity class to its DAO, so the base session's generic methods
        // can find the right DAO for an entity.
        registerDao(CameraCollect.class, cameraCollectDao);
        registerDao(DoorCollect.class, doorCollectDao);
        registerDao(GestureData.class, gestureDataDao);
        registerDao(LastMapInfo.class, lastMapInfoDao);
        registerDao(MapSearchData.class, mapSearchDataDao);
    }

    /**
     * Only drops cached entity instances; later loads read fresh rows from the database.
     */
    public void clear() {
        cameraCollectDaoConfig.getIdentityScope().clear();
        doorCollectDaoConfig.getIdentityScope().clear();
        gestureDataDaoConfig.getIdentityScope().clear();
        lastMapInfoDaoConfig.getIdentityScope().clear();
        mapSearchDataDaoConfig.getIdentityScope().clear();
    }

    public CameraCollectDao getCameraCollectDao() {
        return cameraCollectDao;
    }

    public DoorCollectDao getDoorCollectDao() {
        return doorCollectDao;
    }

    public GestureDataDao getGestureDataDao() {
        return gestureDataDao;
    }

    public LastMapInfoDao getLastMapInfoDao() {
        return lastMapInfoDao;
    }

    public MapSearchDataDao getMapSearchDataDao() {
        return mapSearchDataDao;
    }

}
