/*
 * Adds EZVIZ fields to the msgcentre ChainRecord, which shares this class's simple name, so
 * extends names its full package.
 */
package com.pelnezo.ivms8700.messages.bean;

/**
 * 报警联动录像：旧版 msgcentre 的 ChainRecord 加上萤石标志和萤石监控点编号
 */
public class ChainRecord extends com.pelnezo.ivms8700.msgcentre.bean.ChainRecord {
	/**
	 * A fixed serial version, so a record passed as the ext_chainrecord Intent extra deserializes
	 * into this class.
	 */
	private static final long serialVersionUID = 1L;
	private int ezvizFlag;
	private String ezvizCameraID;

	public int getEzvizFlag() {
		return ezvizFlag;
	}

	public String getEzvizCameraID() {
		return ezvizCameraID;
	}
}
