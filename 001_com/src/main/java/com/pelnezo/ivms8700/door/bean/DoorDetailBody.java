/*
 * Reply envelope with a status code, a description and one door detail; every element is optional,
 * so a reply without Params yields null from getParams.
 */
package com.pelnezo.ivms8700.door.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * getDoorInfo / controlDoor 的应答
 */
@Root(strict = false)
public class DoorDetailBody {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private DoorDetail Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public DoorDetail getParams() {
		return Params;
	}
}
