/*
 * Fetches what a camera needs for live view or recorded playback through a chain of asynchronous
 * requests and hands the result to a LoadListener. A load call stores its parameters and requests
 * camera info, then device info for that camera's device; dispatchVideo builds a LocalVideo from
 * both, and for playback queryRecordInfo then asks for recordings, which parseRecordResponse
 * stores in LoginInfoStore. The fields cameraInfo, deviceInfo, the time range and streamType carry
 * data between callbacks, and static PlaybackState fields (selectedFiles, selectedIndex,
 * mediumType) are read and written along the way. The listener should be set before a load starts,
 * since each step reads it when its response arrives. The camera and device steps stop with no
 * listener call when no session id is stored.
 */
package com.pelnezo.ivms8700.live.info;

import android.app.Activity;

import com.pelnezo.ivms8700.http.HttpClientManager;
import com.pelnezo.ivms8700.http.JsonResponseHandler;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.bean.CameraInfo;
import com.pelnezo.ivms8700.live.bean.CameraInfoBody;
import com.pelnezo.ivms8700.live.bean.DeviceInfo;
import com.pelnezo.ivms8700.live.bean.DeviceInfoBody;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.playback.PlaybackBaseFragment;
import com.pelnezo.ivms8700.playback.PlaybackState;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgItem;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgParams;
import com.pelnezo.ivms8700.playback.bean.Message;
import com.pelnezo.ivms8700.playback.bean.RecordBody;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.TimeConvert;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * 直播、回看视频信息数据加载类
 */
public class LiveInfoLoader {
    /**
     * Assigned by setCamera; the identifiers the requests use are copied out of it into cameraId
     * and sysCode.
     */
    private Camera camera;
    /**
     * Sent as cameraID in the camera-info request only when the matching AppPreferences switch is
     * on; otherwise null is passed for that parameter.
     */
    private String cameraId;
    private String sysCode;
    private final String tag = getClass().getSimpleName();
    // 视频信息
    private LocalVideo liveVideo;
    /**
     * Built by dispatchVideo for playback and handed to the listener only after the recording
     * query succeeds; setPlaybackVideo can also replace it from outside.
     */
    private LocalVideo playbackVideo;

    /**
     * Set only by loadLive and copied into every LocalVideo by fillVideo, so a playback load
     * reuses whatever value the last live load left, or 0 before any.
     */
    private int streamType;
    /**
     * Both bounds hold the caller's Calendar objects as passed; queryRecordInfo may change
     * beginTime's time zone.
     */
    private Calendar beginTime;
    private Calendar endTime;

    /**
     * When set, this wins over activity in getActivity, which resolves the host each time a
     * request is built.
     */
    private PlaybackBaseFragment activityProvider;
    private Activity activity;

    /**
     * Binds the loader to a plain Activity; the listener still has to be set separately.
     */
    public LiveInfoLoader(String sysCode, String cameraId, Activity hostActivity) {
        this.sysCode = sysCode;
        this.cameraId = cameraId;
        this.activity = hostActivity;
    }

    public LiveInfoLoader(String sysCode, String cameraId, PlaybackBaseFragment activityProvider) {
        this.sysCode = sysCode;
        this.cameraId = cameraId;
        this.activityProvider = activityProvider;
    }

    /**
     * Starts with empty sysCode and cameraId, so setCamera or setCameraId has to be called before
     * loading.
     */
    public LiveInfoLoader(PlaybackBaseFragment activityProvider) {
        this("","",activityProvider);
    }


    /**
     * 加载直播所需相关信息
     *
     * @param streamType
     */
    public void loadLive(int streamType) {
        this.streamType = streamType;
        // With the preference off, null is passed for the cameraID parameter and only sysCode
        // identifies the camera in the request.
        String serialNumer = AppPreferences.getInstance().isLiveCameraIdEnabled() ? cameraId : null;
        // The true flag routes the chain to the live branch of dispatchVideo, which reports
        // liveVideo directly without a recording query.
        loadCameraInfo(sysCode, serialNumer, true);
    }

    /**
     * 加载回看所需相关信息
     *
     * @param beginTime
     * @param endTime
     */
    public void loadPlayback(Calendar beginTime, Calendar endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        // false sends the chain into the playback branch, which ends with a recording query over
        // beginTime to endTime.
        loadCameraInfo(sysCode, AppPreferences.getInstance().isPlaybackCameraIdEnabled() ? cameraId : null, false);
    }

