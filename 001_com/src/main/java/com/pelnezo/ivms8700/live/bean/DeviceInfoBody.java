/*
 * Wraps the device-info reply: Status, Description and one DeviceInfo in Params, each optional, so
 * a missing Params makes getParams return null.
 */
package com.pelnezo.ivms8700.live.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * getDeviceInfo的应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class DeviceInfoBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private DeviceInfo Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public DeviceInfo getParams() {
		return Params;
	}
}
