/*
 * Declares two ways to save a captured frame to a file path, as a thumbnail or as a full-size
 * picture, each returning whether the save worked.
 */
package com.pelnezo.ivms8700.component.capture;

import com.pelnezo.ivms8700.component.FrameData;

public interface ICaptureBusiness {

	/**
	 * @Function：用于创建缩略图
	 */
	public boolean createThumbnailsPicture(FrameData jpegData, String saveFile);

	/**
	 * @Function：用于创建高清大图
	 */
	public boolean createPicture(FrameData jpegData, String saveFile);
}
