/*
 * Plays a file given by path on a surface through a PlayerControl from PlaybackComponentFactory
 * and keeps a small integer state. The state is 0 when stopped, 1 after a successful start or
 * after leaving full screen, and 2 after enableSound finds sound on. Before start and after stop,
 * the player-backed methods return false or 0. Snapshots are named after the file's base name,
 * saved as a raw frame plus a thumbnail and registered with ImageManager. Every public method
 * except setListener is synchronized on the controller.
 */
package com.pelnezo.ivms8700.component.play;

import android.view.SurfaceHolder;

import com.pelnezo.ivms8700.component.FrameData;
import com.pelnezo.ivms8700.component.PlayerControl;
import com.pelnezo.ivms8700.component.media.MediaFileSaver;
import com.pelnezo.ivms8700.component.params.PlaybackParamsLive;
import com.pelnezo.ivms8700.component.player.PlaybackComponentFactory;
import com.pelnezo.ivms8700.images.ImageManager;
import com.pelnezo.ivms8700.images.bean.Image;
import com.pelnezo.ivms8700.util.FileNameUtil;

import java.io.File;
import java.util.Calendar;

public class PlaybackController {

    /**
     * Set by parseFileBaseName, and left at its previous value, or null, when the name has no
     * separator or no usable underscore.
     */
    private String fileBaseName;
    private int state = 0;
    private PlayerControl player;
    private CompletionListener listener;

    public interface CompletionListener {
        void onCompleted();
    }

    public synchronized int getState() {
        return state;
    }

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * [启动预览]
     *
     * @return 是否成功开始预览
     */
    public synchronized boolean start(String fileName, SurfaceHolder holder) {
        if (holder == null) {
            return false;
        }
        parseFileBaseName(fileName);

        // A new component replaces the field on every call, and it is assigned before its start
        // result is known.
        player = PlaybackComponentFactory.create(new PlaybackParamsLive(holder, fileName));
        if (player.start()) {
            // The ready callback is attached only after start succeeds; when it fires, the
            // listener gets onCompleted.
            player.setReadyCallback(new PlayerControl.ReadyCallback() {
                @Override
                public void onReady() {
                    notifyCompleted();
                }
            });
        } else {
            return false;
        }

        // A failed start returns before this line, so state stays unchanged while player still
        // holds the component that failed to start.
        state = 1;

        return true;
    }

    /**
     * [停止预览]
     */
    public synchronized void stop() {
        if (player != null) {
            // The player is paused before it is stopped, and state drops to 0 only when a player
            // existed.
            player.pause();
            player.stop();
            player = null;
            state = 0;
        }
    }

    public synchronized boolean enableSound() {
        // Sound is not switched on here; state becomes 2 only when the player already reports
        // sound on.
        if (player != null && player.isSoundOn()) {
            state = 2;
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean exitFullScreen() {
        if (player != null && player.isFullScreen()) {
            state = 1;
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean isPaused() {
        if (player == null) {
            return false;
        } else {
            return player.isPaused();
        }
    }

    public synchronized boolean isMuted() {
        if (player == null) {
            return false;
        } else {
            return player.isMuted();
        }
    }

    public synchronized long getDuration() {
        if (player == null) {
            return 0;
        } else {
            return player.getDuration();
        }
    }

    public synchronized int getVideoWidth() {
        if (player == null) {
            return 0;
        } else {
            return player.getWidth();
        }
    }


    /**
     * Seeks to the given fraction of the total length.
     */
    public synchronized boolean seekToRatio(double ratio) {
        if (player == null) {
            return false;
        } else {
            // The target is the duration times the ratio, truncated: a duration of 60000 and a
            // ratio of 0.25 seek to 15000. A zero or negative duration returns false without
            // seeking.
            long length = player.getDuration();
            if (length > 0) {
                return player.seekTo((long) (length * ratio));
            } else {
                return false;
            }
        }
    }

    /**
     * [保存快照]
     */
    public synchronized boolean saveSnapshot() {
        if (player == null) {
            return false;
        }
        // Both paths come from fileBaseName, so they follow the last file name given to start.
        String fn = FileNameUtil.getBaseName(fileBaseName);
        String origName = FileNameUtil.getPicturePath(fn, true);
        String thumbName = FileNameUtil.getThumbPath(fn, true);
        FrameData orig = player.getPlayInfo();
        if (orig == null || origName == null || thumbName == null) {
            return false;
        }
        // Success depends only on the raw frame being saved. The thumbnail's result is ignored,
        // and the image goes to ImageManager only if the saved file exists, dated with %tF as
        // year-month-day.
        if (!MediaFileSaver.getInstance().saveRawStream(orig, origName)) {
            return false;
        }
        MediaFileSaver.getInstance().saveYuvSnapshot(orig, thumbName);
        File f = new File(origName);
        if (f.exists()) {
            Image img = new Image(Image.ImageType.PICTURE, fn + ".jpg",
                    origName, thumbName,
                    String.format("%tF", Calendar.getInstance()), f.lastModified());
            ImageManager.getInstance().add(img);
        }
        return true;
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Takes the name after the last separator and cuts it at the last underscore, which must not
     * be its first character. For example, /a/cam1_0001.mp4 yields cam1, while /a/_x.mp4 and
     * /a/clip.mp4 leave the field unchanged.
     */
    private void parseFileBaseName(String path) {
        int index = path.lastIndexOf(File.separator);
        if (-1 != index) {
            String fn = path.substring(index + 1);
            int suffixIndex = fn.lastIndexOf("_");
            if (suffixIndex >= 1) {
                fileBaseName = fn.substring(0, suffixIndex);
            }
        }
    }

}
