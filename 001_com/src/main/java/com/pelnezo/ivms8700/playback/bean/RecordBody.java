/*
 * Maps a VRM record query's Params: an int BComplete flag and the QueryResult element as a
 * RecordInfo. Both are optional, so a missing QueryResult yields null.
 */
package com.pelnezo.ivms8700.playback.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * VRM录像查询应答的Params：是否查询完成和查询结果
 */
@Root(strict = false)
public class RecordBody {
	@Element(required = false)
	private int BComplete;
	@Element(required = false)
	private RecordInfo QueryResult;

	public int getBComplete() {
		return BComplete;
	}

	public RecordInfo getQueryResult() {
		return QueryResult;
	}
}
