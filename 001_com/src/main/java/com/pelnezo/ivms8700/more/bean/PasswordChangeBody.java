/*
 * Password change reply with an optional Status code and Description text, which are 0 and null
 * when absent; other elements are ignored.
 */
package com.pelnezo.ivms8700.more.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 修改密码应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class PasswordChangeBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}
}
