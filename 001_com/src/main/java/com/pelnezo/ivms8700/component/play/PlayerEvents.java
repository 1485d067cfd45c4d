/*
 * Slot-to-owner callbacks for a finished start, a stopped player, or a waiting session taking
 * over.
 */
package com.pelnezo.ivms8700.component.play;

/**
 * 播放结束时回调
 */
public interface PlayerEvents {

    void onStartFinished(boolean result, int errorCode, String errorDesc, BasePlayer basePlayer);

    void onPlayerStopped(BasePlayer basePlayer);

    void onPlayerSwitched(BasePlayer basePlayer);
}
