/*
 * Maps each SurfaceView to a PlayerSlot and routes play requests and per-surface controls to that
 * slot's current session. The three start methods build a LocalVideoPlayer, EzvizLivePlayer or
 * LocalPlaybackPlayer and wrap it in a PlaySession. getOrCreateSlot then reuses or creates a slot
 * for the surface, and the slot decides when the session starts. Each query and control finds the
 * slot by surface identity and calls its first session, giving false, 0 or nothing when there is
 * none. Player and slot events go through fixed inner listeners to the callback fields, so
 * callbacks set later still reach players already running. Two separate instances exist, each with
 * its own slot list.
 */
package com.pelnezo.ivms8700.component.play;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.component.play.PlayEvents.PlayListener;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.ZoomRect;

import java.util.ArrayList;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 播放器管理器 1.把player添加到sessions集合中，并启动（重复section，则停止原session并启动新session播放） 2.根据标识surface查相应的session，调用session的接口来做获取基本信息和相应的操作
 */
public class PlayerManager implements PlayControl {

    private final static String TAG = PlayerManager.class.getSimpleName();

    /**
     * The instance that PlayerSlot.stopSession removes slots from.
     */
    private static PlayerManager instance = null;

    /**
     * A separate manager with its own slot list, created on the first getPreviewInstance call.
     */
    private static PlayerManager previewInstance = null;

    /**
     * Returns the list object itself, so callers that change it change this manager's slots.
     */
    public ArrayList<PlayerSlot> getSlots() {
        return slots;
    }

    /**
     * Replaces the list that the other methods synchronize on; PlayerSlot.stopSession passes back
     * the same list it got.
     */
    public void setSlots(ArrayList<PlayerSlot> slots) {
        this.slots = slots;
    }

    /**
     * Guarded by synchronizing on the list itself and searched by surface identity.
     */
    private ArrayList<PlayerSlot> slots = new ArrayList<>();

    /**
     * Set by addListener and setRecordListener; told of record events and of finish events.
     */
    private BasePlayer.BaseListener stopListener = null;

    /**
     * Set by setPlayerCallback or addPlayListener; receives start, stop, switch, error and finish
     * events.
     */
    private PlayListener playerCallback = null;

    /**
     * Set by setPlayListener or addCallback; reached only through captureListener.
     */
    private BasePlayer.BaseCallback playListener = null;

    /**
     * Given to every slot by getOrCreateSlot.
     */
    private PlayerEvents slotEvents = null;

    private BasePlayer.RecordCallback recordListener = null;

    private BasePlayer.BaseCallback captureListener = null;

    private BasePlayer.ErrorCallback errorListener = null;

    /**
     * Set on every player created here; notifies stopListener first, then
     * playerCallback.onFinished.
     */
    private BasePlayer.BaseListener finishListener = null;

