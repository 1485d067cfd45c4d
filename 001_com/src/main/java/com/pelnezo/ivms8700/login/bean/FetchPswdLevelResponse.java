/*
 * Holds the platform's password-strength reply: a status code, a description and a nested Params
 * object that carries the required level. Every field is read through getters only.
 */
package com.pelnezo.ivms8700.login.bean;

/**
 * 平台密码强度要求应答(JSON): {"Status":200,"Params":{"PlatformPasswordLevel":2}}
 */
public class FetchPswdLevelResponse {
	private int Status;
	private String Description;
	private Params Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public Params getParams() {
		return Params;
	}

	public static class Params {
		private int PlatformPasswordLevel;

		public int getPlatformPasswordLevel() {
			return PlatformPasswordLevel;
		}
	}
}
