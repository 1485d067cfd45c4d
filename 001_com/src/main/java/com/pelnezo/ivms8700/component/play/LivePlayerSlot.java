/*
 * Runs the live Ezviz sessions of one surface as a short queue. The first entry in sessions is the
 * session playing or being opened, and after addSession at most one more waits behind it.
 * addSession either opens the new session at once or, when the current one is starting or playing,
 * queues the new one and stops the current one. When the session callback reports a stop,
 * onPlayerStopped opens the last queued session, or clears the list and tells the listener if
 * nothing waits. Opening creates an EZPlayer for the window's camera and wires it to the window,
 * the EzvizLivePlayer and a PlayMessageHandler; stopping tears this down and resets the window's
 * views.
 */
package com.pelnezo.ivms8700.component.play;

import static com.pelnezo.ivms8700.util.Logger2.debug;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.ArrayList;

public class LivePlayerSlot extends PlayerSlot {

    /**
     * Player of the session opened most recently; stopLivePlay stops it and uses its surface to
     * find this slot in the manager.
     */
    private EzvizLivePlayer livePlayer = null;
    /**
     * Set by openLivePlay and read by stopLivePlay, so a stop assumes an open has run at least
     * once.
     */
    private PlayWindow window ;
    private PlayMessageHandler messageHandler ;
    /**
     * Latest EZPlayer from createPlayer; each open replaces it, and stopLivePlay stops only this
     * one.
     */
    private EZPlayer ezPlayer;

    /**
     * initCallback builds the session callback that posts start and stop reports onto handler.
     */
    public LivePlayerSlot(SurfaceView surface, Handler handler) {
        this.surface = surface;
        this.handler = handler;
        initCallback();
    }

    @Override
    public void addSession(PlaySession playSession) {
        // Every change to the list happens under the sessions lock, which stopFirstSession,
        // onPlayerStopped and stopLivePlay also take.
        synchronized (sessions) {
            if (sessions.size() > 0) {
                // The list is rebuilt from scratch. IDLE drops the old session and opens the new
                // one at once. STARTING and PLAYING keep the old session first, queue the new one
                // and stop the old player, whose stop callback later opens the queued session.
                // STOPING only queues the new session behind the stopping one.
                PlaySession currentSession = sessions.get(0);
                sessions.clear();
                boolean stop = false;
                debug(tag, " startPlay1 A status: " + currentSession.getState());
                switch (currentSession.getState()) {
                    case IDLE:
                        openLivePlay(playSession);
                        break;
                    case STARTING:
                        sessions.add(currentSession);
                        stop = true;
                        break;
                    case PLAYING:
                        sessions.add(currentSession);
                        stop = true;
                        break;
                    case STOPING:
                        sessions.add(currentSession);
                        break;
                }
                // The early return keeps the new session from being added twice, leaving the list
                // as [current, new].
                if (stop) {
                    sessions.add(playSession);
                    stopLivePlay();
                    debug(tag,  " startPlay1 B size: " + sessions.size());
                    return;
                }
            } else {
                // With an empty slot the session opens at once and then becomes the only entry.
                openLivePlay(playSession);
            }
            debug(tag,  " startPlay1 B size: " + sessions.size());
            sessions.add(playSession);
        }
    }

