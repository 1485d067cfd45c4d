/*
 * XML reply carrying a status, a description and an EzvizAccountList under the Params element.
 * Absent elements leave Status at 0 and the other fields null. There are no setters, so Simple
 * fills the fields when it reads the XML.
 */
package com.pelnezo.ivms8700.ezviz.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class EzvizAccountInfoResponse {
	@Element(required=false)
	private int Status;
	@Element(required=false)
	private String Description;
	@Element(required=false)
	private EzvizAccountList Params;
	public int getStatus() {
		return Status;
	}
	public String getDescription() {
		return Description;
	}
	public EzvizAccountList getParams() {
		return Params;
	}
	@Override
	public String toString() {
		return "EzvizAccountInfoResponse [Status=" + Status + ", Description="
				+ Description + ", Params=" + Params + "]";
	}
	
}
