/*
 * Simple XML binding for the MessageDetail element. Every field is optional and unknown elements
 * are ignored, so absent strings stay null and absent numbers stay 0.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 消息详情（旧平台）：图片地址和关联监控点都是逗号分隔的列表
 */
@Root(name = "MessageDetail", strict = false)
public class MsgDetail {
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String SubTypeDescribe;
	@Element(required = false)
	private int Level;
	/**
	 * A long here, unlike the String CreateTime in Message, so this element must hold a whole
	 * number to parse.
	 */
	@Element(required = false)
	private long CreateTime;
	@Element(required = false)
	private int State;
	@Element(required = false)
	private String SubmitMessage;
	@Element(required = false)
	private String SubmitUser;
	@Element(required = false)
	private String SubmitTime;
	/**
	 * Returned as one raw string; splitting on commas is left to the caller.
	 */
	@Element(required = false)
	private String PictureUrl;
	@Element(required = false)
	private String RecordCameraID;

	public String getName() {
		return Name;
	}

	public String getSubTypeDescribe() {
		return SubTypeDescribe;
	}

	public int getLevel() {
		return Level;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public int getState() {
		return State;
	}

	public String getSubmitMessage() {
		return SubmitMessage;
	}

	public String getSubmitUser() {
		return SubmitUser;
	}

	public String getSubmitTime() {
		return SubmitTime;
	}

	public String getPictureUrl() {
		return PictureUrl;
	}

	public String getRecordCameraID() {
		return RecordCameraID;
	}
}
