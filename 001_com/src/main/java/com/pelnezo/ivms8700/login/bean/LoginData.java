/*
 * Carries the session ID and server details returned on login, including nested push-server and
 * streaming-gateway entries. Every element is optional, so a missing int reads as 0 and a missing
 * object or string reads as null. Only Version, PlatformId and Model have setters. Callers can
 * overwrite those three after parsing, while the rest stay as received.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 登录应答参数（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class LoginData {
	@Element(required = false)
	private String SessionID;
	@Element(required = false)
	private PushServer PushServer;
	@Element(required = false)
	private int SkinType;
	@Element(required = false)
	private String Version;
	@Element(required = false)
	private int PlatformId;
	@Element(required = false)
	private String Model;
	@Element(required = false)
	private MAGServer MAGServer;
	@Element(required = false)
	private int UserAuthority;
	@Element(required = false)
	private int AppNetID;

	public String getSessionID() {
		return SessionID;
	}

	public PushServer getPushServer() {
		return PushServer;
	}

	public int getSkinType() {
		return SkinType;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	public int getPlatformId() {
		return PlatformId;
	}

	public void setPlatformId(int value) {
		this.PlatformId = value;
	}

	public String getModel() {
		return Model;
	}

	public void setModel(String value) {
		this.Model = value;
	}

	public MAGServer getMAGServer() {
		return MAGServer;
	}

	public int getUserAuthority() {
		return UserAuthority;
	}

	public int getAppNetID() {
		return AppNetID;
	}
}
