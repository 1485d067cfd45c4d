/*
 * Serializable region node read from XML with every element optional; DoorListActivity keeps it on
 * its level stack and shows its Name in the path.
 */
package com.pelnezo.ivms8700.door.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 区域
 */
@Root(strict = false)
public class Region implements Serializable {
	private static final long serialVersionUID = 1L;

	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	/**
	 * Both counts default to 0 when their elements are absent.
	 */
	@Element(required = false)
	private int SubRegionNum;
	@Element(required = false)
	private int TotalNum;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public int getSubRegionNum() {
		return SubRegionNum;
	}

	public int getTotalNum() {
		return TotalNum;
	}
}
