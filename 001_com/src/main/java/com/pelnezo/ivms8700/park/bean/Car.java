/*
 * Serializable car record with plate, owner, room, phone and a type code. It has getters only, and
 * the capitalized field names are kept as they stand.
 */
package com.pelnezo.ivms8700.park.bean;

import java.io.Serializable;

/**
 * 车辆信息，CarType 0 固定车、其他临时车
 */
public class Car implements Serializable {
	/**
	 * A fixed serial version, so a serialized Car reads back into this class.
	 */
	private static final long serialVersionUID = 1L;

	private String LicensePlate;
	private String Owner;
	private String RoomNumber;
	private String PhoneNumber;
	private int CarType;

	public String getLicensePlate() {
		return LicensePlate;
	}

	public String getOwner() {
		return Owner;
	}

	public String getRoomNumber() {
		return RoomNumber;
	}

	public String getPhoneNumber() {
		return PhoneNumber;
	}

	public int getCarType() {
		return CarType;
	}
}
