package com.pelnezo.ivms8700.live;

/**
 * 预览的常量：码流类型 1 主码流（高清）、2 子码流（流畅）、3 标清
 */
public class LiveConstants {
	/** 预览默认码流：标清 */
	public static final int DEFAULT_STREAM_TYPE = 3;
	/** 回放取流的码流：主码流 */
	public static final int DEFAULT_CHANNEL_MODE = 1;
	/** 进入预览时从设置读取的码流类型 */
	public static int streamType = DEFAULT_STREAM_TYPE;
}
