/*
 * Maps the top level of the login reply: status, description and a parameter block. With
 * strict=false and required=false, Simple XML skips unknown or absent elements, so those fields
 * keep their defaults of 0 or null.
 */
package com.pelnezo.ivms8700.login.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 登录应答（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class LoginBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private LoginData Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public LoginData getParams() {
		return Params;
	}
}
