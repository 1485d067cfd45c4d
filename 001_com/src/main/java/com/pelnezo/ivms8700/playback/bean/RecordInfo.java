/*
 * Maps a record query result: a LinkedList of "Segment" entries and one play URL for that segment
 * list. Both are optional. setSegmentList lets callers replace the parsed list with their own.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.LinkedList;

/**
 * 录像查询结果：录像片段和片段的回放地址
 */
@Root(strict = false)
public class RecordInfo {
	@ElementList(entry = "Segment", required = false)
	private LinkedList<RecordSegment> SegmentList;
	@Element(required = false)
	private String SegmentListPlayUrl;

	public LinkedList<RecordSegment> getSegmentList() {
		return SegmentList;
	}

	public void setSegmentList(LinkedList<RecordSegment> segmentList) {
		SegmentList = segmentList;
	}

	public String getSegmentListPlayUrl() {
		return SegmentListPlayUrl;
	}
}
