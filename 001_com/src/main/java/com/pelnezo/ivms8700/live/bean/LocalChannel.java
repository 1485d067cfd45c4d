/*
 * Adds a database id, a name and an online flag to BaseChannel, all fixed at construction; type
 * and number pass straight to the base constructor.
 */
package com.pelnezo.ivms8700.live.bean;

/**
 * 平台设备的通道
 */
public class LocalChannel extends BaseChannel {
	private final long dbId;
	private final String name;
	private final boolean online;

	public LocalChannel(long dbId, String name, int channelType, int channelNo, boolean online) {
		super(channelType, channelNo);
		this.dbId = dbId;
		this.name = name;
		this.online = online;
	}

	public long getDBId() {
		return dbId;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}
}
