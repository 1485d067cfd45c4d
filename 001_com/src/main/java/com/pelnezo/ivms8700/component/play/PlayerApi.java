/*
 * Declares the player operations that play windows use. Most of them take the SurfaceView that
 * shows the stream as the key for the player being addressed. Setup runs through init, bindWindow,
 * the display and render settings and the callback and listener setters. Control calls such as
 * startPlay, pause, capture and recording return a boolean result, and createSession builds a
 * PlaySession for a surface. PlayListener carries start, stop, change, result and error events for
 * a BasePlayer.
 */
package com.pelnezo.ivms8700.component.play;

import android.content.Context;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.ZoomRect;

import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 播放器接口。
 */
public interface PlayerApi {

    void init(Context context, PlayWindow win);

    void setDisplayParams(SurfaceView surface, int renderMode, boolean flipHorizontal, float gamma, Player.PTZ_PARAM paramComponent,
                          Player.PTZ_PARAM paramContrast, Player.MPFloat exty, Player.MPFloat ccd);
    void openPlayback(SurfaceView surfaceView, BaseDevice device, LocalChannel channel, Calendar begin,
                      Calendar end, boolean display);
    void setRenderMode(SurfaceView surface, boolean displayDelay, int playbackIFrame, int bufferSize);
    void setCallback(BasePlayer.BaseCallback callback);
    void setListener(BasePlayer.BaseListener listener);
    void setPlayListener(PlayListener listener);
    void bindWindow(PlayWindow window, BaseDevice device, LocalChannel channel);

    boolean startPlay(SurfaceView surface);
    boolean sendPtz(SurfaceView surface, int command);


    boolean adjustWindow(SurfaceView surface, int height, int width, boolean aspectCorrect);

    boolean setSurfaceParams(SurfaceView surface, boolean enable, int begin, int end, boolean ccdCorrect);

    boolean setZoomArea(SurfaceView surface, boolean eis, ZoomRect src, ZoomRect dest);

    long getPlayedTime(SurfaceView surface);

    boolean capture(SurfaceView surface);

    boolean pause(SurfaceView surface);

    boolean resume(SurfaceView surface);

    boolean stop(SurfaceView surface);

    boolean startRecording(SurfaceView surface);


    boolean stopRecording(SurfaceView surface);

    boolean openSound(SurfaceView surface);

    boolean closeSound(SurfaceView surface);


    PlaySession createSession(SurfaceView surface, boolean isPlayer);

    void release(SurfaceView surface);

    public interface PlayListener {

        void onPlayerStopped(BasePlayer player);

        void onPlayerChanged(BasePlayer player);

        void onPlayerStarted(BasePlayer player);

        /**
         * Carries the success flag, error code and message in one call, with the player they
         * belong to.
         */
        void onPlayResult(boolean ret, int ErrorCode, String errurStr, BasePlayer player);

        void onPlayerError(BasePlayer player);

    }
}
