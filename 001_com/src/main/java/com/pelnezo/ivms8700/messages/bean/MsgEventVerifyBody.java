/*
 * Outer response of an event verification, carrying a Status code and the verification result
 * parsed into MsgEventVerifyParams; both are optional.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 事件验证响应
 */
@Root(strict = false)
public class MsgEventVerifyBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private MsgEventVerifyParams Params;

	public int getStatus() {
		return Status;
	}

	public MsgEventVerifyParams getParams() {
		return Params;
	}
}
