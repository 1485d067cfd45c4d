/*
 * Serializable data holder for a camera's record entry. It stores identifiers, a name, user
 * capability, storage type, a guid and a start and end time, with one getter and setter per field.
 * toString renders every field for logging.
 */
package com.pelnezo.ivms8700.msgcentre.bean;

import java.io.Serializable;

/**
 * chain record class file
 *
 */
public class ChainRecord implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String cameraID;
	private String sysCode;
	private String name;
	private String userCapability;
	private String storageType;
	private String guid;
	/**
	 * Primitive longs, so both times read 0 until their setters are called.
	 */
	private long   startTime;
	private long   endTime;
	
	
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
	
	public String getUserCapability() {
		return userCapability;
	}
	public void setUserCapability(String nUserCapability) {
		this.userCapability = nUserCapability;
	}
	public String getStorageType() {
		return storageType;
	}
	public void setStorageType(String nStorageType) {
		this.storageType = nStorageType;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String nGuid) {
		this.guid = nGuid;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long nStartTime) {
		this.startTime = nStartTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long nEndTime) {
		this.endTime = nEndTime;
	}
	@Override
	public String toString() {
		// Lists all eight fields in declaration order; unset String fields appear as "null" and
		// unset times appear as 0.
		return "ChainRecord [cameraID=" + cameraID + ", sysCode=" + sysCode
				+ ", name=" + name + ", userCapability=" + userCapability
				+ ", storageType=" + storageType + ", guid=" + guid
				+ ", startTime=" + startTime + ", endTime=" + endTime + "]";
	}
	
	
	
	
	
	
	
	

}
