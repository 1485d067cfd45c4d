/*
 * Serializable door entry that Simple XML fills from elements named like its fields. Strict mode
 * is off and every element is optional, so missing or extra elements leave defaults, null for text
 * and 0 for numbers, instead of failing the parse.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 门禁点
 */
@Root(strict = false)
public class Door implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	/**
	 * 0 when the element is absent, which SearchResultAdapter-style checks would read as offline.
	 */
	@Element(required = false)
	private int IsOnline;
	@Element(required = false)
	private String SysCode;
	/**
	 * 0 when absent; DoorCollectActivity also stores 0 here when a saved state cannot be parsed.
	 */
	@Element(required = false)
	private int State;
	@Element(required = false)
	private String UserCapability;
	@Element(required = false)
	private String GroupID;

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

	public int getIsOnline() {
		return IsOnline;
	}

	public void setIsOnline(int isOnline) {
		IsOnline = isOnline;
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

	public void setUserCapability(String userCapability) {
		UserCapability = userCapability;
	}

	public void setGroupID(String groupID) {
		GroupID = groupID;
	}
}
