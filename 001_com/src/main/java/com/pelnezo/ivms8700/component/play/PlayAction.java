/*
 * Callers run init to forget the last window, point window at the chosen one, then call
 * capturePicture, which does nothing while no window is set. The capture itself is handed to a new
 * PreviewAction built on that window's SurfaceView.
 */
package com.pelnezo.ivms8700.component.play;

import android.content.Context;

import com.pelnezo.ivms8700.component.media.PreviewAction;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.WindowGroup;

/**
 * 播放窗口上的抓图操作：子类设置context、windowGroup和当前窗口window，再调用capturePicture
 */
public class PlayAction {
    protected Context context;
    protected WindowGroup windowGroup;
    protected PlayWindow window;
    private PreviewAction.PreviewListener previewListener;

    /** 开始使用前调用：清除上次的窗口 */
    public void init() {
        window = null;
    }

    public void setPreviewListener(PreviewAction.PreviewListener listener) {
        previewListener = listener;
    }

    /**
     * 抓取当前窗口的画面
     *
     * @param live true为预览窗口，false为回放窗口
     */
    public void capturePicture(boolean live) {
        if (window != null) {
            // previewListener is passed as it is, so it is null if setPreviewListener was never
            // called.
            new PreviewAction(window.getPlayView().getSurfaceView(), live, previewListener).execute();
        }
    }
}
