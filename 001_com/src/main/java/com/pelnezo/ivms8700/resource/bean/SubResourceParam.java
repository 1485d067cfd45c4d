/*
 * Holds a child node list and a total count. When either is absent from the reply, it is null or
 * 0.
 */
package com.pelnezo.ivms8700.resource.bean;

import java.util.List;

/**
 * 子资源列表
 */
public class SubResourceParam {
	private int TotalCount;
	private List<SubResourceNodeBean> NodeList;

	public int getTotalCount() {
		return TotalCount;
	}

	public List<SubResourceNodeBean> getNodeList() {
		return NodeList;
	}
}
