/*
 * Drives pan, tilt, zoom, focus and iris for the play window bound through setWindow. The toolbar
 * PTZ action toggles showPtz and hidePtz only while that window is PLAYING; showPtz attaches swipe
 * and pinch handlers to the window's pop frame, while both orientation panels route button clicks
 * to onClick and plus/minus presses to onTouch. The state shared by these paths (showing,
 * autoRunning, the selected item and the active swipe sector) lets hidePtz stop any running motion
 * or auto scan before hiding. Every command goes through sendCommand, which drops it while no
 * window is bound.
 */
package com.pelnezo.ivms8700.live.controller;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.PTZPopFrame;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * 云台控制：工具栏PTZ打开/关闭云台面板；在窗口上滑动控制八个方向、双指缩放变倍；
 * 面板上有自动扫描、变倍、聚焦、光圈（按住+/-）和预置点（调用/设置）。
 * 命令经PlayerManager.onExtendedEvent(画面, 是否停止, 命令, 速度或预置点号, 是否预置点)下发。
 */
public class PtzController implements View.OnClickListener, View.OnTouchListener {

    /**
     * showPtz calls onPtzShow directly, so setListener has to run before the panel can first be
     * shown.
     */
    public interface PtzListener {
        void onPtzShow(PlayWindow window);

        void onPtzHide(PlayWindow window);
    }

    /** 面板选项 */
    public static final int ITEM_NONE = 0, ITEM_ZOOM = 2, ITEM_FOCUS = 3, ITEM_IRIS = 4, ITEM_PRESET = 5;

    /** 云台命令 */
    private static final int ZOOM_IN = 11, ZOOM_OUT = 12, FOCUS_NEAR = 13, FOCUS_FAR = 14, IRIS_OPEN = 15,
            IRIS_CLOSE = 16, TILT_UP = 21, TILT_DOWN = 22, PAN_LEFT = 23, PAN_RIGHT = 24, UP_LEFT = 25,
            UP_RIGHT = 26, DOWN_LEFT = 27, DOWN_RIGHT = 28, PAN_AUTO = 29, SET_PRESET = 8, GOTO_PRESET = 39;
    /** PTZPopFrame的方向扇区0..7（0为右，顺时针）对应的命令 */
    private static final int[] DIRECTIONS = {PAN_RIGHT, DOWN_RIGHT, TILT_DOWN, DOWN_LEFT, PAN_LEFT, UP_LEFT, TILT_UP, UP_RIGHT};
    /**
     * Used for zoom, focus, iris, auto scan and the stop sent by hidePtz; swipe starts and stops
     * pass the pop frame's own step instead.
     */
    private static final int SPEED = 4;

    private final LiveViewLayoutManager host;
    private final Handler handler = new Handler();
    /**
     * Index 0 is the portrait panel and 1 the landscape one; setPanelVisible picks one by
     * orientation, while listeners and selection updates go to both so they stay in step.
     */
    private final View[] panels;
    private PtzListener listener;
    private PlayWindow window;
    private boolean showing;
    private boolean autoRunning;
    private int selectedItem = ITEM_NONE;
    /**
     * Active swipe sector 0..7, or -1 when none; hidePtz sends a stop for it, so it is reset to -1
     * whenever the frame reports a stop.
     */
    private int direction = -1;
    private boolean upSelected, downSelected, leftSelected, rightSelected;

