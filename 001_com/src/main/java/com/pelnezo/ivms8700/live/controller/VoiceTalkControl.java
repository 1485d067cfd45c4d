/*
 * Drives two-way voice talk for the current play window from a VOICE_TALK toolbar item.
 * toggleVoiceTalk checks the window, the network and, from client version 2.5 on, the user's talk
 * capability. It then either stops talk and restores the earlier window mode, or switches to a
 * single window and starts talk. Devices whose LocalVideo reports isEzvizDevice talk through the
 * window's EZPlayer at once. Other devices go through a VoiceTalker after a voice channel is
 * picked, and report back through handleMessage on the Handler created here. setPlayer and
 * setListener have to be called before talk is toggled.
 */
package com.pelnezo.ivms8700.live.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.live.info.LiveInfo;
import com.pelnezo.ivms8700.live.talk.VoiceTalker;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.NetworkUtils;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.PlayWindow.PlayState;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarActionListener;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarItem;
import com.videogo.openapi.EZPlayer;

/**
 * Voice talkback control In real-time preview, so users have two-way voice talk with local environment through the acquisition of local voice.
 */
public class VoiceTalkControl implements Handler.Callback {

    private static int retryDelayMs = 500;
    /**
     * localVideo and player are set together by setPlayer, and both stay null unless the window
     * given there was playing.
     */
    private LocalVideo localVideo;
    private PlayWindow player;
    /**
     * Checked by toggleVoiceTalk, where both the start branch and the stop branch run only while
     * it is false.
     */
    private boolean voiceTalking = false;
    private VoiceTalker talker;
    /**
     * selectedChannel holds, as text, the tag of the radio button last checked in the channel
     * dialog. channelNo is the voice channel number handed to the talker by connectTalker.
     */
    private String selectedChannel;
    private int channelNo;
    /**
     * Built with this class as its callback and passed to the VoiceTalker, so talker results are
     * delivered to handleMessage on the thread that built this control.
     */
    private Handler handler;
    private LiveViewLayoutManager host;
    private LivePreviewFragment fragment;
    /**
     * Window mode saved before voice talk
     */
    private int savedWindowMode;
    /**
     * Voice Talker Listener
     */
    private VoiceTalkListener listener;
    /**
     * Read from the activity intent's "LiveInOne" extra. When it is true, a missing voice channel
     * or a failed talk hides the split page instead of trying to show it again.
     */
    private boolean inOneWindow;
    /**
     * Portrait toolbar
     */

    private Toolbar portraitToolbar;

    /**
     * Landscape toolbar
     */

    private Toolbar landscapeToolbar;

    /**
     * The fragment must already be attached to an activity, since bindToolbars reads that
     * activity's intent.
     */
    public VoiceTalkControl(LiveViewLayoutManager host, LivePreviewFragment fragment) {
        this.host = host;
        this.fragment = fragment;

        portraitToolbar = host.getToolbar();
        landscapeToolbar = host.getLandscapeToolbar();

        handler = new Handler(this);
        talker = new VoiceTalker(handler);
        bindToolbars();
    }

    /**
     * The toolbar listener does no state check here; toggleVoiceTalk makes all of them.
     */
    private void bindToolbars() {
        ToolbarActionListener toolbarListener = new ToolbarActionListener() {
            @Override
            public void onActionClick(ActionImageButton button) {
                Toolbar.ItemType item = button.getItemData().getType();
                if (item == ToolbarItem.VOICE_TALK) {
                    toggleVoiceTalk();
                }
            }
        };
        inOneWindow = fragment.getActivity().getIntent().getBooleanExtra("LiveInOne", false);

        if (portraitToolbar != null) {
            portraitToolbar.addActionListener(toolbarListener);
        }
        if (landscapeToolbar != null) {
            landscapeToolbar.addActionListener(toolbarListener);
        }

    }

