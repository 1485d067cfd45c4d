/*
 * Describes the streaming gateway from the login reply: one address and three separate ports for
 * HTTP, stream and talk traffic. A missing element leaves its port at 0 or the address null.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 流媒体网关（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class MAGServer {
	@Element(required = false)
	private String MAGAddr;
	@Element(required = false)
	private int MAGHttpSerPort;
	@Element(required = false)
	private int MAGStreamSerPort;
	@Element(required = false)
	private int MAGTalkSerPort;

	public String getMAGAddr() {
		return MAGAddr;
	}

	public int getMAGHttpSerPort() {
		return MAGHttpSerPort;
	}

	public int getMAGStreamSerPort() {
		return MAGStreamSerPort;
	}

	public int getMAGTalkSerPort() {
		return MAGTalkSerPort;
	}
}
