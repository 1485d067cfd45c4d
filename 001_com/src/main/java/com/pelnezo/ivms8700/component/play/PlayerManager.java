package com.pelnezo.ivms8700.component.play;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.WindowParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 播放器管理器 1.把player添加到sessions集合中，并启动（重复section，则停止原session并启动新session播放） 2.根据标识surface查相应的session，调用session的接口来做获取基本信息和相应的操作
 */
public class PlayerManager implements PlayControl {

    private final static String TAG = PlayerManager.class.getSimpleName();

    /**
     * getInstance and getPreviewInstance each create their own manager, with separate slots and
     * listeners.
     */
    private static PlayerManager instance = null;

    private static PlayerManager previewInstance = null;

    /**
     * Returns the live list, not a copy, so callers changing it must hold its lock.
     */
    public ArrayList<PlayerSlot> getSlots() {
        return slots;
    }

    public void setSlots(ArrayList<PlayerSlot> slots) {
        this.slots = slots;
    }

    /**
     * Used from several threads; code in this class synchronizes on this list object.
     */
    private ArrayList<PlayerSlot> slots = new ArrayList<>();

    private BasePlayer.BaseListener stopListener = null;

    private PlayListener playerCallback = null;

    private BasePlayer.BaseCallback playListener = null;

    private PlayerEvents slotEvents = null;

    private BasePlayer.RecordCallback recordListener = null;

    private BasePlayer.BaseCallback captureListener = null;

    private BasePlayer.ErrorCallback errorListener = null;

    private BasePlayer.BaseListener finishListener = null;

    private Handler handler = null;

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
        // Every slot created here posts its session callbacks to this handler.
        handler = MyApplication.getInstance().getHandler();

