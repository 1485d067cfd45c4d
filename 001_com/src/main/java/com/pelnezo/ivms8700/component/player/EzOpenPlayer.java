package com.pelnezo.ivms8700.component.player;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.surface.PlayerSurface;
import com.pelnezo.ivms8700.util.Logger2;
import com.videogo.openapi.EZPlayer;

/**
 * Ez-open video player.
 */
public class EzOpenPlayer extends StreamPlayer {

    /**
     * Current output surface holder
     */
    private SurfaceHolder surfaceHolder;
    /**
     * ez open player
     */
    private EZPlayer ezPlayer;
    /**
     * Tag name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Set Videoview for parent
     *
     * @param videoView The video view object
     */
    public EzOpenPlayer(PlaybackHost videoView) {
        setVideoView(videoView);
        // Registers for surface events so the holder can be handed to the ez player.
        videoView.getSurfaceHolder().addCallback(this);
        dataSink = new PlayerSurface();
    }

    /**
     * Start preview
     *
     * @param force         start forced?
     * @param nX            left position
     * @param nY            top position
     * @param noKeepProcess keepProcess?
     * @return false, not supported here
     */
    @Override
    public boolean startPreview(boolean force, int nX, int nY
            , boolean noKeepProcess) {
        return false;
    }

    /**
     * Set window extent
     *
     * @param nX          first x-axis point
     * @param nY          first y-axis point
     * @param should_save save change flag
     * @return false, not supported here
     */
    @Override
    public boolean setWindow(int nX, int nY, boolean should_save) {
        return false;
    }

    /**
     * The player is ready for play
     *
     * @return isReady Does the player ready?
     */
    @Override
    public boolean isReady() {
        // always ready
        return true;
    }

    @Override
    public void stop() {
    }

    @Override
    protected void prepare() {
        // You need to do nothing
    }

    /**
     * Does not call super, so bytesReceived never grows and getCurrentTime always returns 0.
     */
    @Override
    protected void onData(int dataType, byte[] buffer, int bufferLen) {
        // Empty implementation
    }

    /**
     * The surface is created, get the surface holder object
     *
     * @param holder The surface which is created.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger2.info(tag, "surfaceCreated");
        // The holder is kept and is passed on at once only if ezPlayer is already set.
        this.surfaceHolder = holder;
        if (null != ezPlayer) {
            ezPlayer.setSurfaceHold(surfaceHolder);
        }
    }

    /**
     * The surface has changed
     *
     * @param holder the The surface which is changed
     * @param format format
     * @param width  width
     * @param height height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Detach the surface from the ez player.
     *
     * @param holder holder the The surface which is destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger2.info(tag, "surfaceDestroyed");
        if (null != ezPlayer) {
            // Detaches the ez player from the surface before the holder is dropped.
            ezPlayer.setSurfaceHold(null);
            Logger2.info(tag, "setSurfaceHold null");
        }
        surfaceHolder = null;
    }

    /**
     * Start capturing on the recorder
     */
    public void startRecording() {
        // Unlike startRecord, there is no port or state check before capture starts.
        recorder.beginCapture();
    }

    /**
     * Stop capturing on the recorder
     */
    public void stopRecording() {
        recorder.endCapture();
    }

    /**
     * Set the ez player that renders to the surface
     * @param ezPlayer The given player
     */
    public void setEzPlayer(EZPlayer ezPlayer) {
        // Stores the player and hands it the current surface if one already exists.
        this.ezPlayer = ezPlayer;
        if (null != ezPlayer && null != surfaceHolder) {
            ezPlayer.setSurfaceHold(surfaceHolder);
        }
    }
}
