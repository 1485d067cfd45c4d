/*
 * Maps one camera record from the camera-info reply, with each field filled from the element of
 * the same name, so renaming a field changes which element fills it. The non-strict root lets the
 * parse skip elements the class does not declare instead of failing. CameraInfoBody nests one
 * instance as its Params.
 */
package com.pelnezo.ivms8700.live.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 监控点信息（getCameraInfo）（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class CameraInfo {
	/**
	 * Every element is optional: a reply without ID leaves it null, and a missing integer such as
	 * Type or IsOnline stays 0, so 0 reads the same as absent.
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
	@Element(required = false)
	private String DeviceID;
	@Element(required = false)
	private String GbSysCode;
	@Element(required = false)
	private String RecordPos;
	@Element(required = false)
	private String Guid;
	@Element(required = false)
	private int DeviceNetID;
	@Element(required = false)
	private int FishEyeFlag;
	@Element(required = false)
	private int FishEyeType;
	@Element(required = false)
	private int EzvizFlag;
	@Element(required = false)
	private String EzvizCameraID;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getType() {
		return Type;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public int getCollectedFlag() {
		return CollectedFlag;
	}

	public String getGroupID() {
		return GroupID;
	}

	public int getCascadeFlag() {
		return CascadeFlag;
	}

	public String getSysCode() {
		return SysCode;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public String getGbSysCode() {
		return GbSysCode;
	}

	public String getRecordPos() {
		return RecordPos;
	}

	/**
	 * RecordPos and Guid are the only fields with setters, letting code overwrite them after
	 * parsing; all other values keep what the parser set.
	 */
	public void setRecordPos(String recordPos) {
		RecordPos = recordPos;
	}

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		Guid = guid;
	}

	public int getDeviceNetID() {
		return DeviceNetID;
	}

	public int getFishEyeFlag() {
		return FishEyeFlag;
	}

	public int getFishEyeType() {
		return FishEyeType;
	}

	public int getEzvizFlag() {
		return EzvizFlag;
	}

	public String getEzvizCameraID() {
		return EzvizCameraID;
	}
}
