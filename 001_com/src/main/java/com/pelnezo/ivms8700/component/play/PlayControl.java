/*
 * Declares the calls the play screens make on their playbacks. Starts take a window or surface
 * together with a device and channel, and every later call names its target playback by the
 * SurfaceView it draws on. Most calls return a boolean result, while the stop calls take a
 * keepStarted flag and return a PlaySession. The listener types come from BasePlayer and
 * PlayEvents.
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
 * 播放控制：按播放画面（SurfaceView）开启、停止和操作播放
 */
public interface PlayControl {
    void startPlay(PlayWindow window, BaseDevice device, LocalChannel channel);

    void startEzvizPlay(Context context, PlayWindow window);

    void startPlayback(SurfaceView surface, BaseDevice device, LocalChannel channel, Calendar start, Calendar end,
            boolean mainStream);

    /**
     * The three stop calls share one shape: the surface to stop and keepStarted, returning a
     * PlaySession.
     */
    PlaySession stopPlay(SurfaceView surface, boolean keepStarted);

    PlaySession stopPreview(SurfaceView surface, boolean keepStarted);

    PlaySession stopPlayback(SurfaceView surface, boolean keepStarted);

    boolean isPlaying(SurfaceView surface);

    long getTraffic(SurfaceView surface);

    boolean isStarting(SurfaceView surface);

    void setFishEyeMode(SurfaceView surface, boolean enabled, int interleave, int columns);

    void stopPtz(SurfaceView surface);

    /**
     * direction and zoom take the player library's PTZ_PARAM values; azimuth and elevation take
     * its MPFloat values.
     */
    void ptzControl(SurfaceView surface, int channel, boolean stop, float velocity, Player.PTZ_PARAM direction,
            Player.PTZ_PARAM zoom, Player.MPFloat azimuth, Player.MPFloat elevation);

    boolean isStopping(SurfaceView surface);

    boolean isLocalRecording(SurfaceView surface);

    boolean isCapturing(SurfaceView surface);

    boolean isSoundOn(SurfaceView surface);

    boolean isRecording(SurfaceView surface);

    boolean isPtzSupported(SurfaceView surface);

    boolean isPaused(SurfaceView surface);

    boolean setPlaySpeed(SurfaceView surface, int speed);

    boolean slowDown(SurfaceView surface);

    boolean speedUp(SurfaceView surface);

    /**
     * The four zoom-related calls share the parameter list of BasePlayer.applyWindowParams.
     */
    boolean zoom(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to);

    boolean enableZoom(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to);

    boolean setZoom(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to);

    boolean setDisplayRegion(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to);

    /**
     * Same parameter shape as BasePlayer's abstract onExtendedEvent and onSeekRequest.
     */
    boolean onExtendedEvent(SurfaceView surface, boolean down, int command, int speed, boolean auto);

    boolean onSeekRequest(SurfaceView surface, int request, int instant, boolean auto);

    /** 抓图 */
    boolean play(SurfaceView surface);

    boolean openAudio(SurfaceView surface);

    boolean closeAudio(SurfaceView surface);

    boolean openSound(SurfaceView surface);

    boolean closeSound(SurfaceView surface);

    boolean startRecord(SurfaceView surface);

    boolean stopRecord(SurfaceView surface);

    boolean pause(SurfaceView surface);

    boolean resume(SurfaceView surface);

    /**
     * In BasePlayer, listeners of these types are called through the player's Handler, or at once
     * when it has none.
     */
    void addListener(BasePlayer.BaseListener l);

    void setRecordListener(BasePlayer.BaseListener l);

    void setPlayerCallback(PlayEvents.PlayListener cb);

    void addPlayListener(PlayEvents.PlayListener cb);

    void setPlayListener(BasePlayer.BaseCallback l);

    void addCallback(BasePlayer.BaseCallback l);
}
