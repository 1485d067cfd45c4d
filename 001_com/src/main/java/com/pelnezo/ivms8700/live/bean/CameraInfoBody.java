/*
 * Wraps the camera-info reply: Status, Description and one CameraInfo in Params, each optional, so
 * a missing Params makes getParams return null.
 */
package com.pelnezo.ivms8700.live.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * getCameraInfo的应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class CameraInfoBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private CameraInfo Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public CameraInfo getParams() {
		return Params;
	}
}
