/*
 * Binds the Params element of a verification response. All fields are optional, so absent strings
 * are null and State reads 0.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 事件验证结果：状态 0 未验证，1 已验证，2 验证失败
 */
@Root(name = "Params", strict = false)
public class MsgEventVerifyParams {
	@Element(required = false)
	private int State;
	/**
	 * The submitted text, user and time are kept as raw strings, with no parsing.
	 */
	@Element(required = false)
	private String SubmitMessage;
	@Element(required = false)
	private String SubmitUser;
	@Element(required = false)
	private String SubmitTime;

	public int getState() {
		return State;
	}

	public String getSubmitMessage() {
		return SubmitMessage;
	}

	public String getSubmitUser() {
		return SubmitUser;
	}

	public String getSubmitTime() {
		return SubmitTime;
	}
}
