/*
 * Reply read by simple-xml, where the field names must match the element names exactly; non-strict
 * parsing ignores extra elements, and absent ones leave Status at 0 and the rest null.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * getVisitorIdentity 的应答（Params 中 VisitorIdentitys 为身份列表的 JSON 文本）
 */
@Root(strict = false)
public class VisitorIdentityResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private VisitorInfoParam Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public VisitorInfoParam getParams() {
		return Params;
	}
}
