/*
 * Plain holder for one selectable row: an id, a name, a person name and a checked flag that
 * records the row's selection; the getter and setter names keep the fields' m prefix.
 */
package com.pelnezo.ivms8700.guest.bean;

/**
 * 来访身份或被访人部门（列表对话框的一项）
 */
public class GuestIdentifyDepartmentInfo {
	private String mId;
	private String mName;
	private String mPersonName;
	private boolean checked;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmPersonName() {
		return mPersonName;
	}

	public void setmPersonName(String mPersonName) {
		this.mPersonName = mPersonName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
