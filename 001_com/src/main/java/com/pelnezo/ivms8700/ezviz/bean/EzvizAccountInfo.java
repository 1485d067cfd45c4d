/*
 * One account entry bound from XML by the Simple framework and used as an item of
 * EzvizAccountList.
 */
package com.pelnezo.ivms8700.ezviz.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class EzvizAccountInfo {

	/**
	 * With no name given, Simple uses the field name, so the element must be spelled UserName.
	 * required=false lets any of these five elements be absent, which leaves the field null.
	 */
	@Element(required=false)
	private String UserName;
	
	@Element(required=false)
	private String Password;
	
	@Element(required=false)
	private String AppKey;
	
	@Element(required=false)
	private String BindMobile;
	
	@Element(required=false)
	private String PrivateKey;
	
	/**
	 * Not annotated, so Simple neither reads nor writes it; it only holds a selection flag set
	 * through setChecked.
	 */
	private boolean mIsChecked = false;

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getAppKey() {
		return AppKey;
	}

	public void setAppKey(String appKey) {
		AppKey = appKey;
	}

	public String getBindMobile() {
		return BindMobile;
	}

	public void setBindMobile(String bindMobile) {
		BindMobile = bindMobile;
	}

	public String getPrivateKey() {
		return PrivateKey;
	}

	public void setPrivateKey(String privateKey) {
		PrivateKey = privateKey;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean mIsChecked) {
		this.mIsChecked = mIsChecked;
	}

	@Override
	public String toString() {
		return "EzvizAccountInfo [UserName=" + UserName + ", Password="
				+ Password + ", AppKey=" + AppKey + ", BindMobile="
				+ BindMobile + ", PrivateKey=" + PrivateKey + ", mIsChecked="
				+ mIsChecked + "]";
	}
	
}
