/*
 * Toggles local recording of the current playback window from the toolbar's RECORD button, and
 * stops recording when the playback receiver reports that storage is full. The constructor
 * registers two listeners. A RECORD click captures the current window and checks that it is
 * PLAYING; requestRecordAction then checks the SD card and calls start or stop on the PlayBusiness
 * playback instance for that window's surface view. After a successful call, setRecordStatus
 * updates the channel flag, the toolbar selection and the record frame together. The channel's
 * recording flag decides whether a click starts or stops recording.
 */
package com.pelnezo.ivms8700.playback;

import android.widget.Toast;

import com.framework.utils.Utils;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.BasePCReceiver;
import com.pelnezo.ivms8700.component.play.PlayBusiness;
import com.pelnezo.ivms8700.widget.CustomToast;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.WindowStruct;

/**
 * Title: PlaybackRecordControl
 * Description: 回放录像逻辑类
 */
public class PlaybackRecordControl {
    private PlayBackActivity mPalyBackActivity;
    private Toolbar mToolbar;
    /**
     * Captured on each RECORD click; requestRecordAction reads it and assumes it is non-null and
     * PLAYING.
     */
    private WindowStruct mCurWindow;

    public PlaybackRecordControl(PlayBackActivity playBackActivity, Toolbar toolbar) {
        this.mPalyBackActivity = playBackActivity;
        this.mToolbar = toolbar;
        // Both listeners are registered during construction, so clicks and no-space events reach
        // this object as soon as it exists.
        initListeners();
    }

    private void initListeners() {
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() {
            @Override
            public void onItemClick(Toolbar.ActionImageButton view) {
                if (view.getItemData().getActionID() == Toolbar.ACTION_ENUM.RECORD) {
                    mCurWindow = mPalyBackActivity.getCurrentWindow();
                    if (null == mCurWindow) {
                        return;
                    }
                    WindowStruct.WindowStatusEnum curWindowStatus =
                            mCurWindow.getWindowStatus();
                    // Only a PLAYING window is toggled; a click on a window in any other status is
                    // ignored.
                    if (curWindowStatus != WindowStruct.WindowStatusEnum.PLAYING) {
                        return;
                    }
                    requestRecordAction();
                }
            }
        };

        mToolbar.addListener(listener);
        // 录像超过sd卡存储时，关闭录像任务
        BasePCReceiver.OnRecordExceptionListener onRecordExceptionListener = new BasePCReceiver.OnRecordExceptionListener() {
            @Override
            public void onNoSpaceUI(BasePCReceiver pcRecevicer) {
                // 录像
                if (pcRecevicer.getChannel().isRecording()) {
                    // Stops recording on the receiver's own surface view rather than on the
                    // current window's, because the no-space event can come from any window.
                    boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(pcRecevicer.getSurfaceView());
                    if (succ) {
                        // The window is looked up from the receiver, so the flag and record frame
                        // are cleared on the window that ran out of space.
                        WindowStruct window = mPalyBackActivity.getWindowGroupControl().getWindowStructByReceiver(pcRecevicer);
                        window.getLastChannel().setRecording(false);
                        window.getPlayViewItemContainer().setRecordFrameVisible(false);
                        // The toolbar button is cleared only when that window is the current one.
                        if (window == mPalyBackActivity.getCurrentWindow()) {
                            mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, false);
                        }
                    }

                }
            }
        };
        PlayBusiness.getPlaybackInstance().setOnRecordExceptionListener(onRecordExceptionListener);
    }

    private void requestRecordAction() {
        // Checked before both starting and stopping. Without a usable SD card a toast is shown and
        // the recording state stays as it was, even when the user asked to stop.
        boolean isSDCardViable = Utils.isSDCardViable();
        if (!isSDCardViable) {
            ToastUtil.showLong(mPalyBackActivity, R.string.sd_disable);
            return;
        }
        if (mCurWindow.getLastChannel().isRecording()) {// 正在录像
            boolean succ = PlayBusiness.getPlaybackInstance().stopRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, false);
            }
        } else {
            boolean succ = PlayBusiness.getPlaybackInstance().startRecord(mCurWindow.getPlayViewItemContainer().getSurfaceView());
            if (succ) {
                setRecordStatus(mCurWindow, true);
            } else {
                // When start fails, the toast text is the message for ErrorsManager's last error
                // code.
                CustomToast.toastShow(mPalyBackActivity, ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()), Toast.LENGTH_SHORT);

            }
        }
    }

    /**
     * 设置录像状态
     */
    public void setRecordStatus(WindowStruct window, boolean isOpen) {
        // The channel is null-checked here, but the toolbar and record frame are still updated.
        if (window.getLastChannel() != null) {
            window.getLastChannel().setRecording(isOpen);
        }
        // The toolbar selection always follows isOpen, whether or not the window is the current
        // one.
        mToolbar.setActionImageButtonSelected(Toolbar.ACTION_ENUM.RECORD, isOpen);
        window.getPlayViewItemContainer().setRecordFrameVisible(isOpen);
    }
}
