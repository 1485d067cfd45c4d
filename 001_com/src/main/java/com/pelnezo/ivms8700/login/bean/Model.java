/*
 * Pairs a subsystem code with its function codes. The codes are kept as one comma-separated
 * string, such as "1,2", rather than as a parsed list.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 平台模块: {"subSystemCode":1,"functionCode":"1,2"}
 */
public class Model {
	private int subSystemCode;
	private String functionCode;

	public int getSubSystemCode() {
		return subSystemCode;
	}

	public void setSubSystemCode(int subSystemCode) {
		this.subSystemCode = subSystemCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(String functionCode) {
		this.functionCode = functionCode;
	}
}