    public PtzController(LivePreviewFragment fragment, LiveViewLayoutManager host) {
        this.host = host;
        panels = new View[]{host.getPtzFrame(), host.getLandscapePtzControlFrame()};
        int[] clickIds = {R.id.ptz_auto_btn, R.id.ptz_zoom_btn, R.id.ptz_focus_btn, R.id.ptz_iris_btn,
                R.id.ptz_preset_btn, R.id.ptz_preset_goto_btn, R.id.ptz_preset_set_btn};
        // Both panels get the same listeners; handlers tell buttons apart by id alone, and the
        // preset buttons read the edit box beside whichever one was pressed.
        for (View panel : panels) {
            for (int id : clickIds) {
                panel.findViewById(id).setOnClickListener(this);
            }
            panel.findViewById(R.id.ptz_plus_btn).setOnTouchListener(this);
            panel.findViewById(R.id.ptz_minus_btn).setOnTouchListener(this);
        }
        Toolbar.ToolbarActionListener toolbarListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton btn) {
                // Outside a PLAYING window the action is ignored and the panel state stays as it
                // was.
                if (btn.getItemData().getItemType() == Toolbar.ToolbarItem.PTZ && window != null
                        && window.getState() == PlayWindow.PlayState.PLAYING) {
                    if (showing) {
                        hidePtz();
                    } else {
                        showPtz();
                    }
                }
            }
        };
        // One listener serves both toolbars, so either orientation toggles the same state.
        host.getToolbar().setActionListener(toolbarListener);
        host.getLandscapeToolbar().setActionListener(toolbarListener);
    }

    public void setListener(PtzListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on window being non-null, which the toolbar check guarantees before calling.
     */
    private void showPtz() {
        showing = true;
        listener.onPtzShow(window);
        PTZPopFrame frame = window.getPlayView().getPTZPopFrame();
        frame.setOnArrowActionListener(new PTZPopFrame.OnArrowActionListener() {
            @Override
            public void onArrowAction(int direction, int step, boolean stop, boolean click) {
                // Sectors outside 0..7 neither move the camera nor change the arrow flags.
                if (direction >= 0 && direction < DIRECTIONS.length) {
                    // On a stop the sector is cleared before the stop goes out, so a later hidePtz
                    // does not repeat it; the command still uses the sector the frame reported.
                    setDirection(stop ? -1 : direction);
                    sendCommand(stop, DIRECTIONS[direction], step, false);
                }
            }
        });
        frame.setOnZoomActionListener(new PTZPopFrame.OnZoomActionListener() {
            @Override
            public void onZoomAction(boolean zoomIn) {
                final int command = zoomIn ? ZOOM_IN : ZOOM_OUT;
                // A pinch is a one-shot step: the stop is scheduled 500 ms later only if the start
                // succeeded, e.g. spreading sends a ZOOM_IN start, then a ZOOM_IN stop half a
                // second on.
                if (sendCommand(false, command, SPEED, false)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(true, command, SPEED, false);
                        }
                    }, 500);
                }
            }
        });
        setPanelVisible(true);
        // hidePtz resets the item to ITEM_NONE, so the panel reopens with neither the plus/minus
        // row nor the preset row showing.
        setSelectedItem(selectedItem);
        setToolbarSelected(true);
    }

    public void hidePtz() {
        // Stops any active swipe direction and then auto scan, so the camera is not left moving
        // once the panel closes.
        if (direction >= 0) {
            sendCommand(true, DIRECTIONS[direction], SPEED, false);
        }
        if (autoRunning) {
            sendCommand(true, PAN_AUTO, SPEED, false);
            autoRunning = false;
        }
        showing = false;
        clearSelection();
        setSelectedItem(ITEM_NONE);
        setPanelVisible(false);
        setToolbarSelected(false);
        // Skips the listener when no window is bound, e.g. when hidePtz is called before any
        // setWindow.
        if (window != null) {
            listener.onPtzHide(window);
        }
    }

    public boolean isPtzShowing() {
        return showing;
    }

    /** 切换窗口时关闭原窗口的云台 */
    public void setWindow(PlayWindow window) {
        // Hiding runs before the assignment because sendCommand always targets the field; the stop
        // commands must reach the old window's camera, not the new one.
        if (showing && this.window != window) {
            hidePtz();
        }
        this.window = window;
    }

    /** 旋转屏幕后只显示当前方向的面板 */
    public void refreshLayout() {
        // Both panels are hidden first, otherwise the panel of the previous orientation would stay
        // on screen beside the new one.
        for (View panel : panels) {
            panel.setVisibility(View.GONE);
        }
        if (showing) {
            setPanelVisible(true);
            setSelectedItem(selectedItem);
        }
    }

    public void setPanelVisible(boolean visible) {
        // Orientation is read at call time, so after rotation refreshLayout must run for the
        // matching panel to appear.
        boolean landscape = MyApplication.getInstance().getAppComponent().isLandscape();
        panels[landscape ? 1 : 0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /** 选中面板选项：变倍/聚焦/光圈显示+/-栏，预置点显示预置点栏 */
    public void setSelectedItem(int item) {
        selectedItem = item;
        // Each pair maps a button id to its item; a button is selected only when its item equals
        // the new one, so ITEM_NONE clears all four.
        int[][] items = {{R.id.ptz_zoom_btn, ITEM_ZOOM}, {R.id.ptz_focus_btn, ITEM_FOCUS}, {R.id.ptz_iris_btn, ITEM_IRIS},
                {R.id.ptz_preset_btn, ITEM_PRESET}};
        for (View panel : panels) {
            for (int[] it : items) {
                panel.findViewById(it[0]).setSelected(it[1] == item);
            }
            // The auto button mirrors autoRunning, which is why onClick re-runs this method after
            // toggling the scan.
            panel.findViewById(R.id.ptz_auto_btn).setSelected(autoRunning);
            // Zoom, focus and iris share one plus/minus row; onTouch reads selectedItem to decide
            // which command it drives.
            boolean stepper = item == ITEM_ZOOM || item == ITEM_FOCUS || item == ITEM_IRIS;
            panel.findViewById(R.id.ptz_zoom_frame).setVisibility(stepper ? View.VISIBLE : View.GONE);
            panel.findViewById(R.id.ptz_preset_frame).setVisibility(item == ITEM_PRESET ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ptz_auto_btn:
                // Sends a stop while scanning and a start otherwise; the flag flips only when the
                // command was accepted, so a failure leaves the button as it was.
                if (sendCommand(autoRunning, PAN_AUTO, SPEED, false)) {
                    autoRunning = !autoRunning;
                    setSelectedItem(selectedItem);
                }
                break;
            case R.id.ptz_zoom_btn:
                toggleItem(ITEM_ZOOM);
                break;
            case R.id.ptz_focus_btn:
                toggleItem(ITEM_FOCUS);
                break;
            case R.id.ptz_iris_btn:
                toggleItem(ITEM_IRIS);
                break;
            case R.id.ptz_preset_btn:
                toggleItem(ITEM_PRESET);
                break;
            case R.id.ptz_preset_goto_btn:
            case R.id.ptz_preset_set_btn:
                // The edit box is looked up under the pressed button's parent, so each panel reads
                // its own field; blank, non-numeric, zero or negative input shows a hint instead
                // of sending.
                int preset = presetNumber((View) v.getParent());
                if (preset > 0) {
                    // For presets the speed slot carries the preset number, e.g. typing 3 and
                    // pressing go-to sends GOTO_PRESET with 3 and the preset flag set.
                    sendCommand(false, v.getId() == R.id.ptz_preset_goto_btn ? GOTO_PRESET : SET_PRESET, preset, true);
                } else {
                    ToastUtil.showToast(host.getContext(), R.string.ptz_preset_input_live);
                }
                break;
            default:
                break;
        }
    }

    /** +/-按住时开始，松开时停止 */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions such as moves are consumed without a command, so only down, up and cancel
        // reach the camera.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        boolean plus = v.getId() == R.id.ptz_plus_btn;
        int command;
        if (selectedItem == ITEM_FOCUS) {
            command = plus ? FOCUS_NEAR : FOCUS_FAR;
        } else if (selectedItem == ITEM_IRIS) {
            command = plus ? IRIS_OPEN : IRIS_CLOSE;
        } else {
            // Any item other than focus or iris, ITEM_NONE included, drives zoom.
            command = plus ? ZOOM_IN : ZOOM_OUT;
        }
        v.setPressed(action == MotionEvent.ACTION_DOWN);
        // Down starts the command; up or cancel sends a stop for the command chosen from
        // selectedItem at that moment.
        sendCommand(action != MotionEvent.ACTION_DOWN, command, SPEED, false);
        return true;
    }

    private void toggleItem(int item) {
        setSelectedItem(selectedItem == item ? ITEM_NONE : item);
    }

    /**
     * Parses the trimmed text; blank or non-numeric text gives 0, which onClick treats as no
     * preset.
     */
    private int presetNumber(View presetFrame) {
        try {
            return Integer.parseInt(((EditText) presetFrame.findViewById(R.id.ptz_preset_edit)).getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 下发失败时提示错误 */
    private boolean sendCommand(boolean stop, int command, int speed, boolean preset) {
        // With no window bound nothing is sent and no message appears.
        if (window == null) {
            return false;
        }
        boolean ok = PlayerManager.getInstance().onExtendedEvent(window.getPlayView().getSurfaceView(), stop, command, speed, preset);
        // Only failed starts show a message, built from the last recorded error; failed stops stay
        // silent.
        if (!ok && !stop) {
            ToastUtil.showToast(host.getContext(), ErrorsManager.getInstance().getErrorString(ErrorsManager.getInstance().getLastError()));
        }
        return ok;
    }

    private void setToolbarSelected(boolean selected) {
        host.getToolbar().setItemSelected(Toolbar.ToolbarItem.PTZ, selected);
        host.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItem.PTZ, selected);
    }

    /** 按方向扇区标记上下左右（-1清除） */
    private void setDirection(int sector) {
        // Each diagonal sets two flags: sector 1 right and down, 3 down and left, 5 left and up, 7
        // up and right; -1 falls in no range and clears all four.
        direction = sector;
        setRightSelected(sector == 7 || sector == 0 || sector == 1);
        setDownSelected(sector >= 1 && sector <= 3);
        setLeftSelected(sector >= 3 && sector <= 5);
        setUpSelected(sector >= 5 && sector <= 7);
    }

    /** 清除方向的选中标记 */
    public void clearSelection() {
        setDirection(-1);
    }

    public boolean isUpSelected() {
        return upSelected;
    }

    public void setUpSelected(boolean selected) {
        upSelected = selected;
    }

    public boolean isDownSelected() {
        return downSelected;
    }

    public void setDownSelected(boolean selected) {
        downSelected = selected;
    }

    public boolean isLeftSelected() {
        return leftSelected;
    }

    public void setLeftSelected(boolean selected) {
        leftSelected = selected;
    }

    public boolean isRightSelected() {
        return rightSelected;
    }

    public void setRightSelected(boolean selected) {
        rightSelected = selected;
    }
}
