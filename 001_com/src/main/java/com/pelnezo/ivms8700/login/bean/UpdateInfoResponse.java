/*
 * Wraps a version-check reply as a status, a description and an UpdateInfoParam block. With
 * strict=false, unknown elements are skipped and absent ones stay null or 0.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 版本检查应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class UpdateInfoResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private UpdateInfoParam Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public UpdateInfoParam getParams() {
		return Params;
	}
}
