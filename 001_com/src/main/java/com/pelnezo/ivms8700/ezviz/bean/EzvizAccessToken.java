/*
 * Gson fills the private fields by name from the reply; getData is null when the reply has no data
 * object.
 */
package com.pelnezo.ivms8700.ezviz.bean;

/**
 * Reply of getEzvizToken, read with Gson: {"code":200,"msg":"...","data":{"accessToken":"..."}}.
 */
public class EzvizAccessToken {
	private int code;
	private Data data;

	public int getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String accessToken;

		public String getAccessToken() {
			return accessToken;
		}
	}
}