        // Forwards slot events to the one PlayListener set by setPlayerCallback; events that
        // arrive while none is set are dropped.
        slotEvents = new PlayerEvents() {
            @Override
            public void onStartFinished(boolean result, int errorCode, String errorDesc, BasePlayer basePlayer) {
                Logger2.debug(TAG,"in onStart Finish UI is" + result);
                if (playerCallback != null) {
                    playerCallback.onStartFinished(result, errorCode, errorDesc, basePlayer);
                }
            }

            @Override
            public void onPlayerStopped(BasePlayer basePlayer) {
                // The slot of a stopped player is removed only if it still lists a session; the
                // callback is told either way.
                PlayerSlot findPlayer = findSlot(basePlayer.getSurfaceView());
                if (findPlayer != null) {
                    if (findPlayer.getSessionCount() != 0) {
                        synchronized (slots) {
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
                    playerCallback.onPlayerSwitched(basePlayer);
                }
            }
        };

        recordListener = new BasePlayer.RecordCallback() {
            @Override
            public void onRecord(BasePlayer basePlayer) {
                if (playerCallback != null) {
                    playerCallback.onRecordStarted(basePlayer);
                }
            }
        };
        // Capture events go to playListener, not to playerCallback.
        captureListener = new BasePlayer.BaseCallback() {
            @Override
            public void onEvent(BasePlayer basePlayer) {
                if (playListener != null) {
                    playListener.onEvent(basePlayer);
                }

            }
        };

        errorListener = new BasePlayer.ErrorCallback() {
            @Override
            public void onError(BasePlayer basePlayer) {
                if (playerCallback != null) {
                    playerCallback.onError(basePlayer);
                }

            }
        };

        finishListener = new BasePlayer.BaseListener() {
            @Override
            public void onFinished(BasePlayer basePlayer) {
                if (stopListener != null) {
                    stopListener.onFinished(basePlayer);
                }
            }
        };
    }

    @Override
    public void playLocalVideo(PlayWindow window, BaseDevice vbod, LocalChannel vboc) {
        // Every player gets finishListener, which forwards to whatever stopListener is set when
        // the event happens.
        LocalVideoPlayer player = new LocalVideoPlayer(window, vbod, vboc, handler);
        player.setListener(finishListener);
        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public void playChannel(Context context, PlayWindow window) {
        // The window's content view is built on first use.
        if (window.getContentView() == null) {
            window.init(context);
        }

        ChannelPlayer player = new ChannelPlayer(window, handler);
        player.setListener(finishListener);
        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public void playPlayback(SurfaceView surface, BaseDevice vbod, LocalChannel vboc, Calendar start, Calendar end,
            boolean mainStream) {
        // Only playback players get the record, capture and error listeners.
        LocalPlaybackPlayer player = new LocalPlaybackPlayer(surface, vbod, vboc, start, end, mainStream, handler);
        player.setRecordListener(recordListener);
        player.setCaptureListener(captureListener);
        player.setErrorListener(errorListener);
        player.setListener(finishListener);

        PlaySession session = new PlaySession(player);
        getOrCreateSlot(session);
    }

    @Override
    public PlaySession getSession(SurfaceView surface, boolean keepStarted) {
        // Stops the current session of the surface's slot and returns it, or returns null if there
        // is no slot; keepStarted is not used.
        return findFirstSession(surface);
    }

    /*
     * 根据surface所代表的session去调用session相应的方法
     */

    @Override
    public boolean isPlaying(SurfaceView surface) {
        // The queries below return false or 0 when the surface has no slot or its slot has no
        // session.
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isPlaying() : false;
    }

    @Override
    public long getPlayedTime(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.getPlayedTime() : 0L;
    }

    @Override
    public boolean isStarting(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isStarting() : false;
    }

    @Override
    public void configureFec(SurfaceView surface, boolean enabled, int interleave, int columns) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
            // The smart flag is always true when FEC is configured through the manager.
            session.configureFec(true, enabled, interleave, columns);
        }
    }

    @Override
    public void setFecPending(SurfaceView surface) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
            // This entry point only ever sets pending to true.
            session.setFecPending(true);
        }
    }

    @Override
    public void applyPtzControl(SurfaceView surface, int channel, boolean stop, float velocity,
            Player.PTZ_PARAM direction, Player.PTZ_PARAM zoom, Player.MPFloat azimuth, Player.MPFloat elevation) {
        PlaySession session = findCurrentSession(surface);
        if (session != null) {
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
    public boolean isStreamReady(SurfaceView surface, int streamHandle) {
        PlaySession session = findCurrentSession(surface);
        return session != null ? session.isStreamReady(streamHandle) : false;
    }

    @Override
    public boolean applyWindowParams(SurfaceView surface, boolean zoomedOut, WindowParams desired,
            WindowParams actual) {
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
    public void setStopListener(BasePlayer.BaseListener l) {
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

    /**
     * Maps player type to slot type. Only these three types are handled; any other yields null.
     */
    private PlayerSlot createSlot(PlaySession session) {
        PlayerSlot slot = null;
        BasePlayer player = session.getPlayer();
        if (player instanceof ChannelPlayer) {
            slot = new ChannelPlayerSlot(player.getSurfaceView(), handler);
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
            // A channel player always gets a fresh slot, so any slot already held for its surface
            // is removed first.
            if (session.getPlayer() instanceof ChannelPlayer) {
                slots.remove(findSlot);
                findSlot = null;
            }

            // A ChannelPlayerSlot is never reused for another player type; a new slot of the
            // matching type replaces it.
            if (findSlot instanceof ChannelPlayerSlot) {
                slots.remove(findSlot);
            } else {
                // An existing slot is reused so its addSession can stop the old session and queue
                // this one.
                result = findSlot;
            }

            if (result == null) {
                result = createSlot(session);
                slots.add(result);
            }

            // The listener must be set before addSession, because addSession may start the
            // session, and its callbacks reach slotEvents.
            result.setSlotListener(slotEvents);
            result.addSession(session);
            return result;
        }
    }

    private PlaySession findFirstSession(SurfaceView surface) {
        // Holding the slots lock while stopping keeps getOrCreateSlot from changing slots for this
        // surface at the same time.
        synchronized (slots) {
            PlayerSlot slot = findSlot(surface);
            return slot != null ? slot.stopFirstSession() : null;
        }
    }

    private PlaySession findCurrentSession(SurfaceView surface) {
        // The lookup locks the slots list only inside findSlot; reading the first session takes
        // the slot's own lock.
        PlayerSlot slot = findSlot(surface);
        return slot != null ? slot.getFirstSession() : null;
    }

    public PlayerSlot findSlot(SurfaceView surface) {
        synchronized (slots) {
            for (PlayerSlot slot : slots) {
                // Slots are matched by surface identity, not by equals.
                if (slot.getSurface() == surface) {
                    return slot;
                }
            }

            return null;
        }
    }
}
