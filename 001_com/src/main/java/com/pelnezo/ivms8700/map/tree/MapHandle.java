/*
 * Runs three map requests, map detail, map list and GPS device route, and hands each result to the
 * caller's Handler as a message instead of a return value. Each method returns silently if the
 * handler or activity is missing or finishing, fails at once without a stored session ID, then
 * sends form parameters with sessionID and mimeType json to a URL formatted from an AppConfig
 * pattern and the server URL, using HttpClientManager with a new SyncHttpClient. Map detail and
 * route report 1 or 2, the map list 5 or 6. For map detail and list, Status 206 or 208 sends the
 * user to login instead.
 */
package com.pelnezo.ivms8700.map.tree;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.http.ActivityResponseHandler;
import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.login.LoginActivity;
import com.pelnezo.ivms8700.map.bean.GPSDeviceRoute;
import com.pelnezo.ivms8700.map.bean.MapDetailInfo;
import com.pelnezo.ivms8700.map.bean.MapListItem;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.framework.base.ActivityStack;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**********************************************************************************
 * Title: 〈地图处理类〉
 **********************************************************************************
 */

public class MapHandle {
    /**
     * Shared by getMapDetail and getDeviceRoute for parsing; getMapList builds its own Gson.
     */
    private Gson gson = new Gson();
    /**
     * Needed for finishing checks, toasts and the jump to LoginActivity; results reach the caller
     * only through handler.
     */
    private Activity activity;
    private Handler handler = null;

