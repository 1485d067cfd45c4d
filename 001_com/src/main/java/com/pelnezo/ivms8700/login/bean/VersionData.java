/*
 * Pairs a subsystem code with its version text, kept as a free-form string rather than parsed
 * numbers. Both fields are set and read through plain accessors.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 子系统版本: {"subSystemCode":0,"subSystemVersion":"V2.6.0_81"}
 */
public class VersionData {
	private int subSystemCode;
	private String subSystemVersion;

	public int getSubSystemCode() {
		return subSystemCode;
	}

	public void setSubSystemCode(int subSystemCode) {
		this.subSystemCode = subSystemCode;
	}

	public String getSubSystemVersion() {
		return subSystemVersion;
	}

	public void setSubSystemVersion(String subSystemVersion) {
		this.subSystemVersion = subSystemVersion;
	}
}
