/*
 * Mutable data holder for five values: camera ID, sys code, name, an int online flag and user
 * capability. It has one getter and one setter per field and no other logic.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

/**
 * chain preview class file
 *
 */
public class ChainPreview {
	
	private String cameraID;
	private String sysCode;
	private String name;
	/**
	 * A primitive int, so it reads 0 until setIsOnline is called.
	 */
	private int    isOnline;
	private String userCapability;
	
	
	
	public String getCameraID() {
		return cameraID;
	}
	public void setCameraID(String nCameraID) {
		this.cameraID = nCameraID;
	}
	public String getSysCode() {
		return sysCode;
	}
	public void setSysCode(String nSysCode) {
		this.sysCode = nSysCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String nName) {
		this.name = nName;
	}
	public int getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(int nIsOnline) {
		this.isOnline = nIsOnline;
	}
	public String getUserCapability() {
		return userCapability;
	}
	public void setUserCapability(String nUserCapability) {
		this.userCapability = nUserCapability;
	}


	
	

}
