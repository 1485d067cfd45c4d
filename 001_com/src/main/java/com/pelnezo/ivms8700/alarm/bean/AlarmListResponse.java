/*
 * One reply shape serves the subsystem, zone and status queries, and each query fills a different
 * list in Params. The alarm screen uses the subsystem and zone lists only when Status is 200.
 */
package com.pelnezo.ivms8700.alarm.bean;

import java.util.List;

/**
 * 子系统列表、防区列表、状态列表的应答（JSON）
 */
public class AlarmListResponse {
	private int Status;
	private String Description;
	private Params Params;

	public int getStatus() {
		return Status;
	}

	public Params getParams() {
		return Params;
	}

	/**
	 * Any of these lists may be null, which callers treat as no rows.
	 */
	public static class Params {
		private List<SubSystemAndDefenceBean> SubsystemList;
		private List<SubSystemAndDefenceBean> ZoneList;
		private List<SubSystemAndDefenceBean> StatusList;

		public List<SubSystemAndDefenceBean> getSubsystemList() {
			return SubsystemList;
		}

		public List<SubSystemAndDefenceBean> getZoneList() {
			return ZoneList;
		}

		public List<SubSystemAndDefenceBean> getStatusList() {
			return StatusList;
		}
	}
}
