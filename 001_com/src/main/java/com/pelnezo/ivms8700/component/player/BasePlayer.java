package com.pelnezo.ivms8700.component.player;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.FrameData;
import com.pelnezo.ivms8700.component.PlayerControl;
import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.params.PlaybackParams;
import com.pelnezo.ivms8700.widget.ZoomRect;
import com.pelnezo.ivms8700.component.event.EventSource;
import com.pelnezo.ivms8700.component.record.RecordWriter;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.Logger2;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * Base class for the players.
 */
public abstract class BasePlayer implements SurfaceHolder.Callback, PlayerControl, PlayerCallBack.PlayerPreRecordCB {
    /**
     * Player State
     * after isReady succeeds, the state is start.
     */
    protected enum PlayState {
        START, PLAY, PAUSE, STOP
    }

    /**
     * Current play state
     */
    protected PlayState state = PlayState.STOP;
    /**
     * Lock guarding the start and record operations.
     */
    protected final Object lock = new Object();
    /**
     * The Surface objcet holder for the player object.
     */
    protected PlaybackHost videoView = null;

    /**
     * Port checked by isReady; -1 when free.
     */
    protected int pendingPort = -1;

    /**
     * The lock for opening and releasing the port
     */
    private Object portLock = new Object();

    /**
     * The port for current player object.
     */
    protected int port = -1;
    /**
     * current stream header length
     */
    protected int headerLength = -1;

    /**
     * current stream header data
     */
    protected byte[] headerData = null;

    /**
     * The display callback for player, marks the frame as ready.
     */
    protected PlayerCallBack.PlayerDisplayCB displayCallback = null;

    /**
     * Writes the recorded stream data.
     */
    protected final RecordWriter recorder = new RecordWriter();

    /**
     * Has the player displayed a frame?
     */
    protected boolean frameReady = false;
    /**
     * The bytes received since the last query.
     */
    private long bytesReceived = 0;

    /**
     * Data lock, let the update data to be done safely.
     */
    private final Object dataLock = new Object();

    /**
     * The end listener, notified when the file playback ends.
     */
    protected ReadyCallback endListener = null;

    /**
     * The player callback triggered when the file playback ends.
     */
    protected PlayerCallBack.PlayerPlayEndCB fileEndCallback;

    /**
     * The stop callback set by setStopCallback.
     */
    protected StopCallback errorListener;

    /**
     * The last error code
     */
    private int errorCode = -1;

    /**
     * Whether the audio sound is on or off
     */
    private boolean soundOn = false;

    /**
     * The construct method for basePlayer.
     */
    public BasePlayer() {
    }

    /**
     * @param videoView The video view for current player.
     */
    public BasePlayer(PlaybackHost videoView) {
        // The no-argument constructor skips these steps, leaving videoView, displayCallback and
        // fileEndCallback null.
        this.videoView = videoView;
        videoView.getSurfaceHolder().addCallback(this);
        initPlayerCallbacks();
    }

    /**
     * @return Is the player ready? Waits for the surface to become valid.
     */
    @Override
    public boolean isReady() {
        synchronized (lock) {
            if (-1 != pendingPort) {
                setErrorCode(5607);
                return false;
            }
            // START is set before the wait. On failure state returns to STOP, so the sound, speed
            // and snapshot calls keep refusing.
            state = PlayState.START;
            // Blocks for up to about 2 s while holding lock, which startRecord also needs.
            if (!waitForSurface()) {
                state = PlayState.STOP;
                setErrorCode(5606);
                return false;
            }
            return true;
        }
    }

    /**
     * Remove this player from the surface callbacks.
     */
    @Override
    public void removeSurfaceCallback() {
        videoView.getSurfaceHolder().removeCallback(this);
    }

    /**
     * open audio sounds of player
     */
    @Override
    public boolean isPaused() {
        // Needs an open port and a state other than STOP or START.
        if ((-1 == port) || (PlayState.STOP == this.state) || (PlayState.START == this.state)) {
            setErrorCode(5607);
            return false;
        }
        // soundOn is remembered so openStream can turn sound on again for a newly opened port.
        if (!Player.getInstance().playSound(port)) {
            setErrorCode(Player.getInstance().getLastError(port));
            return false;
        } else {
            soundOn = true;
        }
        return true;
    }

