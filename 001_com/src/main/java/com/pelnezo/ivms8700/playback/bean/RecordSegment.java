/*
 * Holds one recorded segment: begin and end time strings and an int record type, mapped from XML
 * elements with the same names. It is Serializable, and its setters allow segments to be built by
 * hand as well as by parsing.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * 录像片段：起止时间和录像类型（XML元素名同字段名）
 */
@Root(strict = false)
public class RecordSegment implements Serializable {
	@Element(required = false)
	private String BeginTime;
	@Element(required = false)
	private String EndTime;
	@Element(required = false)
	private int RecordType;

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public int getRecordType() {
		return RecordType;
	}

	public void setRecordType(int recordType) {
		RecordType = recordType;
	}
}
