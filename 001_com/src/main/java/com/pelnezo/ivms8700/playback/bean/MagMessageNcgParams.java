/*
 * Maps the Params of an NCG record query reply: an int BComplete flag and a list of "Message"
 * entries. Both are optional, so callers must handle 0 and a null list.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * NCG录像查询应答的Params：是否查询完成和各录像文件的消息
 */
@Root(strict = false)
public class MagMessageNcgParams {
	@Element(required = false)
	private int BComplete;
	@ElementList(entry = "Message", required = false)
	private List<Message> Messages;

	public int getBComplete() {
		return BComplete;
	}

	public List<Message> getMessages() {
		return Messages;
	}
}
