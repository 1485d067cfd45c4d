/*
 * Read-only handling entry holding the author name, text, handle time and a type code; it has
 * getters only, no setters.
 */
package com.pelnezo.ivms8700.messages.bean;

/**
 * 处理意见：type 0 标记未处理，1 标记已处理，2 文字评论
 */
public class MsgComment {
	private String name;
	private String content;
	private String handleTime;
	private int type;

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getHandleTime() {
		return handleTime;
	}

	public int getType() {
		return type;
	}
}