    /**
     * Switches voice talk for the current play window, checking the talk capability when the version requires it
     */
    private void toggleVoiceTalk() {
        // Nothing happens unless a playing window with a LocalVideo is set and the network is
        // available.
        if (player == null || player.getPlayState() != PlayState.PLAYING || localVideo == null || !NetworkUtils.isNetworkAvailable(host.getContext())) {
            return;
        }

        // The version string is parsed as a number. For example, "2.6" gives 2.6, which is at
        // least 2.5, so the capability check runs. A string that is not numeric makes
        // Double.valueOf throw.
        if (Double.valueOf(AppConfig.clientVersion) >= 2.5) {
            boolean isPermissions = false;
            // Devices reporting isEzvizDevice skip the capability list and are permitted.
            if (localVideo.isEzvizDevice()) {
                isPermissions = true;
            } else {
                // An empty capability string is refused with the same message as a list with no
                // matching entry.
                if (TextUtils.isEmpty(localVideo.getUserCapability())) {
                    CustomToast.showToast(host.getContext(), R.string.no_permission, 0);
                    return;
                }
                // The capability is a comma-separated list, and talk is allowed when any entry
                // equals "1" exactly. For example, "3,1" splits into "3" and "1" and passes, while
                // "13" or " 1" fails, because entries are neither trimmed nor partly matched.
                String[] eachUserCapability = localVideo.getUserCapability().split(",");
                for (String eachUserCapa : eachUserCapability) {
                    if (eachUserCapa.equals("1")) {
                        isPermissions = true;
                        break;
                    }
                }
            }
            if (!isPermissions) { // No authority
                CustomToast.showToast(host.getContext(), R.string.no_permission, 0);
                return;
            }
        }


        // The window's own voice-talk flag chooses the direction. When it is set, a one-window
        // layout (mode 1) goes back to the saved mode and talk is stopped. Otherwise the mode is
        // saved, the view is forced to one window and talk is started.
        if (player.isVoiceTalk()) {
            // Voice talk
            if (host.getWindowGroup().getWindowMode() == 1) {
                host.getWindowGroup().changeWindowMode(savedWindowMode);
            }
            // The split page is shown again only when none of the quality, PTZ, preset, zoom or
            // more panels, nor the PTZ pop-up, is visible.
            if (!isVoiceTalking()) {
                // Single view
                if (host.getLandscapeQualityControlFrame().getVisibility() != View.VISIBLE
                        && host.getPtzFrame().getVisibility() != View.VISIBLE
                        && host.getPresetLayout().getVisibility() != View.VISIBLE
                        && host.getQualityFrame().getVisibility() != View.VISIBLE
                        && host.getZoomLayout().getVisibility() != View.VISIBLE
                        && host.getMoreLayout().getVisibility() != View.VISIBLE
                        && !host.getPtzPopFrame().isShown()) {
                    host.updateSplitPageVisibility(true);
                }
                stopTalk(player);
            }
        } else {
            if (!isVoiceTalking()) {
                // Remember the window mode and switch to a single window for the talk
                savedWindowMode = host.getWindowGroup().getWindowMode();
                // Single view
                host.updateSplitPageVisibility(false);
                // Only modes above 1 are changed, so a layout that already has one window stays as
                // it is. stopTalk runs before startTalk to release any earlier talk and reset the
                // toolbar marks.
                if (host.getWindowGroup().getWindowMode() > 1) {
                    host.getWindowGroup().changeWindowMode(1);
                }
                stopTalk(player);
                startTalk(player);
                setVoiceTalking(false);
            }
        }


    }

