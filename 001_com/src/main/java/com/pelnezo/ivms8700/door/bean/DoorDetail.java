/*
 * Read-only detail of one door filled by Simple XML, with every element optional, so absent
 * numbers read as 0 and absent text as null. It is sent between screens as a serializable
 * "DoorDetail" extra, and both list screens copy its State and IsOnline onto the Door with the
 * same ID.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 门禁点详情，状态 0 未知/1 开/2 关/3 常开/4 常关，权限 "1,2,3,4" 开/关/常开/常关
 */
@Root(strict = false)
public class DoorDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private int IsOnline;
	@Element(required = false)
	private String Position;
	/**
	 * 0 when the element is missing, which the scale above reads as unknown.
	 */
	@Element(required = false)
	private int State;
	@Element(required = false)
	private String SysCode;
	@Element(required = false)
	private String UserCapability;
	@Element(required = false)
	private String CameraID;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getIsOnline() {
		return IsOnline;
	}

	public String getPosition() {
		return Position;
	}

	public int getState() {
		return State;
	}

	public String getSysCode() {
		return SysCode;
	}

	public String getUserCapability() {
		return UserCapability;
	}

	public String getCameraID() {
		return CameraID;
	}
}
