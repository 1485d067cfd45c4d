/*
 * Holds a device's serial number, verification code, device type, Wi-Fi SSID and password as a
 * Serializable value.
 */
package com.pelnezo.ivms8700.ezviz.bean;

import java.io.Serializable;

public class EzvizQrcodeDeviceInfo implements Serializable{

	private static final long serialVersionUID = -4210988677578004963L;
	
	/**
	 * Every field starts as "" rather than null, so a getter returns null only after its setter
	 * was given null.
	 */
	private String mSerialNo = "";
	private String mSerialVerifyCode = "";
	private String deviceType = "";
	private String ssid = "";
	private String pswd = "";
	public String getSerialNo() {
		return mSerialNo;
	}
	public void setSerialNo(String serialNo) {
		this.mSerialNo = serialNo;
	}
	public String getSerialVerifyCode() {
		return mSerialVerifyCode;
	}
	public void setSerialVerifyCode(String serialVerifyCode) {
		this.mSerialVerifyCode = serialVerifyCode;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getPswd() {
		return pswd;
	}
	public void setPswd(String pswd) {
		this.pswd = pswd;
	}
	
	/**
	 * Resets all five fields to "" so one instance can be reused.
	 */
	public void clean(){
		mSerialNo = "";
		mSerialVerifyCode = "";
		deviceType = "";
		ssid = "";
		pswd = "";
	}
}