    /**
     * close audio sounds of player
     */
    @Override
    public boolean isMuted() {
        if ((-1 == port) || (PlayState.STOP == this.state) || (PlayState.START == this.state)) {
            setErrorCode(5607);
            return false;
        }
        // stopSound takes no port; the error code is still read for this port.
        if (!Player.getInstance().stopSound()) {
            setErrorCode(Player.getInstance().getLastError(port));
            return false;
        } else {
            soundOn = false;
        }
        return true;
    }

    /**
     * Fast forward the playback.
     */
    @Override
    public boolean isSeekable() {
        if ((-1 == port) || (PlayState.STOP == this.state) || (PlayState.START == this.state)) {
            setErrorCode(5607);
            return false;
        }
        if (!Player.getInstance().fast(port)) {
            setCodedError(Player.getInstance().getLastError(port));
            return false;
        }
        return true;
    }

    /**
     * Slow down the playback.
     */
    @Override
    public boolean isLive() {
        if ((-1 == port) || (PlayState.STOP == state) || (PlayState.START == state)) {
            setErrorCode(5607);
            return false;
        }
        if (!Player.getInstance().slow(port)) {
            setCodedError(Player.getInstance().getLastError(port));
            return false;
        }
        return true;
    }

    /**
     * Grab a JPEG snapshot of the current picture.
     *
     * @return the frame data, or null on failure
     */
    @Override
    public FrameData getPlayInfo() {
        if ((-1 == port) || (PlayState.STOP == state) || (PlayState.START == state)) {
            setErrorCode(5607);
            return null;
        }
        return grabPicture(port);
    }

    /**
     * @return the bytes received since the last call; the counter is reset
     */
    @Override
    public long getCurrentTime() {
        // Read and reset under one lock, so bytes added by onData between the two steps are not
        // lost.
        synchronized (dataLock) {
            long br = bytesReceived;
            bytesReceived = 0;
            return br;
        }
    }