    /**
     * The application handler, passed to every player and slot; slot callbacks are posted to it.
     */
    private Handler handler = null;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized PlayControl getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }

        return instance;
    }

    public static synchronized PlayControl getPreviewInstance() {
        if (previewInstance == null) {
            previewInstance = new PlayerManager();
        }

        return previewInstance;
    }

    private PlayerManager() {
        handler = MyApplication.getInstance().getHandler();

        // The inner listeners read the callback fields only when an event fires, so a callback set
        // after a player starts still hears from it.
        slotEvents = new PlayerEvents() {
            @Override
            public void onStartFinished(boolean result, int errorCode, String errorDesc, BasePlayer basePlayer) {
                Logger2.debug(TAG,"in onStart Finish UI is" + result);
                if (playerCallback != null) {
                    playerCallback.onPlayResult(result, errorCode, errorDesc, basePlayer);
                }
            }

            @Override
            public void onPlayerStopped(BasePlayer basePlayer) {
                // The slot of a stopped player is removed only if it no longer lists a session; the
                // callback is told either way.
                PlayerSlot findPlayer = findSlot(basePlayer.getSurfaceView());
                // A PlaybackSlot empties its list before calling this, so its slot is removed; a
                // PlayerSlot leaves the stopped session listed, so its count stays 1 and the slot
                // is kept.
                if (findPlayer != null) {
                    synchronized (slots) {
                        if (findPlayer.getSessionCount() == 0) {
                            slots.remove(findPlayer);
                        }
                    }
                }
                if (playerCallback != null) {
                    playerCallback.onStopped(basePlayer);
                }
            }

            @Override
            public void onPlayerSwitched(BasePlayer basePlayer) {
                if (playerCallback != null) {
                    playerCallback.onStateChanged(basePlayer);
                }
            }
        };

        // Record and finish events both reach stopListener, so the one listener set through
        // addListener or setRecordListener hears both.
        recordListener = new BasePlayer.RecordCallback() {
            @Override
            public void onRecord(BasePlayer basePlayer) {
                if (stopListener != null) {
                    stopListener.onPlayerEvent(basePlayer);
                }
            }
        };
        captureListener = new BasePlayer.BaseCallback() {
            @Override
            public void onProgress(BasePlayer basePlayer) {
                if (playListener != null) {
                    playListener.onProgress(basePlayer);
                }

            }
        };

        errorListener = new BasePlayer.ErrorCallback() {
            @Override
            public void onError(BasePlayer basePlayer) {
                if (playerCallback != null) {
                    playerCallback.onException(basePlayer);
                }

            }
        };

        finishListener = new BasePlayer.BaseListener() {
            @Override
            public void onPlayerEvent(BasePlayer basePlayer) {
                if (stopListener != null) {
                    stopListener.onPlayerEvent(basePlayer);
                }
                if (playerCallback != null) {
                    playerCallback.onFinished(basePlayer);
                }
            }
        };
    }

    @Override
    public void startPlay(PlayWindow window, BaseDevice vbod, LocalChannel vboc) {
        // The player takes its surface from the window's view holder, so that holder must exist;
        // the slot then starts the session now or after the previous one stops.
        LocalVideoPlayer player = new LocalVideoPlayer(window, vbod, vboc, handler);
        player.setListener(finishListener);
        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public void startEzvizPlay(Context context, PlayWindow window) {
        // init runs only for a window with no content view, so a reused window is not initialized
        // again.
        if (window.getContentView() == null) {
            window.init(context);
        }

        // Takes no device or channel; getOrCreateSlot gives it a fresh slot every time.
        EzvizLivePlayer player = new EzvizLivePlayer(window, handler);
        player.setListener(finishListener);
        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public void startPlayback(SurfaceView surface, BaseDevice vbod, LocalChannel vboc, Calendar start, Calendar end,
            boolean mainStream) {
        // Only the playback player is wired here to the record, capture and error listeners.
        LocalPlaybackPlayer player = new LocalPlaybackPlayer(surface, vbod, vboc, start, end, mainStream, handler);
        player.setRecordListener(recordListener);
        player.setCaptureListener(captureListener);
        player.setErrorListener(errorListener);
        player.setListener(finishListener);

        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public PlaySession stopPlay(SurfaceView surface, boolean keepStarted) {
        return findFirstSession(surface);
    }

    /*
     * 根据surface所代表的session去调用session相应的方法
     */

    @Override
    public boolean isPlaying(SurfaceView surface) {
        // These queries answer for the slot's first session, which during a switch is the one
        // being stopped, not the one waiting.
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isPlaying() : false;
    }

    @Override
    public long getTraffic(SurfaceView surface) {
        // The session's played time; 0 when the surface has no session.
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.getPlayedTime() : 0L;
    }

    @Override
    public boolean isStarting(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isStarting() : false;
    }

    @Override
    public void setFishEyeMode(SurfaceView surface, boolean enabled, int interleave, int columns) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
            // smart is always passed as true and the other values become the FEC settings; this
            // has effect only for a LocalVideoPlayer backed by an RtspPlayer.
            session.configureFec(true, enabled, interleave, columns);
        }
    }

    @Override
    public void stopPtz(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
            // Sets the FEC pending flag on the current session, under the same LocalVideoPlayer
            // and RtspPlayer limits.
            session.setFecPending(true);
        }
    }

    @Override
    public void ptzControl(SurfaceView surface, int channel, boolean stop, float velocity,
            Player.PTZ_PARAM direction, Player.PTZ_PARAM zoom, Player.MPFloat azimuth, Player.MPFloat elevation) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
            // Forwarded only for a LocalVideoPlayer session backed by an RtspPlayer; otherwise
            // ignored.
            session.applyPtzControl(channel, stop, velocity, direction, zoom, azimuth, elevation);
        }
    }

    @Override
    public boolean isStopping(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isStopping() : false;
    }

    @Override
    public boolean isLocalRecording(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isLocalRecording() : false;
    }

    @Override
    public boolean isCapturing(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isCapturing() : false;
    }

    @Override
    public boolean isSoundOn(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isSoundOn() : false;
    }

    @Override
    public boolean isRecording(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isRecording() : false;
    }

    @Override
    public boolean isPtzSupported(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isPtzSupported() : false;
    }

    @Override
    public boolean isPaused(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isPaused() : false;
    }

    @Override
    public boolean setPlaySpeed(SurfaceView surface, int streamHandle) {
        PlaySession session = findCurrentSession(surface);
        // Returns the current LocalPlaybackPlayer's isStreamReady result for streamHandle, or
        // false for other players.
        return session != null ? session.isStreamReady(streamHandle) : false;
    }

    @Override
    public boolean zoom(SurfaceView surface, boolean zoomedOut, ZoomRect desired,
            ZoomRect actual) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.applyWindowParams(zoomedOut, desired, actual) : false;
    }

    @Override
    public boolean onExtendedEvent(SurfaceView surface, boolean down, int command, int speed, boolean auto) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.onExtendedEvent(down, command, speed, auto) : false;
    }

    @Override
    public boolean onSeekRequest(SurfaceView surface, int request, int instant, boolean auto) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.onSeekRequest(request, instant, auto) : false;
    }

    @Override
    public void addListener(BasePlayer.BaseListener l) {
        stopListener = l;
    }

    @Override
    public void setPlayerCallback(PlayListener cb) {
        playerCallback = cb;
    }

    @Override
    public void setPlayListener(BasePlayer.BaseCallback l) {
        playListener = l;
    }

    @Override
    public PlaySession stopPreview(SurfaceView surface, boolean keepStarted) {
        // Stopping a preview and stopping playback follow the same path as stopPlay.
        return stopPlay(surface, keepStarted);
    }

    @Override
    public PlaySession stopPlayback(SurfaceView surface, boolean keepStarted) {
        return stopPlay(surface, keepStarted);
    }

    @Override
    public boolean enableZoom(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to) {
        // enableZoom, setZoom and setDisplayRegion all call zoom with the same arguments.
        return zoom(surface, zoom, was, to);
    }

    @Override
    public boolean setZoom(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to) {
        return zoom(surface, zoom, was, to);
    }

    @Override
    public boolean setDisplayRegion(SurfaceView surface, boolean zoom, ZoomRect was, ZoomRect to) {
        return zoom(surface, zoom, was, to);
    }

    /*
     * 抓图、声音、录像、暂停/恢复、慢放/快放：交给surface当前会话的播放器；没有会话时返回false
     */

    @Override
    public boolean play(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        // The && skips capture when the surface has no session.
        return session != null && session.capture();
    }

    @Override
    public boolean openAudio(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.openSound();
    }

    @Override
    public boolean closeAudio(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.closeSound();
    }

    @Override
    public boolean openSound(SurfaceView surface) {
        return openAudio(surface);
    }

    @Override
    public boolean closeSound(SurfaceView surface) {
        return closeAudio(surface);
    }

    @Override
    public boolean startRecord(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.startRecord();
    }

    @Override
    public boolean stopRecord(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.stopRecord();
    }

    @Override
    public boolean pause(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.pause();
    }

    @Override
    public boolean resume(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.resume();
    }

    @Override
    public boolean slowDown(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.slowDown();
    }

    @Override
    public boolean speedUp(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null && session.speedUp();
    }

    @Override
    public void setRecordListener(BasePlayer.BaseListener l) {
        addListener(l);
    }

    @Override
    public void addPlayListener(PlayListener cb) {
        setPlayerCallback(cb);
    }

    @Override
    public void addCallback(BasePlayer.BaseCallback l) {
        setPlayListener(l);
    }

    /**
     * Callers must pass one of the three player types built here; any other type gets null, which
     * getOrCreateSlot then dereferences.
     */
    private PlayerSlot createSlot(PlaySession session) {
        PlayerSlot slot = null;
        BasePlayer player = session.getPlayer();
        if (player instanceof EzvizLivePlayer) {
            slot = new LivePlayerSlot(player.getSurfaceView(), handler);
        } else if (player instanceof LocalVideoPlayer) {
            slot = new PlayerSlot(player.getSurfaceView(), handler);
        } else if (player instanceof LocalPlaybackPlayer) {
            slot = new PlaybackSlot(player.getSurfaceView(), handler);
        }

        return slot;
    }

    private PlayerSlot getOrCreateSlot(PlaySession session) {
        PlayerSlot result = null;
        synchronized (slots) {
            PlayerSlot findSlot = findSlot(session.getPlayer().getSurfaceView());
            if (session.getPlayer() instanceof EzvizLivePlayer) {
                // Live sessions always get a new slot; removing null when the surface has no slot
                // leaves the list unchanged.
                slots.remove(findSlot);
                findSlot = null;
            }

            // A LivePlayerSlot is never reused for another player type; a new slot of the
            // matching type replaces it.
            if (findSlot instanceof LivePlayerSlot) {
                slots.remove(findSlot);
            } else {
                // Otherwise the found slot is reused whatever its class, so a surface keeps the
                // slot type of its first non-live player.
                result = findSlot;
            }

            if (result == null) {
                result = createSlot(session);
                slots.add(result);
            }

            // The listener is set on every call and before addSession, so events from the session
            // the slot starts have somewhere to go.
            result.setSlotListener(slotEvents);
            result.addSession(session);
            // onStartBegin fires once per request, even when the slot holds the session back until
            // the previous one stops.
            if (playerCallback != null) {
                playerCallback.onStartBegin(session.getPlayer());
            }
            return result;
        }
    }

    /**
     * Used only by stopPlay: asks the slot to stop its current session and reports onStopBegin
     * when one was found.
     */
    private PlaySession findFirstSession(SurfaceView surface) {
        synchronized (slots) {
            PlayerSlot slot = findSlot(surface);
            PlaySession session = slot != null ? slot.stopFirstSession() : null;
            if (session != null && playerCallback != null) {
                playerCallback.onStopBegin(session.getPlayer());
            }
            return session;
        }
    }

    private PlaySession findCurrentSession(SurfaceView surface) {
        // Only findSlot holds the slots lock; the slot's own list lock covers reading its first
        // session.
        PlayerSlot slot = findSlot(surface);
        return slot != null ? slot.getFirstSession() : null;
    }

    /**
     * Matches by reference (==), so only the exact SurfaceView object finds its slot; the first
     * match wins.
     */
    public PlayerSlot findSlot(SurfaceView surface) {
        synchronized (slots) {
            for (PlayerSlot slot : slots) {
                if (slot.getSurface() == surface) {
                    return slot;
                }
            }

            return null;
        }
    }
}