    /**
     * Creates an EZPlayer for the session's window and starts real play.
     *
     * @param playSession
     */
    private void openLivePlay(PlaySession playSession) {
        try {
            // A player of any other type throws here, and the open is abandoned without notifying
            // the listener; a null player skips the whole open silently.
            livePlayer = (EzvizLivePlayer) playSession.getPlayer();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null != livePlayer) {
            window = livePlayer.getPlayWindow();
            debug(tag, "window.getLastCamera().getEzvizCameraId="+window.getCamera().getEzvizCameraId());
            // Both failure paths post to handler and report to the listener with error code 0 and
            // a localized message.
            if (null == EZOpenSDK.getInstance()) {
                debug(tag, "null == EZOpenSDK.getInstance()");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (slotListener != null) {
                            String errorMsg = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.realplay_fail_connected);
                            slotListener.onStartFinished(false, 0, errorMsg, livePlayer);
                        }
                    }
                });
            } else {
                ezPlayer = EZOpenSDK.getInstance().createPlayer(window.getActivity(),
                        window.getCamera().getEzvizCameraId());
                // A message handler is created for each open, bound to the current window and
                // player.
                PlayMessageHandler messageHandler = createMessageHandler(window, slotListener, livePlayer);
                if (null == ezPlayer) {
                    debug(tag, "null == mEZPlayer");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (slotListener != null) {
                                String errorMsg = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.realplay_fail_connect_device);
                                slotListener.onStartFinished(false, 0, errorMsg, livePlayer);
                            }
                        }
                    });
                } else {
                    // The surface is made visible before play starts, and stopLivePlay hides it
                    // again.
                    window.getViews().getSurfaceView().setVisibility(View.VISIBLE);
                    // The same EZPlayer goes to both the window and the player, because capture,
                    // recording and sound in EzvizLivePlayer go through window.getEzPlayer().
                    window.setEzPlayer(ezPlayer);
                    livePlayer.setEzPlayer(ezPlayer);
                    try {
                        // If setVideoLevel throws, the error is logged and play still starts.
                        ezPlayer.setVideoLevel(toVideoLevel(window.getPlayInfo().getStreamType()));
                        debug(tag, "mEZPlayer.setVideoLevel, level="+toVideoLevel(window.getPlayInfo().getStreamType()).getVideoLevel());
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                    // PlayMessageHandler turns the EZPlayer's messages into onStartFinished and
                    // onPlayerStopped calls on the listener.
                    ezPlayer.setHandler(messageHandler);
                    SurfaceHolder surfaceHolder = window.getViews().getSurfaceView().getHolder();
                    Log.e(tag, surfaceHolder == null ? "surfaceHolder is null" : ""+surfaceHolder.isCreating());
                    ezPlayer.setSurfaceHold(surfaceHolder);
                    // The return value is only logged; the success or failure of the start reaches
                    // the listener through PlayMessageHandler.
                    boolean isRealPlayStarted = ezPlayer.startRealPlay();
                    debug(tag, "openLivePlay:isRealPlayStarted="+isRealPlayStarted);
                }
            }

        }

    }

    /**
     * Maps stream type 1, 2 and 3 to VIDEO_LEVEL_HD, VIDEO_LEVEL_FLUNET and VIDEO_LEVEL_BALANCED.
     * Any other value, e.g. 0, keeps the balanced default.
     */
    private EZConstants.EZVideoLevel toVideoLevel(int streamType) {
    	EZConstants.EZVideoLevel level = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
    	switch (streamType) {
		case 2:
			level = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
			break;
		case 3:
			level = EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED;
			break;
		case 1:
			level = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
			break;
		default:
			break;
		}
		return level;
	}

    /**
     * Stores the new handler in the field, replacing any earlier one, and binds it to slotListener
     * as it is at this moment.
     */
    private PlayMessageHandler createMessageHandler(final PlayWindow window, final PlayerEvents events, final EzvizLivePlayer player) {
        messageHandler = new PlayMessageHandler(window, slotListener, player);
        return messageHandler;
    }
   
    /**
     * Drops any queued session, keeps the first and stops its playback, so when the stop callback
     * arrives there is one entry and nothing is reopened. Always returns null.
     */
    @Override
    public PlaySession stopFirstSession() {
        debug(tag, "stopRealPlay");
        synchronized (sessions) {
            if (sessions.size() > 0) {
                PlaySession currentSession = sessions.get(0);
                sessions.clear();
                sessions.add(currentSession);
                stopLivePlay();
            }
        }
        return null;
    }

    @Override
    public int getSessionCount() {
        synchronized (sessions) {
            return sessions.size();
        }
    }

    @Override
    public PlaySession getFirstSession() {
        PlaySession session = null;
        synchronized (sessions) {
            if (sessions.size() > 0) {
                session = sessions.get(0);
            }
        }
        return session;
    }

    /**
     * With one session the slot becomes empty and the listener hears of the stop. With more, the
     * last session is kept and opened, and the listener hears of the switch; for example, [A, B]
     * after A stops becomes [B] with B opening.
     */
    private void onPlayerStopped(BasePlayer player) {
        synchronized (sessions) {
            if (sessions.size() > 0) {
                if (sessions.size() == 1) {
                    sessions.clear();
                    if (slotListener != null) {
                        slotListener.onPlayerStopped(player);
                    }
                } else {
                    PlaySession playSession = sessions.get(sessions.size() - 1);
                    sessions.clear();
                    sessions.add(playSession);
                    openLivePlay(playSession);

                    if (slotListener != null) {
                        slotListener.onPlayerSwitched(playSession.getPlayer());
                    }
                }
            }
        }
    }

    private void initCallback() {
        // Both callbacks post to handler, so the slot reacts on the handler's thread rather than
        // on the caller's.
        callback = new PlaySession.SessionCallback() {

            @Override
            public void onStartFinished(final boolean success, final int ErrorCode, final BasePlayer player) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LivePlayerSlot.this.onStartFinished(success, ErrorCode, player);
                    }
                });
            }

            @Override
            public void onStopped(final BasePlayer player) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        LivePlayerSlot.this.onPlayerStopped(player);
                    }
                });
            }
        };
    }

    /**
     * Stops local recording first when the play info says it is on, then voice talk and real play,
     * then the EzvizLivePlayer, which releases its component. The window's views are reset
     * afterwards even when ezPlayer is null.
     */
    private void stopLivePlay() {
        if (ezPlayer != null) {
            if (window.getPlayInfo() != null && window.getPlayInfo().isRecording()) {
                ezPlayer.stopLocalRecord();
            }
            ezPlayer.stopVoiceTalk();
            ezPlayer.stopRealPlay();

            if(livePlayer != null){
                livePlayer.stopPlay();
            }
        }

        window.setPlayState(PlayWindow.PlayState.IDLE);
        window.getViews().getProgressBar().setVisibility(View.GONE);
        // The add-channel icon is hidden when the new live-playback UI is on and the user is an
        // admin, and shown otherwise.
        boolean showUI = LivePreviewFragment.isHandleNewLivePlaybackUI() && MyApplication.getInstance().getAppComponent().isAdmin();
        int visibilityUI = showUI ? View.GONE : View.VISIBLE;
        window.getViews().getAddChannelImageView().setVisibility(visibilityUI);
        window.getViews().getRefreshImageView().setVisibility(View.GONE);
        window.getViews().getSurfaceView().setVisibility(View.INVISIBLE);
        window.getViews().getWindowInfoText().setText("");
        window.setHavePlayingChannel(false);

        if(livePlayer != null){

            // The slot owning this player's surface is removed from the manager when no pending
            // session is queued.
            PlayerManager manager = (PlayerManager)PlayerManager.getInstance();
            PlayerSlot slot = manager.findSlot(livePlayer.getSurfaceView());
            if(slot != null){
                synchronized (sessions) {
                    if (sessions.size() == 1) {
                        ArrayList<PlayerSlot> slots = manager.getSlots();
                        // The manager's slot list is edited and then written back through
                        // setSlots.
                        slots.remove(slot);
                        manager.setSlots(slots);
                    }
                }
            }

        }
    }
}
