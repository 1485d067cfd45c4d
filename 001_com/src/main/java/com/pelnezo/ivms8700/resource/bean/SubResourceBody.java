/*
 * Reply of getResourceFromRegion: a status code, a description and a SubResourceParam holding the
 * child node list.
 */
package com.pelnezo.ivms8700.resource.bean;

/**
 * getResourceFromRegion 的应答
 */
public class SubResourceBody {
	private int Status;
	private String Description;
	private SubResourceParam Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public SubResourceParam getParams() {
		return Params;
	}
}
