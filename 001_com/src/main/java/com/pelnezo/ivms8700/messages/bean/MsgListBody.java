/*
 * Outer response of a message list query; the Message items sit in a list inside Params.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表响应
 */
@Root(strict = false)
public class MsgListBody {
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
		 * The list is not inline: it expects a Message container element whose children are
		 * Message entries. If the container is absent, the field keeps its initial empty list
		 * rather than null.
		 */
		@ElementList(name = "Message", entry = "Message", required = false)
		private List<Message> Message = new ArrayList<>();

		public List<Message> getMessage() {
			return Message;
		}
	}
}
