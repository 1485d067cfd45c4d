/*
 * Collects what playing one platform camera needs into a single mutable holder: camera id and
 * flags, its device's name, id, index code and login details, voice channel counts, recording
 * position, two network ids, and the gateway host with its media and talk ports. Every field is a
 * plain property defaulting to null, 0 or false, so a holder read before it is filled gives 0
 * ports and null addresses. Window index, name and device type come from BaseDevice.
 */
package com.pelnezo.ivms8700.live.bean;

/**
 * 平台监控点的视频：监控点、设备、流媒体网关（MAG）和登录用户的信息，由LiveInfoLoader填充
 */
public class LocalVideo extends BaseDevice {
	/**
	 * Callers reach this value through getCamearID and setCamearID, spelled as the field is.
	 */
	private String camearID;
	private boolean ezvizDevice;
	/**
	 * Separate from any BaseChannel stream type; it reads 0 until setStreamType is called.
	 */
	private int streamType;
	private int cascadeFlag;
	private long dBId;
	private String deviceName;
	private String deviceID;
	private int fishEyeFlag;
	private int fishEyeType;
	private String userCapability;
	private int analogVoiceChannelNum;
	private int digitVoiceChannelNum;
	private String indexCode;
	/**
	 * Inherits Serializable from BaseDevice and no field here is transient, so the user name and
	 * password are written along with everything else when an instance is serialized.
	 */
	private String password;
	private String userName;
	private String recordPos;
	private int pnid;
	private String gbSysCode;
	private int cnid;
	/**
	 * Gateway host plus media and talk ports; an unset port reads 0, the same as one explicitly
	 * set to 0.
	 */
	private String deviceMAGIP;
	private int deviceMAGPort;
	private int deviceMAGTalkPort;
	private String auth;

	public String getCamearID() {
		return camearID;
	}

	public void setCamearID(String camearID) {
		this.camearID = camearID;
	}

	public boolean isEzvizDevice() {
		return ezvizDevice;
	}

	public void setEzvizDevice(boolean ezvizDevice) {
		this.ezvizDevice = ezvizDevice;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getCascadeFlag() {
		return cascadeFlag;
	}

	public void setCascadeFlag(int cascadeFlag) {
		this.cascadeFlag = cascadeFlag;
	}

	public long getDBId() {
		return dBId;
	}

	public void setDBId(long dBId) {
		this.dBId = dBId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public int getFishEyeFlag() {
		return fishEyeFlag;
	}

	public void setFishEyeFlag(int fishEyeFlag) {
		this.fishEyeFlag = fishEyeFlag;
	}

	public int getFishEyeType() {
		return fishEyeType;
	}

	public void setFishEyeType(int fishEyeType) {
		this.fishEyeType = fishEyeType;
	}

	public String getUserCapability() {
		return userCapability;
	}

	public void setUserCapability(String userCapability) {
		this.userCapability = userCapability;
	}

	public int getAnalogVoiceChannelNum() {
		return analogVoiceChannelNum;
	}

	public void setAnalogVoiceChannelNum(int analogVoiceChannelNum) {
		this.analogVoiceChannelNum = analogVoiceChannelNum;
	}

	public int getDigitVoiceChannelNum() {
		return digitVoiceChannelNum;
	}

	public void setDigitVoiceChannelNum(int digitVoiceChannelNum) {
		this.digitVoiceChannelNum = digitVoiceChannelNum;
	}

	public String getIndexCode() {
		return indexCode;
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

	public String getRecordPos() {
		return recordPos;
	}

	public void setRecordPos(String recordPos) {
		this.recordPos = recordPos;
	}

	public int getPnid() {
		return pnid;
	}

	public void setPnid(int pnid) {
		this.pnid = pnid;
	}

	public String getGbSysCode() {
		return gbSysCode;
	}

	public void setGbSysCode(String gbSysCode) {
		this.gbSysCode = gbSysCode;
	}

	public int getCnid() {
		return cnid;
	}

	public void setCnid(int cnid) {
		this.cnid = cnid;
	}

	public String getDeviceMAGIP() {
		return deviceMAGIP;
	}

	public void setDeviceMAGIP(String deviceMAGIP) {
		this.deviceMAGIP = deviceMAGIP;
	}

	public int getDeviceMAGPort() {
		return deviceMAGPort;
	}

	public void setDeviceMAGPort(int deviceMAGPort) {
		this.deviceMAGPort = deviceMAGPort;
	}

	public int getDeviceMAGTalkPort() {
		return deviceMAGTalkPort;
	}

	public void setDeviceMAGTalkPort(int deviceMAGTalkPort) {
		this.deviceMAGTalkPort = deviceMAGTalkPort;
	}

	/** 用户权限，以文字传给取流请求 */
	public String getAuth() {
		return auth;
	}

	/**
	 * Takes an int and keeps its decimal text, e.g. setAuth(15) makes getAuth return "15"; before
	 * any call getAuth returns null.
	 */
	public void setAuth(int auth) {
		this.auth = String.valueOf(auth);
	}
}