    /**
     * There are two routes. For devices reporting isEzvizDevice, the window's EZPlayer starts talk
     * synchronously and the result is applied at once. For all other devices the channel dialog
     * runs, and the outcome comes later through handleMessage. An isEzvizDevice window with no
     * EZPlayer starts nothing and shows no message.
     */
    public void startTalk(PlayWindow playWindow) {
        if (playWindow == null || PlayState.PLAYING != playWindow.getPlayState() || playWindow.getLocalVideo() == null) {
            return;
        }
        if (playWindow.getLocalVideo().isEzvizDevice()) {
            EZPlayer player = playWindow.getEzPlayer();
            if (player != null) {
                boolean result = player.startVoiceTalk();
                Logger2.debug("VoiceTalkControl", "voice control " +
                        (result ? "startVoiceTalk success " : "startVoiceTalk fail"));
                setVoiceTalking(false);
                if (result == true) {
                    portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, true);
                    landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, true);
                    CustomToast.showToast(host.getContext(), R.string.open_voice_talk_success, Toast.LENGTH_SHORT);
                } else {
                    // On failure, the window's info shows its video name with the last
                    // ErrorsManager error, and a toast reports that talk did not start.
                    SystemUtil.setWindowInfo(this.player, this.player.getVideo()
                            .getName(), ErrorsManager.getInstance().getLastError(), true);
                    CustomToast.showToast(host.getContext(), R.string.start_talk_fail, Toast.LENGTH_SHORT);
                }

                // The voice-talk flag follows the start result, and the next toggle reads it to
                // choose between stopping and starting.
                this.player.setVoiceTalk(result);
            }
        } else {
            // Let the user pick a voice channel first
            showChannelSelector();
        }
    }

    /**
     * Stops voice talk and clears the voice talk state of the toolbars
     */
    public void stopTalk(PlayWindow player) {
        // Reset voice talking state first
        setVoiceTalking(false);
        // A window without a LocalVideo skips everything after the flag reset, including the
        // listener call and the toolbar update. The listener receives the control's current window
        // rather than the argument.
        if (player.getLocalVideo() != null) {
            if (player.getLocalVideo().isEzvizDevice()) {
                if (player.getEzPlayer() != null) {
                    boolean result = player.getEzPlayer().stopVoiceTalk();
                    Logger2.debug("VoiceTalkControl", "voice control " +
                            (result ? "stopVoiceTalk success " : "stopVoiceTalk fail"));
                }
            } else {
                releaseTalker();
            }
            listener.onTalkStopped(this.player);
            if (portraitToolbar != null) {
                portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
            }
            if (landscapeToolbar != null) {
                landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
            }
        }
    }

    /**
     * Both fields are cleared first, so after a null or non-playing window the control holds no
     * window and toggleVoiceTalk does nothing. A playing window is kept, localVideo is set only
     * when its video is a LocalVideo, and the toolbar mark follows the window's own voice-talk
     * flag. The item stays enabled in every case. Both toolbars are used without checks here.
     */
    public void setPlayer(PlayWindow playWindow) {
        localVideo = null;
        player = null;
        if (playWindow == null || PlayWindow.PlayState.PLAYING != playWindow.getPlayState()) {
            portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
            landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
            portraitToolbar.setItemEnabled(ToolbarItem.VOICE_TALK, true);
            landscapeToolbar.setItemEnabled(ToolbarItem.VOICE_TALK, true);
        } else {
            player = playWindow;
            if (playWindow.getVideo() instanceof LocalVideo) {
                localVideo = (LocalVideo) playWindow.getVideo();
            }
            portraitToolbar.setItemEnabled(ToolbarItem.VOICE_TALK, true);
            portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, playWindow.isVoiceTalk());
            landscapeToolbar.setItemEnabled(ToolbarItem.VOICE_TALK, true);
            landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, playWindow.isVoiceTalk());
        }
    }

    public void setVoiceTalking(boolean talking) {
        this.voiceTalking = talking;
    }

    public boolean isVoiceTalking() {
        return voiceTalking;
    }

    public void setListener(VoiceTalkListener listener) {
        this.listener = listener;
    }

    private void releaseTalker() {
        talker.stopTalk();
    }

    /**
     * Fills a LiveInfo with the MAG server address and talk port from the login data, the video's
     * index code, the chosen channel number and the stored user name, then starts the talker. A
     * start that returns false is stopped right away. A blank user name, no video, no login data
     * or no MAG server returns false without starting anything. Callers here ignore the returned
     * value.
     */
    private boolean connectTalker() {
        boolean result = false;
        String userName = AppPreferences.getInstance().getName();
        if (StringUtil.isBlank(userName) || localVideo == null) {
            return false;
        }
        LoginData loginData = LoginInfoStore.getInstance().getLoginData();
        if (loginData == null) {
            return false;
        }
        MAGServer magServer = loginData.getMAGServer();
        if (magServer != null) {
            LiveInfo liveInfo = new LiveInfo();
            liveInfo.address = magServer.getMAGAddr();
            liveInfo.port = magServer.getMAGTalkSerPort();
            liveInfo.password = localVideo.getIndexCode();
            liveInfo.channelNo = channelNo;
            liveInfo.userName = userName;
            result = talker.startTalk(liveInfo, 1);
            if (!result) {
                talker.stopTalk();
            }

            setVoiceTalking(false);
        }
        return result;
    }

    /**
     * Show voice streamer channel selector Call a dialog box
     */
    private void showChannelSelector() {
        if (localVideo == null) {
            return;
        }

        // Both counts decide whether any voice channel exists, but only analog channels are
        // offered. Exactly one analog channel connects on channel 1 directly. Any other count
        // opens the dialog with one button for each analog channel, so 3 analog channels give
        // buttons tagged 1, 2 and 3.
        int analogChannels = localVideo.getAnalogVoiceChannelNum();
        int digChannels = localVideo.getDigitVoiceChannelNum();
        if (analogChannels + digChannels <= 0) { // No channels supported streamer

            CustomToast.showToast(host.getContext(), R.string.device_dont_have_channal, Toast.LENGTH_SHORT);
            // Without a voice channel the single view comes back
            if (inOneWindow) {
                host.updateSplitPageVisibility(false);
            } else {
                if (host.getLandscapeQualityControlFrame().getVisibility() != View.VISIBLE
                        && host.getPtzFrame().getVisibility() != View.VISIBLE
                        && host.getPresetLayout().getVisibility() != View.VISIBLE
                        && host.getQualityFrame().getVisibility() != View.VISIBLE
                        && host.getZoomLayout().getVisibility() != View.VISIBLE
                        && host.getMoreLayout().getVisibility() != View.VISIBLE
                        && !host.getPtzPopFrame().isShown()) {
                    host.updateSplitPageVisibility(true);
                }
            }
        } else {
            if (analogChannels == 1) {
                // Only one voice channel, connect the talker directly
                channelNo = 1;
                connectTalker();
            } else {

                AlertDialog ad = new AlertDialog.Builder(fragment.getActivity()).create();
                ad.show();
                // setCanceledOnTouchOutside(false) stops touches outside the dialog from closing
                // it.
                ad.setCanceledOnTouchOutside(false);
                final Window window = ad.getWindow();
                window.setContentView(R.layout.dialog_channle_select);
                final RadioGroup rg = (RadioGroup) window.findViewById(R.id.rg_channels);
                for (int i = 1; i <= analogChannels; i++) {
                    RadioButton rb = new RadioButton(window.getContext());
                    // Each button's tag is its channel number. The change listener reads the tag
                    // back as text, and the confirm button parses it.
                    rb.setTag(i);
                    rb.setButtonDrawable(R.drawable.selector_radiobtn);
                    rb.setText(fragment.getActivity().getResources().getString(R.string.analog_channel, i));
                    rb.setPadding(0, 10, 10, 10);
                    rg.addView(rb);
                }
                final AlertDialog dialog = ad;
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        int radioButtonId = rg.getCheckedRadioButtonId();
                        RadioButton rb = (RadioButton) window.findViewById(radioButtonId);
                        // Stored in a field and read when confirm is pressed.
                        selectedChannel = rb.getTag().toString();
                    }
                });

                ((Button) window.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                ((Button) window.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming with no selection keeps the dialog open and connects nothing.
                        if (selectedChannel == null) {
                            return;
                        }
                        channelNo = Integer.valueOf(selectedChannel);
                        connectTalker();
                        dialog.cancel();
                    }
                });
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1200: // talk connected
                if (player != null) {
                    // The stream quality info is refreshed on both a connect and a failed connect.
                    SystemUtil.setStreamQualityInfo(player, player.getVideo().getName());
                    player.setVoiceTalk(true);
                    CustomToast.showToast(host.getContext(), R.string.open_voice_talk_success, Toast.LENGTH_SHORT);
                }
                if (portraitToolbar != null) {
                    portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, true);
                }
                if (landscapeToolbar != null) {
                    landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, true);
                }
                break;
            case 1201: // talk connection failed
                if (player != null) {
                    SystemUtil.setStreamQualityInfo(player, player.getVideo().getName());
                    player.setVoiceTalk(false);
                }
                ToastUtil.showLong(fragment.getActivity(), R.string.start_talk_fail);
                // Bring the single view back after a failed talk
                if (inOneWindow) {
                    host.updateSplitPageVisibility(false);
                } else {
                    if (host.getLandscapeQualityControlFrame().getVisibility() != View.VISIBLE
                            && host.getPtzFrame().getVisibility() != View.VISIBLE
                            && host.getPresetLayout().getVisibility() != View.VISIBLE
                            && host.getQualityFrame().getVisibility() != View.VISIBLE
                            && host.getZoomLayout().getVisibility() != View.VISIBLE
                            && host.getMoreLayout().getVisibility() != View.VISIBLE
                            && !host.getPtzPopFrame().isShown()) {
                        host.updateSplitPageVisibility(true);
                    }
                }
                // The talker is stopped after a failed connect, in addition to the stop
                // connectTalker makes when startTalk returns false.
                talker.stopTalk();
                break;
            case 1202: // talk disconnected
                if (portraitToolbar != null) {
                    portraitToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
                }
                if (landscapeToolbar != null) {
                    landscapeToolbar.setItemSelected(ToolbarItem.VOICE_TALK, false);
                }
                break;
            case 1203: // disconnecting failed
                ToastUtil.showShort(fragment.getActivity(), R.string.stop_talk_fail);
                break;
            case 1204: {
                if (player != null) {
                    SystemUtil.setTalkingInfo(player.getVideo().getName(), player);
                }
                break;
            }
            default:
                break;
        }

        return false;
    }

    /**
     * stopTalk calls onTalkStopped with the control's current window whenever the window passed to
     * it has a LocalVideo.
     */
    public interface VoiceTalkListener {
        void onTalkStopped(PlayWindow playWindow);
    }

}
