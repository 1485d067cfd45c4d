/*
 * Holds the token reply: a numeric Status, a Description, and a nested Params whose Token string
 * is read as getParams().getToken().
 */
package com.pelnezo.ivms8700.live.bean;

/**
 * getAuthToken的JSON应答：取流令牌
 */
public class AuthTokenParser {
	private int Status;
	private String Description;
	private Token Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public Token getParams() {
		return Params;
	}

	public static class Token {
		private String Token;

		public String getToken() {
			return Token;
		}
	}
}
