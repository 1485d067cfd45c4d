/*
 * Holds one alarm subsystem or zone row. ID, Name and SysCode have no setters, so they arrive with
 * the parsed reply. The alarm screen's status pass overwrites Status and Bypass and fills in state
 * and alarmZoneNum. SysCode is the key used to match status replies to rows and to address control
 * requests.
 */
package com.pelnezo.ivms8700.alarm.bean;

/**
 * 子系统或防区。子系统 Status 1 布防/2 撤防；防区 Status 1 报警，Bypass 1 旁路。
 * state 为控制菜单所用状态（子系统同 Status；防区 1 旁路/2 未旁路），alarmZoneNum 为子系统下报警中的防区数。
 */
public class SubSystemAndDefenceBean {
	private String ID;
	private String Name;
	private String SysCode;
	private int Status;
	private int Bypass;
	private int state;
	private int alarmZoneNum;

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getSysCode() {
		return SysCode;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getBypass() {
		return Bypass;
	}

	public void setBypass(int bypass) {
		Bypass = bypass;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getAlarmZoneNum() {
		return alarmZoneNum;
	}

	public void setAlarmZoneNum(int alarmZoneNum) {
		this.alarmZoneNum = alarmZoneNum;
	}
}
