/*
 * Simple XML binding for one Message element, and also Serializable so a whole item can be put
 * into an Intent. Because strict is false, unknown elements are skipped. Every field is optional,
 * so a missing element leaves null for strings and 0 for ints; a push that carries only an ID
 * therefore yields 0 for Type, Level and State.
 */
package com.pelnezo.ivms8700.messages.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * 消息：列表项，也随 Intent 的 "Message" 传给详情界面（推送时常只带 ID）
 */
@Root(name = "Message", strict = false)
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * No name attribute is given, so each element name is the field name as written, capital
	 * letters included.
	 */
	@Element(required = false)
	private String ID;
	@Element(required = false)
	private String Name;
	@Element(required = false)
	private String SubTypeDescribe;
	@Element(required = false)
	private String CreateTime;
	@Element(required = false)
	private int Type;
	@Element(required = false)
	private int SubType;
	@Element(required = false)
	private int Level;
	@Element(required = false)
	private int State;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public String getSubTypeDescribe() {
		return SubTypeDescribe;
	}

	public void setSubTypeDescribe(String subTypeDescribe) {
		SubTypeDescribe = subTypeDescribe;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getType() {
		return Type;
	}

	public void setSubType(int subType) {
		SubType = subType;
	}

	public int getLevel() {
		return Level;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}
}
