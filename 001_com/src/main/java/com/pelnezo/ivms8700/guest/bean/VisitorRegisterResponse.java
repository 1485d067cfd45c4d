/*
 * Sign-in reply with the same three optional elements; the capitalised field names are the XML
 * element names, and an absent Status reads as 0.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * visitorRegister（签到）的应答
 */
@Root(strict = false)
public class VisitorRegisterResponse {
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
