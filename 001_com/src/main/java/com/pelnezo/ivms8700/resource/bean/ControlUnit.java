/*
 * Maps a control center: a string ID, a name and the counts of child control centers and child
 * regions. All elements are optional. It is Serializable with serialVersionUID fixed at 1L.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 控制中心
 */
@Root(strict = false)
public class ControlUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private int SubControlUnitNum;
	@Element(required = false)
	private int SubRegionNum;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getSubControlUnitNum() {
		return SubControlUnitNum;
	}

	public int getSubRegionNum() {
		return SubRegionNum;
	}
}
