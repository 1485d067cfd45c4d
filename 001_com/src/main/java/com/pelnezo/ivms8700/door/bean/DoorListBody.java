/*
 * Reply envelope whose optional Params block may carry control units, regions and doors as
 * repeated ControlUnit, Region and Door entries. DoorListActivity appends the three lists in that
 * order.
 */
package com.pelnezo.ivms8700.door.bean;

import com.pelnezo.ivms8700.resource.bean.ControlUnit;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * getControlUnit / getRegion / getDoor 的应答（列表在各自的字段中）
 */
@Root(strict = false)
public class DoorListBody {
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
		 * Each list stays null when it is absent from the reply, so callers must check every one
		 * before use, as ListHandler does.
		 */
		@ElementList(entry = "ControlUnit", required = false)
		private List<ControlUnit> ControlUnitList;
		@ElementList(entry = "Region", required = false)
		private List<Region> RegionList;
		@ElementList(entry = "Door", required = false)
		private List<Door> DoorList;

		public List<ControlUnit> getControlUnitList() {
			return ControlUnitList;
		}

		public List<Region> getRegionList() {
			return RegionList;
		}

		public List<Door> getDoorList() {
			return DoorList;
		}
	}
}
