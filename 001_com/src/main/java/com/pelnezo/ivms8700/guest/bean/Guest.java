/*
 * Plain holder for one visitor list entry: name, phone, car number, an int sex code and the time
 * kept as a String, with no logic beyond getters and setters.
 */
package com.pelnezo.ivms8700.guest.bean;

/**
 * 访客列表项
 */
public class Guest {
	private String name;
	private String phone;
	private String carNum;
	private int sex;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
