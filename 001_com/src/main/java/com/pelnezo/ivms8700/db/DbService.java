/*
 * Single access point to the local database tables: favourite cameras and doors, gesture data,
 * last map info and map search history. The first getInstance call takes the application's DAO
 * session and caches one DAO per table. Every other method delegates directly to those cached
 * DAOs, so the session must already exist when getInstance is first called.
 */
package com.pelnezo.ivms8700.db;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.db.dao.CameraCollect;
import com.pelnezo.ivms8700.db.dao.CameraCollectDao;
import com.pelnezo.ivms8700.db.dao.DaoSession;
import com.pelnezo.ivms8700.db.dao.DoorCollect;
import com.pelnezo.ivms8700.db.dao.DoorCollectDao;
import com.pelnezo.ivms8700.db.dao.GestureData;
import com.pelnezo.ivms8700.db.dao.GestureDataDao;
import com.pelnezo.ivms8700.db.dao.LastMapInfo;
import com.pelnezo.ivms8700.db.dao.LastMapInfoDao;
import com.pelnezo.ivms8700.db.dao.MapSearchData;
import com.pelnezo.ivms8700.db.dao.MapSearchDataDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DbService {

    private static DbService instance;

    private DaoSession daoSession;

    private CameraCollectDao cameraCollectDao;
    private DoorCollectDao doorCollectDao;
    private GestureDataDao gestureDataDao;
    private LastMapInfoDao lastMapInfoDao;
    private MapSearchDataDao mapSearchDataDao;

    private DbService() {
    }

    /**
     * Static synchronized, so concurrent first calls cannot create two instances. The DAOs are
     * fetched once here and reused for the life of the process.
     */
    public static synchronized DbService getInstance() {

        if (instance == null) {
            instance = new DbService();

            instance.daoSession = MyApplication.getDaoSession();

            instance.cameraCollectDao = instance.daoSession.getCameraCollectDao();
            instance.doorCollectDao = instance.daoSession.getDoorCollectDao();
            instance.gestureDataDao = instance.daoSession.getGestureDataDao();
            instance.lastMapInfoDao = instance.daoSession.getLastMapInfoDao();
            instance.mapSearchDataDao = instance.daoSession.getMapSearchDataDao();
        }

        return instance;
    }


    /**
     * greenDAO appends this string to the entity's SELECT statement, so it should be a clause such
     * as a WHERE condition. Its '?' placeholders are filled from selectionArg in order. Errors
     * surface as exceptions to the caller.
     */
    public List<LastMapInfo> queryLastMapInfos(String sql, String... selectionArg) throws Exception {

        return lastMapInfoDao.queryRaw(sql, selectionArg);
    }


    /**
     * Same contract as queryLastMapInfos: the text is appended to the select-all statement for the
     * camera favourites table.
     */
    public List<CameraCollect> queryCameraCollects(String sql, String... selectionArg) throws Exception {

        return cameraCollectDao.queryRaw(sql, selectionArg);
    }

    /**
     * Same raw-clause contract as the other query methods, applied to the door favourites table.
     */
    public List<DoorCollect> queryDoorCollects(String sql, String... selectionArg) throws Exception {

        return doorCollectDao.queryRaw(sql, selectionArg);
    }

    /**
     * Same raw-clause contract, applied to the gesture data table.
     */
    public List<GestureData> queryGestureData(String sql, String... selectionArg) throws Exception {

        return gestureDataDao.queryRaw(sql, selectionArg);
    }


    /**
     * Same raw-clause contract, applied to the map search table.
     */
    public List<MapSearchData> queryMapSearchData(String sql, String... selectionArg) throws Exception {

        return mapSearchDataDao.queryRaw(sql, selectionArg);
    }

    /**插入  如果存在就更新*/
    public long insertCameraCollect(CameraCollect collect) {

        // Returns the row id of the inserted or replaced row.
        return cameraCollectDao.insertOrReplace(collect);
    }

    /**插入  如果存在就更新*/
    public long insertDoorCollect(DoorCollect collect) {

        return doorCollectDao.insertOrReplace(collect);
    }

    /**插入  如果存在就更新*/
    public long insertGestureData(GestureData gestureData) {

        return gestureDataDao.insertOrReplace(gestureData);
    }

    /**插入  如果存在就更新*/
    public long insertMapSearchData(MapSearchData msd) {

        return mapSearchDataDao.insertOrReplace(msd);
    }

    /**
     * Like the other inserts, it replaces any row with the same key and returns the row id.
     */
    public long insertLastMapInfo(LastMapInfo info){
        return lastMapInfoDao.insertOrReplace(info);
    }


    /**
     * Empties the whole map search table; nothing is filtered by user or server.
     */
    public void deleteAllMapSearchData() {

        mapSearchDataDao.deleteAll();
    }

    public void deleteCameraCollect(CameraCollect collect) {

        cameraCollectDao.delete(collect);
    }

    public void deleteDoorCollect(DoorCollect collect) {

        doorCollectDao.delete(collect);
    }

    /**
     * Deletes by primary key; a key with no row simply deletes nothing.
     */
    public void deleteGestureData(long lId) {

        gestureDataDao.deleteByKey(lId);
    }


    public QueryBuilder<CameraCollect> getCameraCollectBuilder() {

        // Locks on the same class monitor as getInstance. It reads the DAO from the session, which
        // hands back the same object cached in the field.
        synchronized (DbService.class) {

            return daoSession.getCameraCollectDao().queryBuilder();
        }
    }

}
