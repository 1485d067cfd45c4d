/*
 * Starts and stops clip recording on the selected playback window from the toolbar's RECORD item.
 * It keeps the channel's recording flag, the window's record frame and the toolbar item in step. A
 * press toggles only when the window is PLAYING and the SD card is mounted. A listener registered
 * with PlayerManager stops any recording still running on a player whenever that player reports an
 * event, then clears the matching window's flags.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePlayer;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.util.SystemUtil;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.util.ToastUtil;

/**
 * 录像操作控制器。
 * 处理录像开始、停止和状态联动。
 */
public class RecordController {
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;
    private PlayWindow playingWindow;

    public RecordController(MsgPlayBackActivity activity, Toolbar toolbarController) {
        this.activity = activity;
        this.toolbar = toolbarController;
        registerListeners();
    }

    /**
     * 注册工具栏操作监听器。
     */
    private void registerListeners() {
        Toolbar.ToolbarActionListener listener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton view) {
                // 处理录像按钮点击
                if (view.getItemData().getType() == Toolbar.ItemType.RECORD) {
                    playingWindow = activity.getPlayer();

                    if (playingWindow == null || playingWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleRecording();
                }
            }
        };

        toolbar.addActionListener(listener);

        // 设置播放器监听
 BasePlayer.BaseListener playerListener = new BasePlayer.BaseListener() {
     @Override
     public void onPlayerEvent(BasePlayer player) {
         if (player.getChannel().isRecording()) {
             // Flags are cleared only if stopRecord succeeds. The toolbar item changes only when
             // the stopped window is the selected one, so stopping another window's recording does
             // not unselect the button.
             if (PlayerManager.getPreviewInstance().stopRecord(player.getSurfaceView())) {
                 PlayWindow recordWindow = activity.getWindowController().findWindow(player);
                 
                 if (recordWindow != null) {
                     recordWindow.getChannel().setRecording(false);
                     recordWindow.getPlayView().setRecordFrameVisible(false);
                     
                     if (recordWindow == activity.getPlayer()) {
                         toolbar.setItemSelected(Toolbar.ItemType.RECORD, false);
                     }
                 }
             }
         }
     }
 };

        // 注册播放器监听
        PlayerManager.getPreviewInstance().addListener(playerListener);
    }

    /**
     * 切换录像状态
     */
    private void toggleRecording() {
        // Recording needs a mounted SD card. Without one a toast is shown and no recording state
        // changes.
        if (!SystemUtil.isSdCardMounted()) {
            ToastUtil.showShort(activity, R.string.sd_disable);
            return;
        }

        // Flag, button and frame are switched to the target state before the player call, then set
        // again from its result. A failed stop puts recording back on; a failed start turns it
        // off.
        if (playingWindow.getChannel().isRecording()) {
            setRecording(playingWindow, false);
            if (PlayerManager.getPreviewInstance().stopRecord(playingWindow.getPlayView().getSurfaceView())) {
                setRecording(playingWindow, false);
            } else {
                setRecording(playingWindow, true);
            }
        } else {
            setRecording(playingWindow, true);
            if (PlayerManager.getPreviewInstance().startRecord(playingWindow.getPlayView().getSurfaceView())) {
                setRecording(playingWindow, true);
            } else {
                // The toast text comes from the last error code ErrorsManager recorded for the
                // failed start.
                setRecording(playingWindow, false);
                int err = ErrorsManager.getInstance().getLastError();
                CustomToast.showToast(activity, ErrorsManager.getInstance().getErrorString(err), 0);
            }
        }
    }


    /**
     * 设置录像状态
     *
     * @param playWindow
     * @param isRecording
     */
    public void setRecording(PlayWindow playWindow, boolean isRecording) {
        // 更新设备录像状态
        if (playWindow.getChannel() != null) {
            // Only the channel flag needs a channel. The RECORD item and the record frame are
            // updated in every case, and the item changes even when playWindow is not the selected
            // window.
            playWindow.getChannel().setRecording(isRecording);
        }

        // 更新该窗口工具栏录像状态
        toolbar.setItemSelected(Toolbar.ItemType.RECORD, isRecording);

        // 更新画面的录像状态
        playWindow.getPlayView().setRecordFrameVisible(isRecording);
    }
}
