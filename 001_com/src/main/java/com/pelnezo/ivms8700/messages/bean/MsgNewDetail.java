/*
 * Gson target for the event detail parameters. Fields are matched to JSON keys by name, and a
 * missing key leaves null or 0.
 */
package com.pelnezo.ivms8700.messages.bean;

import java.util.ArrayList;

/**
 * 报警消息详情（getEventInfo 的 Params，Gson 解析）
 */
public class MsgNewDetail {
	private String name;
	private String subTypeDescribe;
	private int level;
	private String createTime;
	private String endTime;
	private int state;
	/**
	 * Arrays and lists are null, not empty, when the JSON omits them, so callers must check before
	 * looping.
	 */
	private String[] chainPictures;
	/**
	 * Typed with the messages.bean subclasses so the EZVIZ flag and camera id are parsed too.
	 */
	private ArrayList<ChainPreview> chainPreviews;
	private ArrayList<ChainRecord> chainRecords;

	public String getName() {
		return name;
	}

	public String getSubTypeDescribe() {
		return subTypeDescribe;
	}

	public int getLevel() {
		return level;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getState() {
		return state;
	}

	public String[] getChainPictures() {
		return chainPictures;
	}

	public ArrayList<ChainPreview> getChainPreviews() {
		return chainPreviews;
	}

	public ArrayList<ChainRecord> getChainRecords() {
		return chainRecords;
	}
}