    /**
     * Start recording the stream.
     *
     * @param filePath the record file path.
     * @param password the stream password.
     */
    @Override
    public boolean startRecord(String filePath, String password) {
        if ((-1 == port) || (PlayState.STOP == state) || (PlayState.START == state)) {
            setErrorCode(5607);
            return false;
        }
        // If the flag or the callback cannot be set, the failure is logged, the player error is
        // recorded, the flag is cleared again and false is returned.
        if (!Player.getInstance().setPreRecordFlag(port, true)) {
            Logger2.e("BasePC", "Player setPreRecordFlag fail! mErrorCode is " + Player.getInstance().getLastError(port));
            setCodedError(Player.getInstance().getLastError(port));
        } else if (!Player.getInstance().setPreRecordCallBack(port, this)) {
            Logger2.e("BasePC", "Player setPreRecordCallBack fail! mErrorCode is " + Player.getInstance().getLastError(port));
            setCodedError(Player.getInstance().getLastError(port));
            Player.getInstance().setPreRecordFlag(port, false);
        } else {
            synchronized (lock) {
                // headerData and headerLength come from the last successful openStream.
                if (!recorder.startRecord(filePath, headerData, headerLength, password)) {
                    setErrorCode(recorder.getErrorCode());
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * implement the pre callback method.
     *
     * @param nReserved The port of the data.
     * @param pDataBuf  The data buffer when it has pre recorded.
     * @param nSize     The data size.
     */
    @Override
    public void onPreRecord(int nReserved, byte[] pDataBuf, int nSize) {
        // Only non-empty data tagged with the current port is written.
        if (nReserved == port && null != pDataBuf && 0 != nSize)
            recorder.writeData(pDataBuf, nSize);
    }

    /**
     * Stop recording.
     *
     * @return stop record OK?
     */
    @Override
    public boolean isRecording() {
        // Unlike the other calls, stopping is also allowed in START.
        if ((-1 == port) || (PlayState.STOP == state)) {
            setErrorCode(5607);
            return false;
        }
        // The callback and flag are cleared before stopRecord, and their results are ignored.
        Player.getInstance().setPreRecordCallBack(port, null);
        Player.getInstance().setPreRecordFlag(port, false);

        if (!recorder.stopRecord()) {
            setErrorCode(recorder.getErrorCode());
            return false;
        }
        return true;
    }

    /**
     * Zoom the display into the given region, or show the whole picture again
     */
    @Override
    public boolean switchStream(boolean fullScreen, ZoomRect was, ZoomRect to) {
        if ((-1 == port) || (PlayState.STOP == state) || (PlayState.START == state)) {
            setErrorCode(5607);
            return false;
        }

        // When fullScreen is false the zoom is cleared and was and to are not read.
        if (!fullScreen) {
            // a null region refers to the whole area
            return Player.getInstance().setDisplayRegion(port, 0, null, videoView.getSurfaceHolder(), 1);
        }
        if ((was == null) || (to == null)) {
            setErrorCode(5606);
            return false;
        }
        Player.MPInteger w = new Player.MPInteger();
        Player.MPInteger h = new Player.MPInteger();

        if (!Player.getInstance().getPictureSize(port, w, h)) {
            setCodedError(Player.getInstance().getLastError(port));
            return false;
        }
        // The zoom factor is the ratio of the region widths, and the height reuses it so the
        // picture keeps its aspect. Example: picture 1280×720, was 400 wide at x 0, to 800 wide at
        // x -200 gives factor 0.5, dw 640, dh 360 and sx 1280 × 200 / 800 = 320.
        float factor = (float) (was.getWidth() * 1.0 / to.getWidth());
        float dw = w.value * factor;
        float dh = h.value * factor;
        float sx = (float) (w.value * Math.abs(to.getX() - was.getX()) * 1.0 / to.getWidth());
        float sy = (float) (h.value * Math.abs(to.getY() - was.getY()) * 1.0 / to.getHeight());

        Player.MPRect rc = new Player.MPRect();
        rc.left = 0;
        rc.top = 0;
        rc.right = w.value;
        rc.bottom = h.value;

        Player.MPRect peek = new Player.MPRect();
        peek.left = (int) sx;
        peek.top = (int) sy;
        peek.right = (int) (sx + dw);
        peek.bottom = (int) (sy + dh);
        // Keeps the peek rectangle inside the full picture rc before it is handed to the player.
        clampRect(rc, peek);

        if (!Player.getInstance().setDisplayRegion(port, 0, peek, videoView.getSurfaceHolder(), 1)) {
            setCodedError(Player.getInstance().getLastError(port));
            return false;
        }
        return true;
    }

    /**
     * register an error listener on the recorder.
     *
     * @param callback an EventSource.ErrorListener object
     */
    @Override
    public void setErrorCallback(EventSource.ErrorListener callback) {
        recorder.setErrorListener(callback);
    }

    /**
     * Set ready callback method.
     * @param errorListener  The callback notified when the file playback ends.
     */
    @Override
    public void setReadyCallback(ReadyCallback errorListener) {
        this.endListener = errorListener;
    }

    /**
     * Set stop callback method
     * @param errorListener The stop callback method
     */
    @Override
    public void setStopCallback(StopCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * @return The current player error code
     */
    @Override
    public int getHeight() {
        return errorCode;
    }

    /**
     * Initilize the the required player data.
     */
    protected void prepare() {
    }

    /**
     * The surface is created
     * @param holder The surface which is created
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only rebinds when a port is open and the surface is valid; a failure is only logged.
        if ((-1 != port) && holder.getSurface().isValid()) {
            if (!Player.getInstance().setVideoWindow(port, 0, holder)) {
                Logger2.logThrowable("BasePC", "BasePC", new Throwable("player set video window failed!"));
            }
        }
    }

    /**
     * The surface has changed
     * @param holder the The surface which is changed
     * @param format format
     * @param width  width
     * @param height height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The surface is destroyed.
     * @param holder The surface which is destroyed
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Same conditions as surfaceCreated; the player's window is detached.
        if ((-1 != port) && holder.getSurface().isValid()) {
            if (!Player.getInstance().setVideoWindow(port, 0, null)) {
                Logger2.logThrowable("BasePC", "BasePC", new Throwable("player release video window failed!"));
            }
        }
    }

    /**
     * for subclasses
     *
     * @param dataType  data type
     * @param buffer    the buffer address
     * @param bufferLen length of buffer
     */
    protected void onData(int dataType, byte[] buffer, int bufferLen) {
        // Counted before any subclass handling, so getCurrentTime sees every buffer passed here.
        addBytesReceived(bufferLen);
    }

    /**
     * release the port
     */
    protected synchronized void stopAndRelease() {
        synchronized (portLock) {
            if (-1 != port) {
                Player.getInstance().stop(port);
                Player.getInstance().setHardDecode(port, 0);
                Player.getInstance().closeStream(port);
                Player.getInstance().freePort(port);
                port = -1;
            }
        }
    }

    /**
     * Open the stream with the given header and start playing
     *
     * @param header        the head buffer
     * @param headerLengths the header length
     * @return true if start is ok
     */
    protected boolean openStream(byte[] header, int headerLengths) {
        // Invariant: port is -1 unless a stream is fully open. Every failure below frees the port
        // and resets it to -1, and each later step also undoes the earlier ones (closeStream after
        // openStream, stop after play).
        synchronized (portLock) {
            if (-1 != port) {
                setErrorCode(5607);
                return false;
            }
            // allocate a new port for further control
            port = Player.getInstance().getPort();
            if (-1 == port) {
                // getPort returned -1, so the recorded code is 0 + 8000 = 8000.
                setCodedError(0);
                return false;
            }
            if (isLocalSurface()) {
                if (!Player.getInstance().setStreamOpenMode(port, 1)) {
                    setCodedError(Player.getInstance().getLastError(port));
                    Player.getInstance().freePort(port);
                    port = -1;
                    return false;
                }
            }

            // Stream buffer of 3 × 1024 × 1024 = 3,145,728 bytes.
            if (!Player.getInstance().openStream(port, header, headerLengths, 3 * 1024 * 1024)) {
                setCodedError(Player.getInstance().getLastError(port));
                Player.getInstance().freePort(port);
                port = -1;
                return false;
            }

            // The hard decode result is only logged; a failure here does not stop the open.
            if (AppPreferences.getInstance().isDecode()) {
                Logger2.debug("Player", "SetHardDecode Player is "
                        + Player.getInstance().setHardDecode(port, 1));
            }
            // With the setting off, flag bits 0x01 to 0x20 are all turned off. With it on, only
            // 0x01 and 0x02 are turned on and the rest keep the player's setting.
            if (!AppPreferences.getInstance().isShowSmartDetail()) {
                Player.getInstance().renderPrivateData(port, 0x00000001, 0);
                Player.getInstance().renderPrivateData(port, 0x00000002, 0);
                Player.getInstance().renderPrivateData(port, 0x00000004, 0);
                Player.getInstance().renderPrivateData(port, 0x00000008, 0);
                Player.getInstance().renderPrivateData(port, 0x00000010, 0);
                Player.getInstance().renderPrivateData(port, 0x00000020, 0);
            } else {
                Player.getInstance().renderPrivateData(port, 0x00000001, 1);
                Player.getInstance().renderPrivateData(port, 0x00000002, 1);
            }
            // displayCallback sets frameReady, which waitForFrame polls. It is null if the
            // no-argument constructor was used.
            if (!Player.getInstance().setDisplayCB(port, displayCallback)) {
                setCodedError(Player.getInstance().getLastError(port));
                Player.getInstance().closeStream(port);
                Player.getInstance().freePort(port);
                port = -1;

                return false;
            }

            Player.getInstance().setSecretKey(port, 1, "...".getBytes(), "...".getBytes().length * 8);
            if (!Player.getInstance().play(port, getVideoView().getSurfaceHolder())) {
                setCodedError(Player.getInstance().getLastError(port));
                Player.getInstance().closeStream(port);
                Player.getInstance().freePort(port);
                port = -1;
                return false;
            }
            Logger2.debug("Player", " Player getDecoderType is " + Player.getInstance().getDecoderType(port));
            if (isLocalSurface()) {
                if (!Player.getInstance().setFileEndCB(port, fileEndCallback)) {
                    setCodedError(Player.getInstance().getLastError(port));
                    Player.getInstance().stop(port);
                    Player.getInstance().closeStream(port);
                    Player.getInstance().freePort(port);
                    port = -1;

                    return false;
                }
            }
            // Copies the header for later recordings by startRecord. arraycopy throws if
            // headerLengths exceeds header.length.
            headerData = new byte[headerLengths];
            System.arraycopy(header, 0, headerData, 0, headerLengths);
            headerLength = headerLengths;
            Logger2.info("BasePC", "BasePC 播放库开启成功播放成功版本号：" + Player.getInstance().getSdkVersion());
            // Reapplies sound to the new port. isPaused fails with 5607 while state is still START
            // or STOP.
            if (soundOn) {
                isPaused();
            }
            return true;
        }
    }

    /**
     * Wait for the Surface to be valid.
     *
     * @return Did the surface become valid within 20 tries of 100 ms?
     */
    protected boolean waitForSurface() {
        // Checks before each sleep, so up to 20 checks and about 2 s in all. An interrupt is only
        // printed and the loop keeps waiting.
        boolean valided = false;
        for (int i = 0; i < 20; i++) {
            if (videoView.getSurfaceHolder().getSurface().isValid()) {
                valided = true;
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return valided;
    }

    /**
     * Wait for the display callback, up to 100 tries of 200 ms.
     *
     * @return is the frame ready?
     */
    protected boolean waitForFrame() {
        // Sleeps before the first check, so this takes at least 200 ms and at most about 20 s.
        // frameReady is not reset here.
        boolean hasFrame = false;
        for (int i = 0; i < 100; i++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (frameReady) {
                hasFrame = true;
                break;
            }
        }
        return hasFrame;
    }

    /**
     * Set the frame ready or not.
     *
     * @param frameReady Has a frame been displayed?
     */
    protected void setFrameReady(boolean frameReady) {
        this.frameReady = frameReady;
    }

    /**
     * Set the error code
     *
     * @param errorCode error code
     */
    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The SDK error code.
     *
     * @param errorCode the sdk error code.
     */
    protected void setSdkError(int errorCode) {
        // Example: 12 becomes 340012.
        this.errorCode = errorCode + 340000;
    }

    /**
     * Code the error according given exception code.
     *
     * @param exceptionCode code for an exception
     */
    protected void setCodedError(int exceptionCode) {
        // Example: player error 7 becomes 8007.
        errorCode = exceptionCode + 8000;
    }

    /**
     * Init the callback method.
     */
    private void initPlayerCallbacks() {
        // endListener is read when playback ends, so a later setReadyCallback still takes effect.
        // The port argument is ignored.
        fileEndCallback = new PlayerCallBack.PlayerPlayEndCB() {
            @Override
            public void onPlayEnd(int port) {
                if (endListener != null) {
                    endListener.onReady();
                }
            }
        };
        displayCallback = new PlayerCallBack.PlayerDisplayCB() {
            @Override
            public void onDisplay(int _port, byte[] _pbuf, int _size, int _width, int _height, int _stamp, int _type, int reserved) {
                setFrameReady(true);
            }
        };
    }

    /**
     * keep track of the received data,
     * it is cleared when queried.
     *
     * @param delta how many bytes now got.
     */
    private void addBytesReceived(int delta) {
        synchronized (dataLock) {
            bytesReceived += delta;
        }
    }

    /**
     * Is the VideoView the Local Surface?
     *
     * @return Is the surface local mode?
     */
    private boolean isLocalSurface() {
        return videoView instanceof PlaybackParams;
    }

    /**
     * Grab the picture from the player
     *
     * @param port The port the player associated with
     * @return The frame data
     */
    private FrameData grabPicture(int port) {
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        Player.getInstance().getPictureSize(port, width, height);
        // For 704×288 and 704×240 the height is doubled to 576 and 480 before the buffer is sized
        // and the frame is filled.
        if ((704 == width.value) && (288 == height.value)) {
            height.value = 576;
        } else if ((704 == width.value) && (240 == height.value)) {
            height.value = 480;
        }
        // Example: 704×576 needs 704 × 576 × 3 / 2 = 608,256 bytes.
        byte[] frameBuf = new byte[width.value * height.value * 3 / 2];
        Player.MPInteger ds = new Player.MPInteger();
        if (!Player.getInstance().getJPEG(port, frameBuf, frameBuf.length, ds)) {
            setCodedError(Player.getInstance().getLastError(port));
            return null;
        } else {
            FrameData frame = new FrameData();
            frame.data = (frameBuf);
            // size is the byte count written by getJPEG and can be smaller than data.length.
            frame.size = (ds.value);
            frame.width = (width.value);
            frame.height = (height.value);
            return frame;
        }
    }

    /**
     * Clamp the coordinate such that the inner rect is inside of the frame.
     *
     * @param out out rect
     * @param in  in rect
     */
    private void clampRect(Player.MPRect out, Player.MPRect in) {
        // A rect larger than the frame on either axis becomes the whole frame. Otherwise it keeps
        // its size and is shifted inside. Example: frame 0..1280 and in 1000..1400 gives right
        // 1280 and left 880.
        int ow = out.right - out.left;
        int oh = out.bottom - out.top;

        int frameW = in.right - in.left;
        int frameH = in.bottom - in.top;

        if ((frameW > ow) || (frameH > oh)) {
            in.left = out.left;
            in.right = out.right;
            in.top = out.top;
            in.bottom = out.bottom;
            return;
        }
        if (in.left < out.left) {
            in.left = out.left;
        }
        in.right = in.left + frameW;
        if (in.top < out.top) {
            in.top = out.top;
        }
        in.bottom = in.top + frameH;

        if (in.right > out.right) {
            in.right = out.right;
            in.left = in.right - frameW;
        }
        if (in.bottom > out.bottom) {
            in.bottom = out.bottom;
            in.top = in.bottom - frameH;
        }
    }

    /**
     * Get the player control video view object
     * @return the video view object
     */
    protected PlaybackHost getVideoView() {
        return videoView;
    }

    /**
     * Set the videoview for current player control
     * @param videoView  The camear control video view
     */
    public void setVideoView(PlaybackHost videoView) {
        this.videoView = videoView;
    }

    /**
     * Hook for subclasses to create their own callbacks.
     */
    protected void initCallbacks() {
    }

    protected PlaybackHost getHost() {
        return videoView;
    }

    // The members below give the names start/stop/pause/resume/... to the PlayerControl members
    // that do these jobs (isReady/release/isSoundOn/isFullScreen/...); players override either.
    @Override
    public boolean start() {
        return isReady();
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public boolean pause() {
        return isSoundOn();
    }

    @Override
    public boolean resume() {
        return isFullScreen();
    }

    @Override
    public int getErrorCode() {
        return getHeight();
    }

    @Override
    public boolean controlPtz(boolean stop, int command, int speed, boolean preset) {
        return startPreview(stop, command, speed, preset);
    }

    @Override
    public boolean startPtz(int command, int speed, boolean preset) {
        return setWindow(command, speed, preset);
    }

    @Override
    public int getPlayedTime() {
        return getWidth();
    }

    /**
     * Release the player: removed from the surface callbacks.
     */
    @Override
    public void release() {
        removeSurfaceCallback();
    }

    /**
     * Pause, not supported by default.
     */
    @Override
    public boolean isSoundOn() {
        setErrorCode(5607);
        return false;
    }

    /**
     * Resume, not supported by default.
     */
    @Override
    public boolean isFullScreen() {
        setErrorCode(5607);
        return false;
    }

    @Override
    public boolean startPreview(boolean isLandScape, int rotation, int mode, boolean isBackCamera) {
        return false;
    }

    @Override
    public boolean setWindow(int codec, int ptz, boolean kbps) {
        return false;
    }

    @Override
    public int getWidth() {
        return 0;
    }
}
