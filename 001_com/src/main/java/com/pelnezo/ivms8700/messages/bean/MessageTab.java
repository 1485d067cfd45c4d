/*
 * Mutable description of one message-centre tab: its label, the int message type it shows and a
 * resource code. All are plain get/set with no checks.
 */
package com.pelnezo.ivms8700.messages.bean;

/**
 * 消息中心的一个标签页：名称、消息类型和资源编号
 */
public class MessageTab {
	private String name;
	private int type;
	private String sysCode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}
}
