/*
 * Adds EZVIZ fields to the msgcentre ChainPreview, which is named by its full package because both
 * classes share one simple name.
 */
package com.pelnezo.ivms8700.messages.bean;

/**
 * 报警联动预览的监控点：旧版 msgcentre 的 ChainPreview 加上萤石标志和萤石监控点编号
 */
public class ChainPreview extends com.pelnezo.ivms8700.msgcentre.bean.ChainPreview {
	private int ezvizFlag;
	private String ezvizCameraID;

	public int getEzvizFlag() {
		return ezvizFlag;
	}

	public String getEzvizCameraID() {
		return ezvizCameraID;
	}
}
