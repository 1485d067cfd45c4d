/*
 * Logout reply holding only an optional Status, which is 0 when the element is missing; unknown
 * elements are ignored.
 */
package com.pelnezo.ivms8700.more.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 注销应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class LogoutBody {
	@Element(required = false)
	private int Status;

	public int getStatus() {
		return Status;
	}
}
