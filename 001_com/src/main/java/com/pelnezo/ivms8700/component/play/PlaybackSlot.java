/*
 * Keeps the sessions for one playback surface in a list: the first entry is the current session,
 * and a second, if present, waits to replace it. addSession starts a new session at once unless
 * the current one is starting or playing, in which case it is stopped first, or is already
 * stopping. The waiting session starts when that stop is reported. Session callbacks are posted to
 * handler2, so onStartFinished and onPlayerStopped run on its thread and are forwarded to the
 * PlayerEvents listener. The logic mirrors PlayerSlot but works on this class's own fields,
 * because the parent's no-argument constructor leaves the inherited ones unset.
 */
package com.pelnezo.ivms8700.component.play;

import android.os.Handler;
import android.view.SurfaceView;

import com.pelnezo.ivms8700.util.Logger2;

import java.util.ArrayList;

public class PlaybackSlot extends PlayerSlot {

    /**
     * 会话集合
     */
    protected final ArrayList<PlaySession> sessions2 = new ArrayList<PlaySession>();

    /**
     * 预览画面的显示组件
     */
    protected SurfaceView surface2 = null;

    /**
     * Must be non-null, since both session callbacks post to it; only the two-argument constructor
     * sets it.
     */
    protected Handler handler2 = null;

    /**
     * Built once by initCallback and given to every added session.
     */
    protected PlaySession.SessionCallback sessionCallback = null;

    /**
     * Receives start, stop and switch events; each event is skipped while it is null.
     */
    protected PlayerEvents listener = null;

    /**
     * Leaves handler2 and sessionCallback null, so sessions added to a slot built this way get a
     * null callback and report nothing.
     */
    public PlaybackSlot(){}


    public PlaybackSlot(SurfaceView surface, Handler handler) {

        this.surface2 = surface;
        this.handler2 = handler;
        initCallback();
    }

    @Override
    public void addSession(PlaySession session) {
        // The list lock orders adds against stops and the stop handling that runs on handler2.
        synchronized (sessions2) {
            session.setCallback(sessionCallback);

            if (sessions2.size() > 0) {
                // 停止原来的session对象
                PlaySession first = sessions2.get(0);
                // Only the current session survives the clear; a session already waiting behind it
                // is dropped and never started.
                sessions2.clear();

                Logger2.debug(tag, " startPlay1 A status: " + first.getState());
                // Example: current PLAYING gives [current, new], current is stopped, and new
                // starts later in onPlayerStopped; current IDLE means it is dropped and new starts
                // now.
                switch (first.getState()) {
                    case IDLE:
                        session.start();
                        break;

                    case PLAYING:
                    case STARTING:
                        sessions2.add(first);
                        stopSession(first);
                        break;

                    // Already stopping, so no second stop is sent; the new session waits for that
                    // stop's callback.
                    case STOPING:
                        sessions2.add(first);
                        break;

                    // For STARTFAIL the old session is dropped, and the new one starts at once.
                    default:
                        session.start();
                        break;
                }
            } else {
                session.start();
            }

            Logger2.debug(tag, " startPlay1 B size: " + sessions2.size());
            // The new session is appended whether it was started now or is waiting.
            sessions2.add(session);
        }

    }

    @Override
    public PlaySession stopFirstSession() {
        // Drops any waiting session and stops the current one, but keeps it listed so
        // onPlayerStopped sees size 1 and reports a plain stop rather than a switch.
        synchronized (sessions2) {
            PlaySession session = null;
            if (sessions2.size() > 0) {
                session = sessions2.get(0);
                sessions2.clear();
                sessions2.add(session);
                stopSession(session);
            }

            return session;
        }
    }

    @Override
    public int getSessionCount() {
        synchronized (sessions2) {
            return sessions2.size();
        }
    }

    @Override
    public PlaySession getFirstSession() {
        synchronized (sessions2) {
            PlaySession session = null;
            if (sessions2.size() > 0) {
                session = sessions2.get(0);
            }

            return session;
        }
    }

    @Override
    public void setSlotListener(PlayerEvents l) {
        this.listener = l;
    }

    @Override
    public SurfaceView getSurface() {
        return surface2;
    }

    /**
     * Runs on handler2's thread; the error description is always null.
     */
    @Override
    protected void onStartFinished(boolean rtb, int errorCode, BasePlayer basePlayer) {
        if (listener != null) {
            listener.onStartFinished(rtb, errorCode, null, basePlayer);
        }
    }

    /**
     * With one session the list is emptied and the stop reported; with two or more the last one
     * replaces the list, is started and reported as a switch; an empty list is ignored.
     */
    private void onPlayerStopped(BasePlayer basePlayer) {
        synchronized (sessions2) {
            if (sessions2.size() > 0) {
                if (sessions2.size() == 1) {
                    // Emptying the list before notifying lets PlayerManager see a count of 0 and
                    // remove this slot.
                    sessions2.clear();
                    if (listener != null) {
                        listener.onPlayerStopped(basePlayer);
                    }
                } else {
                    PlaySession last = sessions2.get(sessions2.size() - 1); // switch
                    sessions2.clear();
                    sessions2.add(last);
                    last.start();
                    if (listener != null) {
                        listener.onPlayerSwitched(last.getPlayer());
                    }
                }
            }
        }
    }

    /**
     * Posting moves both callbacks from the start and stop threads onto handler2's thread, where
     * the list is changed.
     */
    private void initCallback() {
        sessionCallback = new PlaySession.SessionCallback() {
            @Override public void onStartFinished(final boolean rtb, final int errorCode, final BasePlayer basePlayer) {
                handler2.post(new Runnable() {
                    @Override public void run() {
                        PlaybackSlot.this.onStartFinished(rtb, errorCode, basePlayer);
                    }
                });
            }

            @Override public void onStopped(final BasePlayer basePlayer) {
                handler2.post(new Runnable() {
                    @Override public void run() {
                        onPlayerStopped(basePlayer);
                    }
                });
            }
        };

    }

    /**
     * Unlike PlayerSlot, stopping here touches no window views.
     */
    private void stopSession(PlaySession session) {
        session.stop();
    }
}
