/*
 * Holds the push server's address and port from the login reply. An absent element leaves the port
 * at 0 and the address null.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 推送服务器（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class PushServer {
	@Element(required = false)
	private String PushServerAddr;
	@Element(required = false)
	private int PushServerPort;

	public String getPushServerAddr() {
		return PushServerAddr;
	}

	public int getPushServerPort() {
		return PushServerPort;
	}
}
