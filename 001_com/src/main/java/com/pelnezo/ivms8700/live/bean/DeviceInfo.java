/*
 * Maps a device record from the device-info reply: name, integer type, index code, login name and
 * password, analog and digital voice channel counts, and a capability string, all read-only once
 * parsed.
 */
package com.pelnezo.ivms8700.live.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 设备信息（getDeviceInfo）（JSON键/XML元素名同字段名）
 */
@Root(strict = false)
public class DeviceInfo {
	/**
	 * A reply without DeviceType or either voice count leaves that int at 0, and a missing string
	 * stays null; unknown elements are skipped because the root is non-strict.
	 */
	@Element(required = false)
	private String DeviceName;
	@Element(required = false)
	private int DeviceType;
	@Element(required = false)
	private String IndexCode;
	@Element(required = false)
	private String UserName;
	@Element(required = false)
	private String Password;
	@Element(required = false)
	private int AnalogVoiceChannelNum;
	@Element(required = false)
	private int DigitVoiceChannelNum;
	@Element(required = false)
	private String UserCapability;

	public String getDeviceName() {
		return DeviceName;
	}

	public int getDeviceType() {
		return DeviceType;
	}

	public String getIndexCode() {
		return IndexCode;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public int getAnalogVoiceChannelNum() {
		return AnalogVoiceChannelNum;
	}

	public int getDigitVoiceChannelNum() {
		return DigitVoiceChannelNum;
	}

	public String getUserCapability() {
		return UserCapability;
	}
}
