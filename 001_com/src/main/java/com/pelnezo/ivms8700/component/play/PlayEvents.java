/*
 * Defines PlayListener, the playback callback interface. Each method has an empty default body, so
 * an implementer overrides only the events it handles, and any event it does not override is
 * ignored.
 */
package com.pelnezo.ivms8700.component.play;

/**
 * 播放事件
 */
public class PlayEvents {

    /**
     * 播放监听：开启开始/结果、停止开始/完成、切换到排队的播放、回放结束、回放异常。
     * 在界面线程回调；只需实现关心的事件。
     */
    public interface PlayListener {
        default void onStartBegin(BasePlayer player) {
        }

        /** errorDesc为空时以errorCode显示错误 */
        default void onPlayResult(boolean success, int errorCode, String errorDesc, BasePlayer player) {
        }

        default void onStopBegin(BasePlayer player) {
        }

        default void onStopped(BasePlayer player) {
        }

        default void onStateChanged(BasePlayer player) {
        }

        default void onFinished(BasePlayer player) {
        }

        default void onException(BasePlayer player) {
        }
    }
}
