/*
 * Plain root control center record: a numeric Id, a name and a node type kept as text.
 */
package com.pelnezo.ivms8700.resource.bean;

/**
 * 根控制中心
 */
public class RootCtrlCenter {
	private int Id;
	private String Name;
	private String NodeType;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getNodeType() {
		return NodeType;
	}
}
