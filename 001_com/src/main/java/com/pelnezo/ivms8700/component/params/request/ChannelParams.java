/*
 * Immutable value: the three numbers are set once in the constructor and never change afterwards.
 */
package com.pelnezo.ivms8700.component.params.request;

/**
 * 通道参数：通道类型、通道号、码流类型
 */
public class ChannelParams {
    private final int channelType;
    private final int channelNo;
    private final int streamType;

    public ChannelParams(int channelType, int channelNo, int streamType) {
        this.channelType = channelType;
        this.channelNo = channelNo;
        this.streamType = streamType;
    }
}