    /**
     * Neither argument is checked here; with either one null, every request method returns at once
     * without sending a message.
     */
    public MapHandle(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 获取地图的详细信息
     */
    public void getMapDetail(String mapId, int typeId) throws Exception {
        // This early return sends no message at all, so a caller waiting for 1 or 2 gets nothing
        // when the activity is null or already finishing.
        if (handler == null || activity == null || activity.isFinishing()) return;

        // An empty mapId is allowed only with typeId 0 or below: mapId "" with typeId 0 passes,
        // while "" with typeId 1 sends 2.
        if (TextUtils.isEmpty(mapId) && (typeId > 0)) {
            handler.sendEmptyMessage(2);
            return;
        }
        // Only types 0, 1 and 2 reach the server; typeId 3, or -1 with an empty mapId that got
        // past the check above, sends 2.
        if (typeId != 1 && typeId != 2
                && typeId != 0) {
            handler.sendEmptyMessage(2);
            return;
        }

        // 在没有拿到sessionID之前不进行网络访问，直接通知失败
        String sessionID = AppPreferences.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            handler.sendEmptyMessage(2);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("id", mapId);
        params.put("type", typeId);
        params.put("mimeType", "json");
        //请求URL拼接串
        String geturi = String.format(AppConfig.Urls.mapDetailUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug("MapHandle", "url--->" + geturi);
        HttpClientManager.getInstance().request(geturi, params, new JsonResponseHandler(activity, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                // super is called before the finishing check, so the base handler's work still
                // runs after the activity has finished.
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger2.debug("MapHandle", "onFailure response--->" + responseString);
                if (activity.isFinishing()) return;
                handler.sendEmptyMessage(2);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger2.debug("MapHandle", "onSuccess response--->" + response);
                if (activity.isFinishing()) return;
                // An empty body counts as failure (2), not as an empty map.
                if (TextUtils.isEmpty(response)) {
                    handler.sendEmptyMessage(2);
                    return;
                }

                String dynasty = "";
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = JsonUtil.getInt(obj, "Status", 0);
                    // 206 and 208 share one path that differs only in the toast; every other
                    // Status, including any success code, goes to default.
                    switch (status) {
                        case 208:
                        case 206: {
                            // 记录错误信息
                            Logger2.debug("MapHandle", "getMapDetail failed, status is " + status);
                            if (status == 206) {
                                // Toasts go through runOnUiThread so they show on the UI thread
                                // whichever thread runs this callback.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(activity, R.string.session_time_out);
                                    }
                                });
                            } else {// 用户被禁
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(activity, R.string.user_is_prohibited);
                                    }
                                });
                            }
                            // Clears the stored session ID, auto-login flag and password, closes
                            // tracked activities through both MyApplication and ActivityStack,
                            // opens LoginActivity and finishes this activity; the handler receives
                            // no message on this path.
                            AppPreferences.getInstance().setSessionId("");
                            AppPreferences.getInstance().setAutoLogin(false);
                            AppPreferences.getInstance().setPsw("");
                            MyApplication.getInstance().closeAllActivities();
                            ActivityStack.getInstance().finishAll();
                            activity.startActivity(new Intent(activity, LoginActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            activity.finish();
                            return;
                        }
                        default: {
                            dynasty = JsonUtil.getString(obj, "Params", "");
                            // A blank Params is reported as success with no object, so the handler
                            // must accept what 1 with a null obj.
                            if (StringUtil.isBlank(dynasty)) {
                                Logger2.debug("MapHandle", "getMapDetail is null, or empty");
                                handler.sendEmptyMessage(1);
                                return;
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    return;
                }

                // Reaching here means the default branch stored a non-blank Params string in
                // dynasty, since the 206/208 branch and every failure return earlier.
                MapDetailInfo mapDetailInfo;
                try {
                    // A Params text that is not valid JSON for MapDetailInfo throws and is
                    // reported as 2.
                    mapDetailInfo = gson.fromJson(dynasty, MapDetailInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    return;
                }

                // Like a blank Params, a null parse result is sent as 1 without an object.
                if (mapDetailInfo == null) {
                    handler.sendEmptyMessage(1);
                    return;
                }

                Message msg = new Message();
                msg.obj = mapDetailInfo;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, new SyncHttpClient());
    }

    /**
     * 获取地图列表
     */
    public void getMapList() throws Exception {
        // Same silent early return as getMapDetail, so no 5 or 6 arrives while the activity is
        // finishing.
        if (handler == null || activity == null || activity.isFinishing()) return;

        // 在没有拿到sessionID之前不进行网络访问，直接通知失败
        String sessionID = AppPreferences.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            handler.sendEmptyMessage(6);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("mimeType", "json");

        //请求URL拼接串
        String geturi = String.format(AppConfig.Urls.staticMapTreeUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug("MapHandle", "url--->" + geturi);
        //请求网络
        HttpClientManager.getInstance().request(geturi, params, new ActivityResponseHandler(activity) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (activity.isFinishing()) return;
                handler.sendEmptyMessage(6);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger2.debug("MapHandle", "onSuccess response--->" + response);
                if (activity.isFinishing()) return;

                if (TextUtils.isEmpty(response)) {
                    handler.sendEmptyMessage(6);
                    return;
                }

                List<MapListItem> mapListItemList = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = JsonUtil.getInt(obj, "Status", 0);
                    switch (status) {
                        case 208:
                        case 206: {
                            // 记录错误信息
                            Logger2.debug("MapHandle", "getMapDetail failed, status is " + status);
                            if (status == 206) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(activity, R.string.session_time_out);
                                    }
                                });
                            } else {// 用户被禁
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastUtil.show(activity, R.string.user_is_prohibited);
                                    }
                                });
                            }
                            AppPreferences.getInstance().setSessionId("");
                            AppPreferences.getInstance().setAutoLogin(false);
                            AppPreferences.getInstance().setPsw("");
                            MyApplication.getInstance().closeAllActivities();
                            ActivityStack.getInstance().finishAll();
                            activity.startActivity(new Intent(activity, LoginActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            activity.finish();
                            return;
                        }
                        default: {
                            String Params = JsonUtil.getString(obj, "Params", "");
                            // The TypeToken keeps the generic type LinkedList<MapListItem>, so
                            // Gson builds MapListItem objects; a raw List type would give maps
                            // instead.
                            Type stringStringMap = new TypeToken<LinkedList<MapListItem>>() {
                            }.getType();
                            // Gson returns null for empty input, which sends 6; a JSON array
                            // yields a LinkedList that replaces the empty ArrayList created above.
                            mapListItemList = new Gson().fromJson(Params, stringStringMap);
                            if (mapListItemList == null) {
                                // 填充数据失败
                                handler.sendEmptyMessage(6);
                            } else {
                                Message message = new Message();
                                message.obj = mapListItemList;
                                // Success is code 5 with the list as obj; the list may be empty if
                                // the server sent an empty array.
                                message.what = 5;
                                handler.sendMessage(message);
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse or JSON error, including a Params that is not an array, is logged
                    // and reported as 6.
                    Logger2.error("MapHandle", "generatePlatformIdList is err " + e.getMessage());
                    handler.sendEmptyMessage(6);
                }
                return;
            }
        }, new SyncHttpClient());
    }

    /**
     * 获取GPS设备行车路线
     */
    public void getDeviceRoute(String sysCode, String startTime, String endTime, final int index) {
        // index is not sent to the server; it is handed back in arg1 of the success message and
        // must be final because the anonymous handler reads it.
        if (handler == null || activity == null || activity.isFinishing()) return;

        // 在没有拿到sessionID之前不进行网络访问，直接通知失败
        String sessionID = AppPreferences.getInstance().getSessionId();
        if (TextUtils.isEmpty(sessionID)) {
            // A missing session here sends 2, like the other failure paths of this method.
            handler.sendEmptyMessage(2);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        // sysCode, startTime and endTime are sent as given; nothing here checks their format or
        // that startTime comes before endTime.
        params.put("syscode", sysCode);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("mimeType", "json");

        //请求URL拼接串
        String geturi = String.format(AppConfig.Urls.gpsDeviceRouteUrl, AppConfig.Urls.getServerUrl());
        Logger2.debug("MapHandle", "url--->" + geturi);
        //请求网络
        HttpClientManager.getInstance().request(geturi, params, new JsonResponseHandler(activity, false) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger2.debug("MapHandle", "onFailure response--->" + responseString);
                if (activity.isFinishing()) return;
                handler.sendEmptyMessage(2);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger2.debug("MapHandle", "onSuccess response--->" + response);
                if (activity.isFinishing()) return;

                if (TextUtils.isEmpty(response)) {
                    handler.sendEmptyMessage(2);
                    return;
                }

                try {
                    // The whole response is parsed as GPSDeviceRoute, so its top-level
                    // Description, Status and Params keys map straight to that class's fields.
                    GPSDeviceRoute gpsDeviceRoute = gson.fromJson(response, GPSDeviceRoute.class);
                    // Only Status 200 counts as success; 206 and 208 get no session handling here
                    // and are reported as 2 like any other status.
                    if (gpsDeviceRoute != null && 200 == gpsDeviceRoute.getStatus()) {
                        // 提交消息传递数据
                        Message msg = new Message();
                        msg.obj = gpsDeviceRoute;
                        // arg1 carries the caller's index back unchanged; what 1 with the route as
                        // obj means success.
                        msg.arg1 = index;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        // 填充数据失败
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a type mismatch in any route point is reported as 2.
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }, new SyncHttpClient());
    }
}
