/*
 * Maps one NCG record file's begin time, end time and record type. Every element is optional, so
 * missing ones leave null or 0.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * NCG录像文件：起止时间和录像类型
 */
@Root(strict = false)
public class MagMessageNcgItem {
	@Element(required = false)
	private String BeginTime;
	@Element(required = false)
	private String EndTime;
	@Element(required = false)
	private int RecordType;

	public String getBeginTime() {
		return BeginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public int getRecordType() {
		return RecordType;
	}
}