    /**
     * Like loadPlayback, but the guid and recordPos given here replace the values the server
     * returns for the camera, and those then steer applyGuid and applyRecordPos.
     */
    public void loadRecordPlayback(Calendar beginTime, Calendar endTime,String guid,String recordPos) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        loadCameraInfoForPlayback(sysCode, AppPreferences.getInstance().isPlaybackCameraIdEnabled() ? cameraId : null, false,guid,recordPos);
    }

    /**
     * The fragment host takes priority; the plain activity is used only when the loader was built
     * without a fragment.
     */
    private Activity getActivity() {
        return activityProvider != null ? activityProvider.getHostActivity() : activity;
    }

    /**
     * 获取监控点信息
     *
     * @param sysCode
     * @param cameraID
     * @param bLive
     */
    private void loadCameraInfo(String sysCode, String cameraID, final boolean bLive) {
        // A blank session ends the load without calling the listener, so the caller gets neither
        // onError nor onVideoLoaded.
        final String sessionID = AppPreferences.getInstance().getSessionId();
        if (StringUtil.isBlank(sessionID)) {
            return;
        }

        // 清空数据
        cameraInfo = null;
        // Resetting deviceInfo matters for cascade devices: a failed device lookup then builds a
        // fresh empty DeviceInfo instead of reusing the previous camera's device.
        deviceInfo = null;

        RequestParams params = new RequestParams();

        params.put("sessionID", sessionID);
        params.put("sysCode", sysCode);
        params.put("cameraID", cameraID);
        // cameraInfoUrl is filled with the server base URL through String.format.
        String url = String.format(AppConfig.Urls.cameraInfoUrl, AppConfig.Urls.getServerUrl());
        Logger2.i(tag, "url--->" + url);

        HttpClientManager.getInstance().request(url, params,
                new JsonResponseHandler(getActivity(), false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.i(tag, "onSuccess response getCameraInfo--->" + response);
                        CameraInfoBody body = (CameraInfoBody) HttpClientManager.getInstance().parseJson(response,
                                CameraInfoBody.class);
                        // A missing body or any status other than 200 ends the chain here with
                        // onError and a recorded error code.
                        if (body == null || body.getStatus() != 200) {
                            if (listener != null) {
                                listener.onError();
                            }
                            // 报错，监控点数据有问题。
                            ErrorsManager.getInstance().setLastError(5609);
                            return;
                        }
                        cameraInfo = body.getParams();
                        // A successful response without params ends the chain here and reports
                        // an error to the listener.
                        if (cameraInfo != null) {
                            // 获取设备信息
                            loadDeviceInfo(cameraInfo.getDeviceID(),
                                    cameraInfo.getCascadeFlag(), bLive);
                        } else if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable throwable) {
                        // A network-level failure records the same code as a bad status, then
                        // reports onError.
                        Logger2.i(tag, "onFailure response ---> " + response);
                        super.onFailure(statusCode, headers, response, throwable);
                        // 报错：返回网络请求错误码
                        ErrorsManager.getInstance().setLastError(5609);
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                });

    }

    /**
     * Results of the first two requests; they live on the instance so later callbacks and
     * getCameraInfo can read them.
     */
    private CameraInfo cameraInfo;
    private DeviceInfo deviceInfo;

    /**
     * 设备信息
     *
     * @param deviceID
     * @param bLive
     */
    private void loadDeviceInfo(final String deviceID, final int cascadeFlag, final boolean bLive) {
        final String sessionID = AppPreferences.getInstance().getSessionId();
        if (StringUtil.isBlank(sessionID)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("sessionID", sessionID);
        params.put("deviceID", deviceID);
        String url = String.format(AppConfig.Urls.deviceInfoUrl, AppConfig.Urls.getServerUrl());
        Logger2.i(tag, "url--->" + url);

        HttpClientManager.getInstance().request(url, params,
                new JsonResponseHandler(getActivity(), false){

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                        // Unlike the camera step, a failed device request reports onError without
                        // recording an error code.
                        super.onFailure(statusCode, headers, response, throwable);
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.d(tag, "onSuccess response device--->" + statusCode);
                        // Checked on the raw text before parsing, so fillVideo can tell a response
                        // that names UserCapability from one that omits it: a named but null field
                        // yields "" and an absent field yields null.
                        boolean gotUserCapability = response.contains("UserCapability");

                        DeviceInfoBody body = (DeviceInfoBody) HttpClientManager.getInstance().parseJson(response,
                                DeviceInfoBody.class);
                        // Three outcomes: a usable device goes to dispatchVideo; a failed lookup
                        // for a cascade camera (cascadeFlag 1) still proceeds with an empty
                        // DeviceInfo; any other failure reports onVideoLoaded(null) rather than
                        // onError.
                        if (body != null && body.getStatus() == 200 && body.getParams() != null) {
                            deviceInfo = body.getParams();
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                            }
                            dispatchVideo(bLive, deviceInfo, gotUserCapability);
                        } else if (1 == cascadeFlag) {
                            // 级联设备
                            if (deviceInfo == null) {
                                deviceInfo = new DeviceInfo();
                            }
                            dispatchVideo(bLive, deviceInfo, gotUserCapability);
                        } else {
                            if (listener != null) {
                                // The listener has to treat a null video as a failed load, since
                                // this path does not call onError.
                                listener.onVideoLoaded(null);
                            }
                        }
                    }
                });
    }

    /**
     * 构建直播或回看视频对象。
     *
     * @param bLive
     * @param deviceInfo
     * @param gotUserCapability 当前用户能否私有云台
     */
    private void dispatchVideo(boolean bLive, DeviceInfo deviceInfo, boolean gotUserCapability) {
        // Returns without notifying the listener if either result is missing, for example when a
        // newer load has cleared cameraInfo before this callback runs.
        if (null == cameraInfo || null == deviceInfo) {
            return;
        }

        // Taken from cameraInfo; for playback it also picks the recording query kind below, 0 for
        // VRM and any other value for NCG.
        int cascadeFlag = cameraInfo.getCascadeFlag();
        if (bLive) {
            // 直播
            liveVideo = new LocalVideo();
            fillVideo(liveVideo, deviceInfo, gotUserCapability);
            liveVideo.setCascadeFlag(cascadeFlag);
            if (1 == cascadeFlag) {
                // 级联设备，设置国标编号
                liveVideo.setGbSysCode(cameraInfo.getGbSysCode());
            }
            Logger2.i(tag, "getDeviceInfo," + "cascadeFlag=" + liveVideo.getCascadeFlag());
            // Live loading ends here: with no recording query, the listener gets the video as soon
            // as device info is in.
            if (listener != null) {
                listener.onVideoLoaded(liveVideo);
            }
        } else {
            // 回放
            playbackVideo = new LocalVideo();
            fillVideo(playbackVideo, deviceInfo, gotUserCapability);
            playbackVideo.setCascadeFlag(cascadeFlag);
            if (1 == cascadeFlag) {
                // 级联设备，设置国标编号
                playbackVideo.setGbSysCode(cameraInfo.getGbSysCode());
            }

            // 开始查询回放数据
            int[] types = {1, 2, 4, 0x10};
            // The cascade flag is passed as recordType, so a cascade camera (1) is queried through
            // NCG and an ordinary one (0) through VRM; the types array is sent only in the VRM
            // query.
            queryRecordInfo(beginTime, endTime, types, cascadeFlag);
        }
    }

    /**
     * 填充视频信息
     */
    private void fillVideo(LocalVideo video, DeviceInfo deviceInfo, boolean gotUserCapability) {
        // Login data may be absent; authority, cnid and MAG fields are then left unset on the
        // video.
        LoginData loginData = LoginInfoStore.getInstance().getLoginData();
        // 监控点信息
        if (null != cameraInfo) {
            video.setName(cameraInfo.getName());
            video.setCamearID(cameraInfo.getSysCode());
            video.setDeviceID(cameraInfo.getDeviceID());
            video.setRecordPos(cameraInfo.getRecordPos());
            video.setPnid((cameraInfo.getDeviceNetID()));

            //鱼眼信息
            video.setFishEyeFlag(cameraInfo.getFishEyeFlag());
            video.setFishEyeType(cameraInfo.getFishEyeType());
        }
        // 设备信息
        video.setDeviceName(deviceInfo.getDeviceName());
        video.setDeviceType(deviceInfo.getDeviceType());
        video.setIndexCode(deviceInfo.getIndexCode());
        video.setPassword(deviceInfo.getPassword());
        // streamType comes from the last loadLive call, playback videos included.
        video.setStreamType(streamType);
        video.setUserName(deviceInfo.getUserName());
        video.setAnalogVoiceChannelNum(deviceInfo.getAnalogVoiceChannelNum());
        video.setDigitVoiceChannelNum(deviceInfo.getDigitVoiceChannelNum());
        if (gotUserCapability) {
            // 私有云台
            String caps = deviceInfo.getUserCapability();
            // A named but null capability becomes "" so it stays distinguishable from an absent
            // one, which stores null.
            video.setUserCapability(caps == null ? "" : caps);
        } else {
            video.setUserCapability(null);
        }

        // Runs for every filled video, live included, so a live load also replaces
        // PlaybackState.selectedFiles when the camera has guids.
        applyGuid();

        if (null != loginData) {
            // MAG、登录、角色信息
            MAGServer mS = loginData.getMAGServer();
            int auth = loginData.getUserAuthority();
            video.setAuth(auth);

            video.setCnid(loginData.getAppNetID());

            // mag相关
            if (null != mS) {
                video.setDeviceMAGIP(mS.getMAGAddr());
                video.setDeviceMAGPort(mS.getMAGStreamSerPort());
                video.setDeviceMAGTalkPort(mS.getMAGTalkSerPort());
            }
        }
    }


    /**
     * 存储类型
     */
    private void applyRecordPos() {
        // Expects cameraInfo to be set, which dispatchVideo has checked before the recording query
        // starts.
        String recordPos = cameraInfo.getRecordPos();
        if (!StringUtil.isBlank(recordPos)) {
            // Only the first comma-separated value counts: "3,5" sets mediumType to 3. A
            // non-numeric first value is caught and leaves mediumType as it was.
            String[] recordPosArr = recordPos.split(",");
            try {
                if (recordPosArr.length > 0) {
                    PlaybackState.mediumType = Integer.valueOf(recordPosArr[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 云存储录像列表的guid
     */
    private void applyGuid() {
        if (cameraInfo != null) {
            String guids = cameraInfo.getGuid();
            if (!StringUtil.isBlank(guids)) {
                // split drops trailing empty strings, so a guid string of only commas gives a
                // zero-length array and leaves selectedFiles untouched.
                String[] guidArr = guids.split(",");
                if (guidArr.length > 0) {
                    // Static, so the value outlives this loader; the VRM query later picks one
                    // entry by PlaybackState.selectedIndex.
                    PlaybackState.selectedFiles = guidArr;
                }
            }
        }
    }

    /**
     * 查询回放数据
     *
     * @param recordType    0 查询VRM录像，其他值查询NCG录像
     */
    private void queryRecordInfo(
            final Calendar beginTime, final Calendar endTime, int[] recordTypes,
            final int recordType) {
        // Missing login data or MAG server ends the query silently, so the listener is never
        // called and playbackVideo is never delivered.
        LoginData loginDataResult = LoginInfoStore.getInstance().getLoginData();
        if (null == loginDataResult) {
            return;
        }

        MAGServer mS = loginDataResult.getMAGServer();
        if (null == mS) {
            return;
        }

        int recType = recordType;
        String url = null;
        StringBuffer xml = new StringBuffer();


        // Non-zero recordType builds the NCG condition keyed by gbSysCode with formatNcgTime
        // times; zero builds the VRM condition keyed by sysCode with an optional guid and storage
        // type.
        if (recType != 0) {
            // The record position is parsed again only while the first guid is selected; otherwise
            // mediumType keeps its earlier value.
            if (PlaybackState.selectedIndex == 0) {
                applyRecordPos();//存储类型
            }
            int recPos = PlaybackState.mediumType;
            // Remaps the stored medium before sending: 4 becomes 6, 5 becomes 3, and any other
            // value passes through, so mediumType 2 sends RecordPos 2.
            if (4 == recPos) {
                recPos = 6;
            }
            if (5 == recPos) {
                recPos = 3;
            }
            xml.append("<QueryCondition>");
            xml.append("<CameraIndexcode>")
                    .append(cameraInfo.getGbSysCode()).append("</CameraIndexcode>");
            xml.append("<BeginTime>").append(TimeConvert.formatNcgTime(beginTime)).append("</BeginTime>");
            xml.append("<EndTime>").append(TimeConvert.formatNcgTime(endTime)).append("</EndTime>");
            xml.append("<RecordPos>").append(recPos).append("</RecordPos>");
            xml.append("<RecordType>23</RecordType>");
            xml.append("<FromIndex>1</FromIndex>");
            xml.append("<ToIndex>10</ToIndex>");
            xml.append("</QueryCondition>");
        } else {
            xml.append("<QueryCondition>");//传入的QueryCondition 而不是CloudStorage
            xml.append("<cameraindexcode>").append(cameraInfo.getSysCode()).append("</cameraindexcode>");
            // Guid and StorageType are sent only when applyGuid has stored a non-empty guid array.
            if (null != PlaybackState.selectedFiles && PlaybackState.selectedFiles.length > 0) {
                // An index past the end falls back to the first guid and resets selectedIndex, so
                // two guids with index 2 send guid 0 and set index 0; a negative index sends no
                // Guid element.
                if (PlaybackState.selectedFiles.length < PlaybackState.selectedIndex + 1){
                    xml.append("<Guid>").append(PlaybackState.selectedFiles[0]).append("</Guid>");
                    PlaybackState.selectedIndex = 0;
                }else if (PlaybackState.selectedFiles.length > PlaybackState.selectedIndex && PlaybackState.selectedIndex > -1) {
                    xml.append("<Guid>").append(PlaybackState.selectedFiles[PlaybackState.selectedIndex]).append("</Guid>");
                }
                // Runs after the fallback above, so a reset index also refreshes mediumType from
                // recordPos before StorageType is written.
                if (PlaybackState.selectedIndex == 0) {
                    applyRecordPos();//存储类型
                }
                // StorageType is mediumType minus one except for 5: mediumType 3 gives 2, and 5
                // gives 5-3 = 2.
                if (PlaybackState.mediumType != 5){
                    xml.append("<StorageType>").append(PlaybackState.mediumType-1).append("</StorageType>");
                }else{
                    xml.append("<StorageType>").append(PlaybackState.mediumType-3).append("</StorageType>");
                }
            }
            // For mediumType 4 the times go out as epoch seconds; setTimeZone keeps the Calendar's
            // instant, so the seconds are the same, but the caller's beginTime keeps the new zone
            // afterwards.
            if (PlaybackState.mediumType == 4) {
                beginTime.setTimeZone(TimeZone.getTimeZone("Atlantic/Azores"));
                xml.append("<BeginTime>").append(beginTime.getTimeInMillis() / 1000).append("</BeginTime>");
                xml.append("<EndTime>").append(endTime.getTimeInMillis() / 1000).append("</EndTime>");
            }else{
                xml.append("<BeginTime>").append(TimeConvert.formatVrmTime(beginTime)).append("</BeginTime>");
                xml.append("<EndTime>").append(TimeConvert.formatVrmTime(endTime)).append("</EndTime>");
            }

            // Each type becomes its own RecType element; dispatchVideo passes 1, 2, 4 and 0x10
            // (16).
            if (recordTypes != null && recordTypes.length > 0) {
                xml.append("<RecTypes>");
                for (int i = 0; i < recordTypes.length; i++) {
                    xml.append("<RecType>").append(recordTypes[i]).append("</RecType>");
                }
                xml.append("</RecTypes>");
            }

            xml.append("</QueryCondition>");
        }

        // One handler serves both transports below; success also depends on parseRecordResponse
        // accepting the body.
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Logger2.i(tag, "onSuccess response queryRecoredInfo--->"
                        + statusCode + "== " + response);
                // 解析返回数据
                if (parseRecordResponse(response, recordType)) {
                    // playbackVideo is delivered only after the recording list is stored in
                    // LoginInfoStore.
                    if (listener != null) {
                        listener.onVideoLoaded(playbackVideo);
                    }
                } else {
                    // 报错：查询录像失败
                    ErrorsManager.getInstance().setLastError(5300);
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable throwable) {
                Logger2.i(tag, "onFailure response queryRecoredInfo--->" + response);
                // Transport failures get their own code, distinct from the one set when parsing
                // fails.
                ErrorsManager.getInstance().setLastError(99991);
                if (listener != null) {
                    listener.onError();
                }
            }

        };
        // 发送请求，查询回放数据
        int methodId = recType == 1 ? 10 : 13;
        // clientVersion is parsed as a double, so it has to be a numeric string; below 2.6 the XML
        // goes to the MAG server's HTTP port, otherwise buildRequestParam wraps it for the mobile
        // CGI on the main server. methodId is 10 for recType 1 and 13 for any other value.
        if (Double.valueOf(AppConfig.clientVersion) < 2.6) { //2.6前用http查询录像列表
            if (recType == 0) {
                url = String.format(AppConfig.Urls.vrmRecordingUrl, mS.getMAGAddr(),
                        mS.getMAGHttpSerPort());
            } else {
                url = String.format(AppConfig.Urls.ncgRecordingUrl, mS.getMAGAddr(),
                        mS.getMAGHttpSerPort());
            }
            HttpClientManager.getInstance().sendXmlRequest(MyApplication.getInstance().getApplicationContext(), url, methodId,
                    xml.toString(), responseHandler);
        } else {// 2.6后用mobile的cgi
            String mobileCgi = null;
            if (recType == 0) {
                mobileCgi = AppConfig.Urls.mobileVrmRecordingUrl;
            } else {
                mobileCgi = AppConfig.Urls.mobileNcgRecordingUrl;
            }
            String param = HttpClientManager.getInstance().buildRequestParam(methodId, xml.toString());
            url = String.format(mobileCgi, AppConfig.Urls.getServerUrl());
            RequestParams params = new RequestParams();
            params.add("param", param);
            // The method name follows the same zero versus non-zero split as the XML.
            params.add("method", recType == 0 ? "queryVrmRecording"
                    : "queryNcgRecording");
            HttpClientManager.getInstance().request(url, params, responseHandler);

        }

        Logger2.i(tag, "url---->" + url);
        Logger2.i(tag, "params---->" + xml.toString());


    }

    /**
     * 解析回放请求的返回数据
     *
     * @param msg
     */
    private boolean parseRecordResponse(String msg, int recordType) {
        // Blank text records its own code and fails; the caller then sets its query-failure code
        // on every false return, replacing any code set here.
        if (StringUtil.isBlank(msg)) {
            // 报错，查询回放解析数据为空
            ErrorsManager.getInstance().setLastError(5301);
            return false;
        }
        String result;
        // The slice keeps the opening <Params> tag and stops before the closing one, so
        // "a<Params>{..}</Params>" gives "<Params>{..}"; index must be above 0, so a reply
        // starting with <Params> is rejected.
        int index = msg.indexOf("<Params>");
        int endIndex = msg.indexOf("</Params>");

        if (index > 0 && index < endIndex) {
            result = msg.substring(index, endIndex);
        } else {
            return false;
        }
        Logger2.i(tag, "after substring, result=" + result);
        // recordType 0 means a VRM reply parsed as RecordBody; any other value is an NCG reply
        // parsed as MagMessageNcgParams.
        if (recordType == 0) {
            RecordBody bc = (RecordBody) HttpClientManager.getInstance().parseJson(result, RecordBody.class);
            if (bc == null) {
                // 报错，查询回放解析数据为空
                ErrorsManager.getInstance().setLastError(5300);
                return false;
            }
            // A bComplete of 0 counts as failure; a complete reply whose QueryResult is null still
            // returns true but leaves the stored record info unchanged.
            if (0 == bc.getBComplete()) {
                return false;
            }
            // 对应vrm查询
            if (null != bc.getQueryResult()) {
                // 设置录像数据
                LoginInfoStore.getInstance().setRecordInfo(bc.getQueryResult());
            }
        } else {
            // 对应ncg查询
            MagMessageNcgParams ncgParams = (MagMessageNcgParams) HttpClientManager.getInstance().parseJson(result,
                    MagMessageNcgParams.class);
            if (ncgParams == null) {
                // 报错，查询回放解析数据为空
                ErrorsManager.getInstance().setLastError(5300);
                return false;
            }
            if (0 == ncgParams.getBComplete()) {
                Logger2.i(tag, "ncgParams.getBComplete is 0!");
                return false;
            }
            List<Message> msgList = ncgParams.getMessages();
            // An empty message list fails the NCG path, unlike VRM, where a null result still
            // succeeds.
            if (null == msgList || msgList.size() == 0) {
                Logger2.i(tag, "msgList is empty!");
                return false;
            }
            RecordSegment segment;
            // Segments keep the server's message order, and only begin time, end time and record
            // type are copied from each item.
            RecordInfo info1 = new RecordInfo();
            LinkedList<RecordSegment> list = new LinkedList<RecordSegment>();
            for (Message message : msgList) {
                // Each message has to carry pack, file, list and item; a missing link throws
                // NullPointerException inside the response callback.
                MagMessageNcgItem item = message.getPack().getFile().getFileInfolist().getItem();
                segment = new RecordSegment();
                segment.setBeginTime(item.getBeginTime());
                segment.setEndTime(item.getEndTime());
                segment.setRecordType(item.getRecordType());
                list.add(segment);
            }
            info1.setSegmentList(list);
            // Replaces the stored record info wholesale, as the VRM path does.
            LoginInfoStore.getInstance().setRecordInfo(info1);

        }

        return true;
    }

    /**
     * Same request and error handling as loadCameraInfo, except that the caller's guid and
     * recordPos overwrite the server's before the device step, and a network failure reports
     * onError without recording an error code.
     */
    private void loadCameraInfoForPlayback(String sysCode, String cameraID, final boolean bLive,final String guid,final String recordPos) {
        final String sessionID = AppPreferences.getInstance().getSessionId();
        if (StringUtil.isBlank(sessionID)) {
            return;
        }

        // 清空数据
        cameraInfo = null;
        deviceInfo = null;
        RequestParams params = new RequestParams();

        params.put("sessionID", sessionID);
        params.put("sysCode", sysCode);
        params.put("cameraID", cameraID);
        String url = String.format(AppConfig.Urls.cameraInfoUrl, AppConfig.Urls.getServerUrl());
        Logger2.i(tag, "url--->" + url);

        HttpClientManager.getInstance().request(url, params,
                new JsonResponseHandler(getActivity(), false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger2.i(tag, "onSuccess response getCameraInfo--->" + response);
                        CameraInfoBody body = (CameraInfoBody) HttpClientManager.getInstance().parseJson(response,
                                CameraInfoBody.class);
                        if (body == null || body.getStatus() != 200) {
                            if (listener != null) {
                                listener.onError();
                            }
                            // 报错，监控点数据有问题。
                            ErrorsManager.getInstance().setLastError(5609);
                            return;
                        }
                        cameraInfo = body.getParams();
                        if (cameraInfo != null) {
                            // Set before loadDeviceInfo so applyGuid in fillVideo and the later
                            // applyRecordPos read these values rather than the server's.
                            cameraInfo.setGuid(guid);
                            cameraInfo.setRecordPos(recordPos);
                            // 获取设备信息
                            loadDeviceInfo(cameraInfo.getDeviceID(),
                                    cameraInfo.getCascadeFlag(), bLive);
                        } else if (listener != null) {
                            listener.onError();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String response, Throwable throwable) {

                        super.onFailure(statusCode, headers, response, throwable);
                        if (listener != null) {
                            listener.onError();
                        }
                    }

                });

    }

    public LocalVideo getPlaybackVideo() {
        return playbackVideo;
    }

    /**
     * Swaps the video later returned by getPlaybackVideo; no load is triggered.
     */
    public void setPlaybackVideo(LocalVideo video) {
        this.playbackVideo = video;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        // A null camera clears both identifiers to empty strings; otherwise cameraId is
        // getEzvizCameraId when isEzvizDevice is true and getID otherwise, and sysCode comes from
        // the camera.
        setCameraId(camera != null ? (camera.isEzvizDevice() ? camera.getEzvizCameraId() : camera.getID()):"");
        sysCode = camera!= null ? camera.getSysCode() : "";
    }

    /**
     * Null before the first camera response and while a new load is in flight, since each load
     * clears it first.
     */
    public CameraInfo getCameraInfo(){
        return cameraInfo;
    }

    /**
     * onError covers request and parse failures; a failed non-cascade device lookup arrives as
     * onVideoLoaded(null) instead, and the silent early exits call neither method.
     */
    public interface LoadListener{
        void onError();
        void onVideoLoaded(LocalVideo video);
    }

    /**
     * Read at callback time, so replacing it while a load runs redirects the remaining
     * notifications; when null, notifications are dropped.
     */
    private LoadListener listener;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
