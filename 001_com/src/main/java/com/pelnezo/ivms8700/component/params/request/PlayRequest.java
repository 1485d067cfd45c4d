/*
 * A mutable request, filled field by field through setters after construction; only playbackMode
 * and cascadeCameraId are fixed by the constructor. PlaybackHost.controlPtz reads cascadeFlag,
 * getCascadeCameraId and getCameraId to pick the PTZ URL and the camera id. The gateway address is
 * stored once and returned by both getServerAddress and getMagIp.
 */
package com.pelnezo.ivms8700.component.params.request;

import android.text.TextUtils;

/**
 * 平台取流请求：设备、监控点、流媒体服务器（MAG）地址及认证信息
 */
public class PlayRequest {
    /** 回放方式：0 按平台录像片段地址回放，1 按NCG地址回放 */
    private final int playbackMode;
    /**
     * May be null or empty, in which case getCascadeCameraId falls back to gbSysCode.
     */
    private final String cascadeCameraId;
    private String auth;
    private String cameraId;
    private int cnid;
    private int pnid;
    private String deviceId;
    private String deviceMagIp;
    private int deviceMagPort;
    private String deviceName;
    private int deviceType;
    private String indexCode;
    private String password;
    private String userName;
    private int streamType;
    private String gbSysCode;
    /**
     * 1 marks a cascaded camera, for which controlPtz uses the NCG URLs and the cascade id.
     */
    private int cascadeFlag;

    public PlayRequest(boolean ncgPlayback, String cascadeCameraId) {
        this.playbackMode = ncgPlayback ? 1 : 0;
        this.cascadeCameraId = cascadeCameraId;
    }

    public int getPlaybackMode() {
        return playbackMode;
    }

    /** 级联监控点在下级平台的编号，未给出时为国标编码 */
    public String getCascadeCameraId() {
        // TextUtils.isEmpty treats null and an empty string alike. Example: built with null and
        // then setGbSysCode("x"), this returns "x"; with neither set, it returns null.
        return TextUtils.isEmpty(cascadeCameraId) ? gbSysCode : cascadeCameraId;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public int getCnid() {
        return cnid;
    }

    public void setCnid(int cnid) {
        this.cnid = cnid;
    }

    public int getPnid() {
        return pnid;
    }

    public void setPnid(int pnid) {
        this.pnid = pnid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** 取流服务器即设备所在的流媒体服务器 */
    public String getServerAddress() {
        return deviceMagIp;
    }

    public int getServerPort() {
        return deviceMagPort;
    }

    public String getMagIp() {
        return deviceMagIp;
    }

    public int getMagPort() {
        return deviceMagPort;
    }

    public void setDeviceMagIp(String deviceMagIp) {
        this.deviceMagIp = deviceMagIp;
    }

    public void setDeviceMagPort(int deviceMagPort) {
        this.deviceMagPort = deviceMagPort;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setGbSysCode(String gbSysCode) {
        this.gbSysCode = gbSysCode;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public void setCascadeFlag(int cascadeFlag) {
        this.cascadeFlag = cascadeFlag;
    }
}
