/*
 * Holds one camera's attributes as a Serializable bean, so activities can pass it as an Intent
 * extra, and Simple XML can fill it from XML. Nine fields are bound to XML elements named after
 * the fields, and each of them is optional. The other five fields are not annotated, so XML never
 * touches them; code fills them through their setters, as ResourceListActivity.openCamera does
 * when it copies a resource node.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Camera implements Serializable {

	/**
	 * With required set to false, a missing element is not an error: strings stay null and ints
	 * stay 0, so IsOnline or Type read as 0 when the server omits them.
	 */
	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private int Type;
	@Element(required = false)
	private int IsOnline;
	@Element(required = false)
	private String UserCapability;
	@Element(required = false)
	private int CollectedFlag;
	@Element(required = false)
	private String GroupID;
	@Element(required = false)
	private int CascadeFlag;
	@Element(required = false)
	private String SysCode;
	/**
	 * FishEyeFlag, FishEyeType, cameraId, isEzvizDevice and windowIndex carry no annotation, so
	 * Simple XML leaves them at their defaults; only the setters or Java serialization fill them.
	 */
	private int FishEyeFlag;
	private int FishEyeType;
	// 扩展萤石，此字段为萤石 Id
	private String cameraId;
	/**
	 * Starts as false, so a camera built from XML alone counts as a non-ezviz device;
	 * PreviewPlaybackHomeActivity uses this flag to choose between its two playback fragments.
	 */
	private boolean isEzvizDevice = false;
	private int windowIndex;

	public int getFishEyeFlag() {
		return FishEyeFlag;
	}

	public void setFishEyeFlag(int fishEyeFlag) {
		FishEyeFlag = fishEyeFlag;
	}

	public int getFishEyeType() {
		return FishEyeType;
	}

	public void setFishEyeType(int fishEyeType) {
		FishEyeType = fishEyeType;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public void setUserCapability(String userCapability) {
		UserCapability = userCapability;
	}

	public int getCollectedFlag() {
		return CollectedFlag;
	}

	public void setCollectedFlag(int collectedFlag) {
		CollectedFlag = collectedFlag;
	}

	public String getGroupID() {
		return GroupID;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}

	public int getCascadeFlag() {
		return CascadeFlag;
	}

	public void setCascadeFlag(int cascadeFlag) {
		CascadeFlag = cascadeFlag;
	}

	public String getSysCode() {
		return SysCode;
	}

	public void setSysCode(String sysCode) {
		SysCode = sysCode;
	}

	/**
	 * The accessor pair reads and writes the cameraId field even though its name says
	 * EzvizCameraId.
	 */
	public String getEzvizCameraId() {
		return cameraId;
	}

	public void setEzvizCameraId(String ezvizCameraId) {
		this.cameraId = ezvizCameraId;
	}

	public boolean isEzvizDevice() {
		return isEzvizDevice;
	}

	public void setEzvizDevice(boolean isEzvizDevice) {
		this.isEzvizDevice = isEzvizDevice;
	}

	public int getWindowIndex() {
		return windowIndex;
	}

	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}

	/**
	 * Covers every field except FishEyeFlag and FishEyeType.
	 */
	@Override
	public String toString() {
		return "Camera [ID=" + ID + ", Name=" + Name + ", Type=" + Type
				+ ", IsOnline=" + IsOnline + ", UserCapability="
				+ UserCapability + ", CollectedFlag=" + CollectedFlag
				+ ", GroupID=" + GroupID + ", CascadeFlag=" + CascadeFlag
				+ ", SysCode=" + SysCode + ", cameraId=" + cameraId
				+ ", isEzvizDevice=" + isEzvizDevice + ", windowIndex="
				+ windowIndex + "]";
	}

}
