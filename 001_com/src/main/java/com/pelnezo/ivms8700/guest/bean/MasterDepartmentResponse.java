/*
 * Reply parsed by simple-xml: strict = false skips unknown elements, and every element is
 * optional, so a missing Status reads as 0 and missing fields as null.
 */
package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * getDepartment 的应答
 */
@Root(strict = false)
public class MasterDepartmentResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private MasterDepartmentParam Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public MasterDepartmentParam getParams() {
		return Params;
	}
}
