/*
 * Outer response for a message detail query: Status and Description sit at the top level, and the
 * MessageDetail is nested inside Params.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 消息详情响应
 */
@Root(strict = false)
public class MsgDetailBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private Params Params;

	public int getStatus() {
		return Status;
	}

	public Params getParams() {
		return Params;
	}

	@Root(strict = false)
	public static class Params {
		/**
		 * Null when the response has no MessageDetail element.
		 */
		@Element(required = false)
		private MsgDetail MessageDetail;

		public MsgDetail getMessageDetail() {
			return MessageDetail;
		}
	}
}
