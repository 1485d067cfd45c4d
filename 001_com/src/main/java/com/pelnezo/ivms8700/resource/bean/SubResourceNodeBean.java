/*
 * Describes one node of the resource tree, filled by JSON parsing or built in code. It holds two
 * identifiers, online state, a system code, capability text, Ezviz data and live/playback
 * permission flags. GroupId, CascadeFlag, EzvizFlag and EzvizCameraID have no setters. A bean
 * built in code, as CollectFragment and ResourceApi do, therefore keeps those fields at 0 or null.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

/**
 * 资源树节点（控制中心/区域/资源），节点类型 1 控制中心、2 区域、3 资源
 */
public class SubResourceNodeBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric Id is what ResourceApi sends as the request id. The string ID is only a display and
	 * lookup form.
	 */
	private int Id;
	private String ID;
	private String Name;
	private int NodeType;
	private int IsOnline;
	private String SysCode;
	private int State;
	private String UserCapability;
	private int GroupId;
	private int CascadeFlag;
	private int EzvizFlag;
	private String EzvizCameraID;
	private boolean hasPermissionLive;
	private boolean hasPermissionPlayback;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	/** 资源ID的文本形式，服务器未给出时取数字ID */
	public String getID() {
		// With Id 42 and ID null this returns "42". With ID "abc" it returns "abc" whatever Id
		// holds.
		return ID != null ? ID : String.valueOf(Id);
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

	public int getNodeType() {
		return NodeType;
	}

	public void setNodeType(int nodeType) {
		NodeType = nodeType;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
	}

	public String getSysCode() {
		return SysCode;
	}

	public void setSysCode(String sysCode) {
		SysCode = sysCode;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public void setUserCapability(String userCapability) {
		UserCapability = userCapability;
	}

	public int getGroupId() {
		return GroupId;
	}

	public int getCascadeFlag() {
		return CascadeFlag;
	}

	/**
	 * Only a flag of exactly 1 counts; 0, 2 or a missing flag all give false.
	 */
	public boolean isEzvizDevice() {
		return 1 == EzvizFlag;
	}

	public String getEzvizCameraId() {
		return EzvizCameraID;
	}

	/**
	 * The permission flags are plain booleans with setters, defaulting to false until something
	 * sets them.
	 */
	public boolean isHasPermissionLive() {
		return hasPermissionLive;
	}

	public void setHasPermissionLive(boolean hasPermissionLive) {
		this.hasPermissionLive = hasPermissionLive;
	}

	public boolean isHasPermissionPlayback() {
		return hasPermissionPlayback;
	}

	public void setHasPermissionPlayback(boolean hasPermissionPlayback) {
		this.hasPermissionPlayback = hasPermissionPlayback;
	}
}
