/*
 * Holds the reply to getRootNodeBySyscode: a status code, its description, and the root control
 * center in Params, all exposed through getters only.
 */
package com.pelnezo.ivms8700.resource.newinterface.bean;

import com.pelnezo.ivms8700.resource.bean.RootCtrlCenter;

/**
 * getRootNodeBySyscode 的应答
 */
public class ControlUnitBody {
	private int Status;
	private String Description;
	private RootCtrlCenter Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public RootCtrlCenter getParams() {
		return Params;
	}
}
