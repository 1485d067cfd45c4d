/*
 * Holds the sessions for one surface, the first being current and a second, if any, waiting to
 * replace it, and decides when each new session starts. addSession stops a starting or playing
 * session before the new one may start, and leaves the new one waiting while a stop is under way.
 * The waiting session starts when the stop is reported on the handler. For a LocalVideoPlayer it
 * also keeps the player and its PlayWindow. Stopping then resets that window's views and removes
 * this surface's slot from the PlayerManager returned by getInstance.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;

import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.PlayWindow;

import java.util.ArrayList;

public class PlayerSlot {

    /**
     * Taken from the runtime class, so subclasses log under their own names.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * 会话集合
     */
    protected final ArrayList<PlaySession> sessions = new ArrayList<PlaySession>();

    /**
     * 预览画面的显示组件
     */
    protected SurfaceView surface = null;

    /**
     * Session callbacks post to this; it stays null with the no-argument constructor.
     */
    protected Handler handler = null;

    /**
     * Set together with window, so stopSession can use it whenever window is non-null.
     */
    private LocalVideoPlayer localPlayer = null;

    /**
     * Not cleared when a later session of another player type is added, so stopping that session
     * still resets this window.
     */
    private PlayWindow window = null;

    protected PlaySession.SessionCallback callback = null;

    protected PlayerEvents slotListener = null;

    /**
     * Leaves handler and callback null; PlaybackSlot uses it and keeps its own fields.
     */
    public PlayerSlot(){}


    public PlayerSlot(SurfaceView surface, Handler handler) {

        this.surface = surface;
        this.handler = handler;
        initCallback();
    }

    public void addSession(PlaySession session) {
        synchronized (sessions) {
            session.setCallback(callback);

            if (session.getPlayer() instanceof LocalVideoPlayer) {
                try {
                    localPlayer = (LocalVideoPlayer) session.getPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Updated before the switch below, so stopping the previous session resets this
                // new player's window and looks up its surface.
                window = localPlayer.getWindow();
            }

            if (sessions.size() > 0) {
                // 停止原来的session对象
                PlaySession first = sessions.get(0);
                // Only the current session survives the clear; a session already waiting is
                // dropped and never started.
                sessions.clear();

                Logger2.debug(tag, " startPlay1 A status: " + first.getState());
                // Example: current STARTING gives [current, new], current is stopped, and new
                // starts in onPlayerStopped; current IDLE means it is dropped and new starts now.
                switch (first.getState()) {
                    case IDLE:
                        session.start();
                        break;

                    case PLAYING:
                    case STARTING:
                        sessions.add(first);
                        stopSession(first);
                        break;

                    // Already stopping, so no second stop is sent; the new session waits for that
                    // stop's callback.
                    case STOPING:
                        sessions.add(first);
                        break;

                    // For STARTFAIL or any other state, the old session is dropped and the new one
                    // is started at once.
                    default:
                        session.start();
                        break;
                }
            } else {
                session.start();
            }

            Logger2.debug(tag, " startPlay1 B size: " + sessions.size());
            // The new session is appended whether it was started now or is waiting.
            sessions.add(session);
        }

    }

    public PlaySession stopFirstSession() {
        // Drops any waiting session and stops the current one, keeping it listed so a later stop
        // report sees size 1 rather than a switch.
        synchronized (sessions) {
            PlaySession session = null;
            if (sessions.size() > 0) {
                session = sessions.get(0);
                sessions.clear();
                sessions.add(session);
                stopSession(session);
            }

            return session;
        }
    }

    public int getSessionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    public PlaySession getFirstSession() {
        synchronized (sessions) {
            PlaySession session = null;
            if (sessions.size() > 0) {
                session = sessions.get(0);
            }

            return session;
        }
    }

    public void setSlotListener(PlayerEvents l) {
        this.slotListener = l;
    }

    public SurfaceView getSurface() {
        return surface;
    }

    /**
     * Runs on the handler's thread; the error description is always null.
     */
    protected void onStartFinished(boolean rtb, int errorCode, BasePlayer basePlayer) {
        if (slotListener != null) {
            slotListener.onStartFinished(rtb, errorCode, null, basePlayer);
        }
    }

    /**
     * Unlike PlaybackSlot, size 1 leaves the stopped session listed, so getFirstSession still
     * returns it and PlayerManager keeps this slot; with two or more the last starts as a switch.
     */
    private void onPlayerStopped(BasePlayer basePlayer) {
        synchronized (sessions) {
            if (sessions.size() > 0) {
                if (sessions.size() == 1) {
                    if (slotListener != null) {
                        slotListener.onPlayerStopped(basePlayer);
                    }
                } else {
                    PlaySession last = sessions.get(sessions.size() - 1); // switch
                    sessions.clear();
                    sessions.add(last);
                    last.start();
                    if (slotListener != null) {
                        slotListener.onPlayerSwitched(last.getPlayer());
                    }
                }
            }
        }
    }

    /**
     * Posting moves both callbacks from the session threads onto the handler's thread, where the
     * list is changed.
     */
    private void initCallback() {
        callback = new PlaySession.SessionCallback() {
            @Override public void onStartFinished(final boolean rtb, final int errorCode, final BasePlayer basePlayer) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        PlayerSlot.this.onStartFinished(rtb, errorCode, basePlayer);
                    }
                });
            }

            @Override public void onStopped(final BasePlayer basePlayer) {
                handler.post(new Runnable() {
                    @Override public void run() {
                        onPlayerStopped(basePlayer);
                    }
                });
            }
        };

    }

    /**
     * stop only launches the stop thread, so the window is reset at once, before stopPlayback
     * finishes.
     */
    private void stopSession(PlaySession session) {
        session.stop();

        if (window != null) {
            window.setPlayState(PlayWindow.PlayState.IDLE);
            window.getViewHolder().getProgressBar().setVisibility(View.GONE);
            int visibility;
            // The add-channel icon is hidden only when the new live-playback UI flag and local
            // mode are both set; otherwise it is shown.
            if (LivePreviewFragment.isHandleNewLivePlaybackUI()
                    && MyApplication.getInstance().getAppComponent().isLocalMode()) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            window.getViewHolder().getAddChannelImageView().setVisibility(visibility);
            window.getViewHolder().getRefreshImageView().setVisibility(View.GONE);
            window.getViewHolder().getSurfaceView().setVisibility(View.INVISIBLE);
            window.getViewHolder().getWindowInfoText().setText("");

            // Marks the window's view holder as having no playing channel.
            window.getViewHolder().setHavePlayingChannel(false);

            // 从管理器中移除此窗口对应的播放槽
            PlayerManager manager = (PlayerManager) PlayerManager.getInstance();
            // Both callers add the session to the list before stopping it, so the size check
            // passes whenever a slot is registered for localPlayer's surface.
            PlayerSlot slot = manager.findSlot(localPlayer.getSurfaceView());
            if (slot != null && 1 <= sessions.size()) {
                ArrayList<PlayerSlot> slots = manager.getSlots();
                // The slot is removed here because LocalVideoPlayer sessions send no onStopped, so
                // PlayerManager's own removal never runs for them.
                slots.remove(slot);
                manager.setSlots(slots);
            }
        }
    }
}
