/*
 * Plays a live stream into one PlayWindow. startPlayback copies the LocalVideo fields held in the
 * inherited device onto a PlayRequest and builds ChannelParams from the LocalChannel. When there
 * is no channel it uses type 1, number 1 and the video's stream type instead.
 * PlaybackComponentFactory then creates the player kept in the inherited player field. The control
 * and time methods forward to that player and store its error code in ErrorsManager on failure;
 * with no player they record 5607, return 0 or do nothing. The FEC and PTZ-control setters act
 * only when that player is an RtspPlayer.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.params.PlaybackParamsDownload;
import com.pelnezo.ivms8700.component.params.request.ChannelParams;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;
import com.pelnezo.ivms8700.component.player.PlaybackComponentFactory;
import com.pelnezo.ivms8700.component.player.RtspPlayer;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.widget.PlayWindow;

import org.MediaPlayer.PlayM4.Player;

/**
 * 本地视频播放器
 */
public class LocalVideoPlayer extends BasePlayer {

    /**
     * 播放窗口
     */
    private PlayWindow window = null;

    /**
     * The window's surface view goes to the base class, and the window is kept so PlayerSlot can
     * reset its views when this player's session is stopped.
     */
    public LocalVideoPlayer(PlayWindow window, BaseDevice vbod, LocalChannel vboc, Handler handler) {
        super(window.getViewHolder().getSurfaceView(), vbod, vboc, handler);
        this.window = window;
    }

    @Override
    public synchronized boolean startPlayback() {
        // The base class check runs first; if it refuses, no request or player is built.
        if (!super.startPlayback()) {
            return false;
        }

        // When isDeviceMissing reports true, error code 0 is stored as the last error and the
        // start fails before getVideo would cast the device.
        if (isDeviceMissing()) {
            ErrorsManager.getInstance().setLastError(0);
            return false;
        }

        // getVideo and getLocalChannel cast the inherited fields, so a device that is not a
        // LocalVideo throws ClassCastException here.
        LocalVideo video = getVideo();
        LocalChannel channel = getLocalChannel();
        // The video's identity, address, credential, stream and cascade fields are copied onto the
        // request one by one.
        PlayRequest request = new PlayRequest(false, "");
        request.setAuth(video.getAuth());
        request.setCameraId(video.getCamearID());
        request.setCnid(video.getCnid());
        request.setDeviceId(video.getDeviceID());
        request.setDeviceMagIp(video.getDeviceMAGIP());
        request.setDeviceMagPort(video.getDeviceMAGPort());
        request.setDeviceName(video.getDeviceName());
        request.setDeviceType(video.getDeviceType());
        request.setIndexCode(video.getIndexCode());
        request.setPassword(video.getPassword());
        request.setPnid(video.getPnid());
        request.setStreamType(video.getStreamType());
        request.setUserName(video.getUserName());
        request.setCascadeFlag(video.getCascadeFlag());
        request.setGbSysCode(video.getGbSysCode());

        ChannelParams params;
        // Without a LocalChannel the channel defaults to type 1, number 1 and the video's own
        // stream type; otherwise all three come from the channel.
        if (channel == null) {
            params = new ChannelParams(1, 1, video.getStreamType());
        } else {
            params = new ChannelParams(channel.getChannelType(), channel.getChannelNo(), channel.getStreamType());
        }

        // The new player replaces the inherited player field, which the control, FEC, PTZ and time
        // methods below read.
        player = PlaybackComponentFactory.create(new PlaybackParamsDownload(getSurfaceView().getHolder(), request, params));
        // On a failed start the player stays assigned, so a later stopPlayback still stops and
        // releases it; its error code becomes the last error.
        if (!player.start()) {
            ErrorsManager.getInstance().setLastError(player.getErrorCode());
            return false;
        }

        return true;
    }

    @Override
    public synchronized void stopPlayback() {
        // The base stop and prepareStop run before the player is torn down; nulling it afterwards
        // makes the other methods record 5607 or return 0 instead of using a released player.
        super.stopPlayback();
        prepareStop();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isSoundOn() {
        return false;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    /**
     * Sends the PTZ command through controlPtz; 5607 is recorded when no player exists yet,
     * otherwise the player's own error code on failure.
     */
    @Override
    public boolean onExtendedEvent(boolean down, int command, int speed, boolean auto) {
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!player.controlPtz(down, command, speed, auto)) {
            ErrorsManager.getInstance().setLastError(player.getErrorCode());
            return false;
        }

        return true;
    }

    /**
     * Passes request, instant and auto to the player's startPtz; errors are recorded the same way
     * as in onExtendedEvent.
     */
    @Override
    public boolean onSeekRequest(int request, int instant, boolean auto) {
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
            return false;
        }

        if (!player.startPtz(request, instant, auto)) {
            ErrorsManager.getInstance().setLastError(player.getErrorCode());
            return false;
        }

        return true;
    }

    /**
     * Reports false without consulting the player.
     */
    @Override
    public boolean isPtzSupported() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    /**
     * Plain cast of the base class's device field; no type check is made.
     */
    private LocalVideo getVideo() {
        return (LocalVideo) device;
    }

    private LocalChannel getLocalChannel() {
        return (LocalChannel) channel;
    }

    public PlayWindow getWindow() {
        return window;
    }

    /**
     * Only an RtspPlayer takes FEC settings: smart becomes its FEC-requested flag and the other
     * three values its FEC configuration; for any other player, or before a start, nothing
     * happens.
     */
    public void configureFec(boolean smart, boolean enable, int parity, int columns) {
        if (player != null && player instanceof RtspPlayer) {
            RtspPlayer rtsp = (RtspPlayer) player;
            rtsp.setFecRequested(smart);
            rtsp.setFecConfig(enable, parity, columns);
        }
    }

    /**
     * Same RtspPlayer-only rule as configureFec.
     */
    public void setFecPending(boolean pending) {
        if (player != null && player instanceof RtspPlayer) {
            RtspPlayer rtsp = (RtspPlayer) player;
            rtsp.setFecPending(pending);
        }
    }

    /**
     * Every argument goes unchanged to RtspPlayer.applyPtzControl; ignored for other players or
     * when no player exists.
     */
    public void applyPtzControl(int channel, boolean stop, float velocity, Player.PTZ_PARAM direction,
            Player.PTZ_PARAM zoom, Player.MPFloat azimuth, Player.MPFloat elevation) {
        if (player != null && player instanceof RtspPlayer) {
            RtspPlayer rtsp = (RtspPlayer) player;
            rtsp.applyPtzControl(channel, stop, velocity, direction, zoom, azimuth, elevation);
        }
    }

    /**
     * 0 before startPlayback creates a player and after stopPlayback releases it.
     */
    @Override
    public long getPlayedTime() {
        return player == null ? 0L : player.getPlayedTime();
    }

}
