/*
 * Plays back recorded video from a local channel over a fixed time window. The constructor copies
 * the window and the stop-on-end flag into inherited state. startPlay builds a play request from
 * the device record and channel, creates a playback component through the factory and attaches
 * callbacks. stopPlay releases that component. Both methods are synchronized on the instance, so a
 * start cannot interleave with a stop on another thread.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.params.PlaybackParams;
import com.pelnezo.ivms8700.component.params.request.ChannelParams;
import com.pelnezo.ivms8700.component.params.request.PlayRequest;
import com.pelnezo.ivms8700.component.player.PlaybackComponent;
import com.pelnezo.ivms8700.component.player.PlaybackComponentFactory;
import com.pelnezo.ivms8700.live.LiveConstants;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.live.bean.LocalVideo;

import java.util.Calendar;

/**本地录像的播放器*/
public class LocalPlaybackPlayer extends BasePlayer {


    /**
     * Takes no action on extended events and always reports them as not handled.
     */
    @Override
    public boolean onExtendedEvent(boolean requestClose, int cnid, int pnid, boolean isLocalVideo) {
        return false;
    }

    /**
     * Ignores its arguments and always returns false.
     */
    @Override
    public boolean onSeekRequest(int bright, int hue, boolean increase) {
        return false;
    }


    public LocalPlaybackPlayer(SurfaceView view, BaseDevice dev, LocalChannel channel,
                               Calendar startTime, Calendar endTime, boolean stopOnEnd, Handler handler){
        super(view, dev, channel,handler);

        // Copies the instants rather than keeping the caller's Calendar objects, so later changes
        // to the caller's calendars do not move the playback window.
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
        this.stopOnEnd = stopOnEnd;
    }

    @Override
    public synchronized boolean startPlay() {

        // The base class gets the first say; if it refuses, no component is built.
        if(!super.startPlay()) return false;

        // Refuses a second start while one is running, so two components never compete for the
        // same surface.
        if(isStarted()) return  false;

        LocalVideo localVideo = getLocalVideo();
        LocalChannel localChannel = getLocalChannel();


        //防止程序异常
        if(localVideo == null) localVideo = new LocalVideo();


        // All connection and identity fields below come from the device record; with the empty
        // fallback record they take that object's default values.
        PlayRequest playRequest = new PlayRequest(false, "");

        playRequest.setAuth(localVideo.getAuth());
        playRequest.setCameraId(localVideo.getCamearID());
        playRequest.setCnid(localVideo.getCnid());
        playRequest.setDeviceId(localVideo.getDeviceID());
        playRequest.setDeviceMagIp(localVideo.getDeviceMAGIP());
        playRequest.setDeviceMagPort(localVideo.getDeviceMAGPort());
        playRequest.setDeviceName(localVideo.getDeviceName());
        playRequest.setDeviceType(localVideo.getDeviceType());
        playRequest.setIndexCode(localVideo.getIndexCode());
        playRequest.setPassword(localVideo.getPassword());
        playRequest.setPnid(localVideo.getPnid());
        playRequest.setStreamType(localVideo.getStreamType());
        playRequest.setUserName(localVideo.getUserName());
        playRequest.setGbSysCode(localVideo.getGbSysCode());
        playRequest.setCascadeFlag(localVideo.getCascadeFlag());

        // The channel is dereferenced without a null check, so a local channel must have been
        // passed to the constructor. The mode is always the shared default.
        ChannelParams channelParams = new ChannelParams(
                localChannel.getChannelType(), localChannel.getChannelNo(), LiveConstants.DEFAULT_CHANNEL_MODE);

        // The component renders into the view's surface holder and plays only between the copied
        // start and end instants.
        player = PlaybackComponentFactory.create(new PlaybackParams(getSurfaceView().getHolder(), playRequest,
                channelParams, startTime, endTime));

        // On failure an error is recorded and false returned, but `player` stays assigned, so
        // stopPlay must still be called to release it.
        if(!player.isReady()) {

            //上报失败信息
            ErrorsManager.getInstance().setLastError(player.getHeight());

            return false;
        }

        // Callbacks are attached only after the readiness check passes, so a failed start
        // registers none.
        player.setReadyCallback(readyCallback);
        player.setErrorCallback(errorCallback);

        player.setTimeCallback(timeCallback);
        player.setStopCallback(stopCallback);

        return true;
    }

    @Override
    public synchronized void stopPlay() {
        // Order matters: base stop first, then internal resources, then the component.
        super.stopPlay();

        //释放内部资源
        releaseResources();

        // The null check makes repeated stops harmless. Clearing `player` afterwards also makes
        // isStreamReady return false.
        if(player != null){
            player.release();
            player.removeSurfaceCallback();
            player = null;
        }

    }


    //获得本地录像的信息
    private LocalVideo getLocalVideo(){
        // The cast assumes the constructor received a LocalVideo; any other BaseDevice type throws
        // ClassCastException here.
        return (LocalVideo) device;
    }

    //获得本地录像通道的信息
    private LocalChannel getLocalChannel(){
        return (LocalChannel) channel;
    }

    //仅本地回放组件支持此操作
    public boolean isStreamReady(int bytesReceived){
        // Returns false when no component exists. The cast assumes the factory built a
        // PlaybackComponent; any other type throws ClassCastException.
        if(player != null){
            return ((PlaybackComponent) player).addBytesReceived(bytesReceived);
        }
        return false;
    }
}
