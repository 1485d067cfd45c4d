/*
 * Adapts an Ezviz live stream to the BasePlayer contract used by play windows. On construction it
 * builds a playback component from the window's surface holder, and LivePlayerSlot later hands it
 * the EZPlayer it created through setEzPlayer. Snapshot, recording and sound calls go to the
 * EZPlayer held by the PlayWindow, while PTZ moves go straight to EZOpenSDK by camera id. The PTZ,
 * snapshot, recording and sound methods each first check the playback component and, when it is
 * null, record error 5607 and report failure. Recording writes converted stream data to a file
 * through a FileOutputCallback kept on the instance and closed by stopRecord or stopPlay.
 */
package com.pelnezo.ivms8700.component.play;

import static com.pelnezo.ivms8700.util.Logger2.debug;

import android.graphics.Bitmap;
import android.os.Handler;

import com.hik.streamconvert.StreamConvertCB;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.media.MediaFileSaver;
import com.pelnezo.ivms8700.component.params.PlaybackParamsDevice;
import com.pelnezo.ivms8700.component.player.EzOpenPlayer;
import com.pelnezo.ivms8700.component.player.PlaybackComponentFactory;
import com.pelnezo.ivms8700.util.FileNameUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EzvizLivePlayer extends BasePlayer {

    /**
     * Source of the surface, device, play info, camera id and EZPlayer; kept so that later calls
     * reach the EZPlayer the slot installs on the window.
     */
    private PlayWindow playWindow;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Non-null only when the factory returned an EzOpenPlayer, so recording flags and setEzPlayer
     * reach it only in that case.
     */
    private EzOpenPlayer ezOpenPlayer;

    /**
     * The window must already have its views, device and play info, because the super call reads
     * all three before playWindow is assigned.
     */
    public EzvizLivePlayer(PlayWindow playWindow, Handler handler) {
        super(playWindow.getViews().getSurfaceView(), playWindow.getDevice(), playWindow.getPlayInfo(), handler);
        this.playWindow = playWindow;
        initStreamPlayer();
    }

    private void initStreamPlayer() {

        // The concrete type of the component depends on the factory, so the typed reference below
        // is captured only when it is an EzOpenPlayer.
        player = PlaybackComponentFactory.create(new PlaybackParamsDevice(getSurfaceView().getHolder()));
        if (player instanceof EzOpenPlayer) {
            ezOpenPlayer = (EzOpenPlayer) player;
        }
    }

    @Override
    public synchronized boolean startPlay() {
        super.startPlay();
        // Returns false whatever the base call did; the stream itself is started by LivePlayerSlot
        // through EZPlayer.startRealPlay.
        return false;
    }

    @Override
    public synchronized void stopPlay() {
        // Order matters here. The base stop and resource release run first. The record file is
        // then closed and dropped, so a later startRecord makes a fresh callback. Last, the
        // component is paused, released and nulled, after which every guarded method reports error
        // 5607.
        super.stopPlay();

        releaseResources();
        if (fileOutputCallback != null) {
            fileOutputCallback.close();
            fileOutputCallback = null;
        }
        if (player != null) {
            player.pause();
            player.release();
            player = null;
            debug(tag, "EzvizLiveViewPC.stop called");
        }

    }

    @Override
    public boolean onExtendedEvent(boolean isCancel, int eventType, int speed, boolean isContinue) {
        // result becomes true whenever the component exists, whatever controlPTZ returns;
        // ptzResult is only logged.
        boolean result = false;
        int ptzResult = -1;
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            debug(tag, String.format("getEzvizCameraId=%s, command=%d, speed=%d",
                    playWindow.getCamera().getEzvizCameraId(), eventType, speed));
            // A cancel sends STOP for the same direction and speed, and any other call sends
            // START.
            if (isCancel) {
                ptzResult = EZOpenSDK.getInstance().controlPTZ(playWindow.getCamera().getEzvizCameraId(),
                        toPtzCommand(eventType), EZConstants.EZPTZAction.EZPTZActionSTOP, speed);
            } else {
                ptzResult = EZOpenSDK.getInstance().controlPTZ(playWindow.getCamera().getEzvizCameraId(),
                        toPtzCommand(eventType), EZConstants.EZPTZAction.EZPTZActionSTART, speed);
            }
            debug(tag, "ptzCtrl:ptzResult=" + ptzResult);
            result = true;
        }
        return result;
    }

    /**
     * Maps event types 21, 22, 23 and 24 to up, down, left and right. Any other value, e.g. 25,
     * takes the default branch and keeps the initial Right command.
     */
    private EZConstants.EZPTZCommand toPtzCommand(int eventType) {
        EZConstants.EZPTZCommand ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandRight;
        switch (eventType) {
            case 21:
                ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandUp;
                break;
            case 22:
                ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandDown;
                break;
            case 23:
                ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandLeft;
                break;
            case 24:
                ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandRight;
                break;
            default:
                break;
        }
        return ptzCommand;
    }

    @Override
    public boolean onSeekRequest(int flag, int seekPos, boolean force) {
        // Accepts every seek request without acting on it.
        return true;
    }

    @Override
    public boolean capture() {
        boolean result = false;
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            // Picture and thumbnail paths are both built from the device's base name.
            String deviceName = FileNameUtil.getBaseName(device.getName());
            String picPath = FileNameUtil.getPicturePath(deviceName, true);
            String thumPath = FileNameUtil.getThumbPath(deviceName, true);
            // The frame comes from the window's EZPlayer, not from the playback component; if the
            // window has none, result stays false and no error code is set.
            EZPlayer ezPlayer = playWindow.getEzPlayer();
            if (null != ezPlayer) {
                Bitmap capture = null;
                try {
                    capture = ezPlayer.capturePicture();
                    // Only picPath is checked. The thumbnail is written first and its result is
                    // ignored, so the return value reflects the full-size picture alone.
                    if (capture != null && picPath != null) {
                        MediaFileSaver.getInstance().saveBitmap(capture, thumPath);
                        result = MediaFileSaver.getInstance().saveBitmap(capture, picPath);
                    } else {
                        debug(tag, "capture: ezPlayer.capturePicture = null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != capture) {
                        capture.recycle();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean startRecord() {
        boolean result = false;
        if (null == player) {
            ErrorsManager.getInstance().setLastError(5607);
        } else {
            String recordName = FileNameUtil.getBaseName(device.getName());
            final String recordPath = FileNameUtil.getRecordPath(recordName, true);
            final String thumbPath = FileNameUtil.getThumbPath(recordName, true);
            final EZPlayer ezPlayer = playWindow.getEzPlayer();
            // canStartRecord runs only when an EZPlayer exists and may set its own error codes;
            // both conditions must hold before anything is started.
            if (null != ezPlayer && canStartRecord()) {
                player.setReadyCallback(readyCallback);
                // The thumbnail is captured and saved on its own thread, so starting the local
                // record does not wait for the save; its result is only logged.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Bitmap pictureSource = ezPlayer.capturePicture();
                        if (pictureSource != null) {
                            boolean isSuccess = MediaFileSaver.getInstance().saveBitmap(pictureSource, thumbPath);
                            debug(tag, "startRecord:createThumbnailsPicture result=" + isSuccess);
                            pictureSource.recycle();
                        }
                    }
                }.start();
                // The callback is stored before startLocalRecord so that stopRecord and stopPlay
                // can close the same file. It stays stored even if the start fails.
                fileOutputCallback = new FileOutputCallback(recordPath);
                boolean ok = ezPlayer.startLocalRecord(fileOutputCallback);
                if (!ok) {
                    debug(tag, "startLocalRecord failure.");
                } else {
                    // The component's recording flag is set only after the EZPlayer has accepted
                    // the record.
                    if (player instanceof EzOpenPlayer) {
                        ((EzOpenPlayer) player).startRecording();
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Record sink shared by startRecord, stopRecord and stopPlay; null before any record starts
     * and after each close.
     */
    private FileOutputCallback fileOutputCallback;

    /**
     * Appends converted stream data to the record file, which is opened on the first callback, so
     * no file is created until data arrives.
     */
    private static class FileOutputCallback implements StreamConvertCB.OutputDataCB {
        private FileOutputStream outputStream;
        private String path;

        public FileOutputCallback(String path) {
            this.path = path;
        }

        /**
         * Synchronized with onOutputData, so a write in progress finishes before the stream
         * closes; if no data ever arrived there is nothing to close.
         */
        synchronized void close() {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void onOutputData(byte[] data, int length, int transType, byte[] timestamp) {
            // If the open fails, this chunk is dropped, and because outputStream stays null the
            // next callback tries the open again.
            if (outputStream == null) {
                File parent = new File(path);
                try {
                    outputStream = new FileOutputStream(parent);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                // Only the first length bytes of data are written; after a write error that chunk
                // is lost and later chunks are still attempted.
                outputStream.write(data, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stopRecord() {
        boolean result;
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
            result = false;
        } else {
            // The component flag is cleared before the EZPlayer stops, and the file is closed
            // whatever stopLocalRecord returns.
            if (player instanceof EzOpenPlayer) {
                ((EzOpenPlayer) player).stopRecording();
            }
            boolean stopped = playWindow.getEzPlayer().stopLocalRecord();
            if (fileOutputCallback != null) {
                fileOutputCallback.close();
                fileOutputCallback = null;
            }
            if (!stopped) {
                debug(tag, "stopLocalRecord failure.");
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean openSound() {
        boolean result;
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
            result = false;
        } else {
            // Sound state lives in the window's EZPlayer, and its answer is returned unchanged.
            result = playWindow.getEzPlayer().openSound();
        }
        return result;
    }

    @Override
    public boolean closeSound() {
        boolean result;
        if (player == null) {
            ErrorsManager.getInstance().setLastError(5607);
            result = false;
        } else {
            result = playWindow.getEzPlayer().closeSound();
        }
        return result;
    }

    /**
     * The checks run in order: recording in progress, storage mounted, then free space, and each
     * failure calls setLastError with its own code. The result is true only when free space passes
     * and the other two also pass. For example, with storage mounted, no recording and 300 MB free
     * it is true, while with 100 MB free it is false.
     */
    private boolean canStartRecord() {
        boolean result = false;
        boolean isRecording = playWindow.getPlayInfo().isRecording();
        if (isRecording) {
            ErrorsManager.getInstance().setLastError(5607);
        }
        boolean hasSdCard = SystemUtil.isSdCardMounted();
        if (!hasSdCard) {
            ErrorsManager.getInstance().setLastError(5503);
        }
        long availSize = SystemUtil.getAvailableStorage();
        // 256 MB minimum free space
        if (availSize <= 268435456L) {
            ErrorsManager.getInstance().setLastError(5501);
        } else {
            result = hasSdCard && !isRecording;
        }
        return result;
    }

    /**
     * Fixed capability answers: this player reports no seeking, PTZ, live or full-screen support,
     * although PTZ moves still run through onExtendedEvent.
     */
    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public boolean isPtzSupported() {
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    public PlayWindow getPlayWindow() {
        return playWindow;
    }

    /**
     * Called by LivePlayerSlot after it creates the EZPlayer; the EZPlayer is passed on only when
     * the component is an EzOpenPlayer and is dropped otherwise.
     */
    public void setEzPlayer(EZPlayer ezPlayer) {
        if (ezOpenPlayer != null) {
            ezOpenPlayer.setEzPlayer(ezPlayer);
        }
    }
}
