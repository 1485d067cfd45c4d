/*
 * Runs a fish eye view for one play window. The ALARM item on either toolbar toggles it, and a
 * portrait and a landscape panel choose 180, 360, PTZ or original display. Entering checks the
 * camera's fish eye flag, caches the camera, forces a single-window layout, locks window-group
 * scrolling and shows the panel for the current orientation. Panel clicks pass through onClick,
 * which counts them, to per-button handlers that call applyFishEyeMode and keep the mode flags and
 * button selections in step. setWindow hooks the window's PTZ frame so its touch actions drive
 * PlayerManager.ptzControl.
 */
package com.pelnezo.ivms8700.live.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.LivePreviewFragment;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.widget.PTZPopFrame;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.util.ToastUtil;

import org.MediaPlayer.PlayM4.Player;

/**
 * A controller to deal with 180 and 360 mode type.
 */

public class SpecialModeController implements View.OnClickListener {
    private static final String TAG = SpecialModeController.class.getSimpleName();

    public interface FishEyeListener {
        void onFishEyeEnter(PlayWindow window);
        void onFishEyeExit(PlayWindow window);
    }

    private LiveViewLayoutManager host;
    private LivePreviewFragment liveContext;
    private PlayWindow window;
    /**
     * Panel clicks since the last reset; zeroed on exit and on any deselect. applyFishEyeMode
     * passes clickCount > 1 to the player, so the first mode applied after a reset gets false.
     */
    private int clickCount = 0;

    private boolean fishEyeMode;

    private Toolbar.ToolbarActionListener toolbarClickListener;
    private Toolbar toolbar;
    private LinearLayout panel;
    private ImageView btn180, btn360, btnPtz, btnOrigin;

    private Toolbar landscapeToolbar;
    private LinearLayout landscapePanel;
    private ImageView landscapeBtn180, landscapeBtn360, landscapeBtnPtz, landscapeBtnOrigin;
    /**
     * Created on the first PTZ frame action 0 and reused for every later call; action 2 writes
     * into ptzParamAux.
     */
    private Player.PTZ_PARAM ptzParamMain, ptzParamAux;

    private Player.MPFloat mpFloatZoom, mpFloatFocus;
    private FishEyeListener listener;

    /**
     * Set only by isFishEyeDevice, so the click handlers and disableFishEyeButtons do nothing
     * until fish eye mode has been entered once.
     */
    private Camera camera;

    /**
     * At most one of these is true, because each setter clears the other three.
     */
    private boolean mode180, mode360, modePtz, modeOrigin;

    public SpecialModeController(LivePreviewFragment context, LiveViewLayoutManager manager) {
        this.host = manager;
        this.liveContext = context;
        // Must come before bindViews, which registers toolbarClickListener on both toolbars and
        // would otherwise register null.
        initClickListener();
        bindViews();
    }

    private void bindViews() {
        toolbar = host.getToolbar();
        if (toolbar != null) {
            toolbar.setActionListener(toolbarClickListener);
        }

        panel = host.getEfFrame();
        if (panel != null) {
            // resetButtons and disableFishEyeButtons use these buttons and the landscape ones
            // without null checks, so both panels are expected to exist.
            btn180 = (ImageView) panel.findViewById(R.id.ef_180);
            btn180.setOnClickListener(this);
            btn360 = (ImageView) panel.findViewById(R.id.ef_360);
            btn360.setOnClickListener(this);
            btnPtz = (ImageView) panel.findViewById(R.id.ef_ptz);
            btnPtz.setOnClickListener(this);
            btnOrigin = (ImageView) panel.findViewById(R.id.ef_origin);
            btnOrigin.setOnClickListener(this);
        }

        landscapeToolbar = host.getLandscapeToolbar();
        if (landscapeToolbar != null) {
            landscapeToolbar.setActionListener(toolbarClickListener);
        }

        landscapePanel = host.getLandscapeFecControlFrame();
        if (landscapePanel != null) {
            landscapeBtn180 = (ImageView) landscapePanel.findViewById(R.id
                    .landscape_fec_180_image);
            landscapeBtn180.setOnClickListener(this);
            landscapeBtn360 = (ImageView) landscapePanel.findViewById(R.id
                    .landscape_fec_360_image);
            landscapeBtn360.setOnClickListener(this);
            landscapeBtnPtz = (ImageView) landscapePanel.findViewById(R.id
                    .landscape_fec_ptz_image);
            landscapeBtnPtz.setOnClickListener(this);
            landscapeBtnOrigin = (ImageView) landscapePanel.findViewById(R.id
                    .landscape_fec_origin_image);
            landscapeBtnOrigin.setOnClickListener(this);
        }
    }

    private void initClickListener() {
        toolbarClickListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton btn) {
                // Only the ALARM item toggles fish eye, and only while this window is playing.
                if (window != null && btn.getItemData().getItemType() == Toolbar.ToolbarItem.ALARM
                        && window.getState() == PlayWindow.PlayState.PLAYING) {
                    toggleFishEye();
                }
            }
        };
    }

    private void toggleFishEye() {
        if (isFishEyeActive()) {
            exitFishEye();
        } else {
            enterFishEye();
        }
    }

    /**
     * Whether current camera device is support 180 or 360 mode.
     */
    private boolean isFishEyeDevice() {
        // Caches the window's camera for the click handlers as a side effect; any flag value other
        // than 1 counts as unsupported, as does a missing camera.
        camera = window.getCamera();
        if (camera != null) {
            return camera.getFishEyeFlag() == 1;
        }
        return false;
    }

    /**
     * Enter fish eye mode.
     */
    private void enterFishEye() {
        if (window.getState() == PlayWindow.PlayState.PLAYING) {
            if (!isFishEyeDevice()) {
                ToastUtil.showToast(liveContext.getHostActivity(), R.string
                        .device_not_support_fish_eye_tip);
            } else {
                // The listener must have been set through setFishEyeListener before entering,
                // since it is called without a check.
                listener.onFishEyeEnter(window);
                setFishEyeActive(true);
                setPanelVisible(true);
                // fish eye view needs the single window layout
                if (host.getWindowGroup().getWindowMode() > 1) {
                    host.getWindowGroup().changeWindowModel(1);
                }

                // Window-group scrolling and the IsCanDouble behaviour stay off for the whole
                // session; exitFishEye turns both back on.
                host.getWindowGroup().setAllowScorll(false);
                host.getWindowGroup().setIsCanDouble(false);

                if (toolbar != null) {
                    toolbar.setItemSelected(Toolbar.ToolbarItem.ALARM, true);
                }
                if (landscapeToolbar != null) {
                    landscapeToolbar.setItemSelected(Toolbar.ToolbarItem.ALARM, true);
                }
                // Touch goes to the window group until the PTZ button hands it to the PTZ frame.
                host.getWindowGroup().setIsTouchEnable(true);
            }
        }
    }

    public void setPanelVisible(boolean visible) {
        // Orientation is read on each call, so hiding after a rotation hides only the panel of the
        // new orientation.
        boolean isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();
        if (visible) {
            // Runs before the panel is shown and uses the camera cached by isFishEyeDevice.
            disableFishEyeButtons();
            if (isLandscape) {
                if (landscapePanel != null) {
                    landscapePanel.setVisibility(View.VISIBLE);
                }
            } else {
                if (panel != null) {
                    panel.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (isLandscape) {
                if (landscapePanel != null) {
                    landscapePanel.setVisibility(View.GONE);
                }
            } else {
                if (panel != null) {
                    panel.setVisibility(View.GONE);
                }
            }
        }
    }

    private void disableFishEyeButtons() {
        if (camera != null) {
            // disables the buttons the camera's fish eye type does not offer
            switch (camera.getFishEyeType()) {
                // Type 1 disables 180 and 360 on both panels, types 2 and 3 disable the original
                // button, and any other type leaves every button enabled.
                case 1:
                    btn180.setEnabled(false);
                    btn360.setEnabled(false);
                    landscapeBtn180.setEnabled(false);
                    landscapeBtn360.setEnabled(false);
                    break;

                case 2:
                    btnOrigin.setEnabled(false);
                    landscapeBtnOrigin.setEnabled(false);
                    break;

                case 3:
                    btnOrigin.setEnabled(false);
                    landscapeBtnOrigin.setEnabled(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Quits fish eye mode.
     */
    public void exitFishEye() {
        if (window != null) {
            // resetPtz reads clickCount to decide whether to stop PTZ, so it must run before the
            // counter is zeroed.
            resetPtz();
            clickCount = 0;
            listener.onFishEyeExit(window);

            setFishEyeActive(false);
            setPanelVisible(false);

            // Re-enables the buttons disabled on entry and clears every selection on both panels,
            // so the next entry starts from a clean panel.
            resetButtons();

            if (toolbar != null) {
                toolbar.setItemSelected(Toolbar.ToolbarItem.ALARM, false);
            }
            if (landscapeToolbar != null) {
                landscapeToolbar.setItemSelected(Toolbar.ToolbarItem.ALARM, false);
            }

            host.getWindowGroup().setAllowScorll(true);
            host.getWindowGroup().setIsCanDouble(true);
        }
    }

    private void resetButtons() {
        btn180.setEnabled(true);
        btn360.setEnabled(true);
        landscapeBtn180.setEnabled(true);
        landscapeBtn360.setEnabled(true);
        btnOrigin.setEnabled(true);
        landscapeBtnOrigin.setEnabled(true);

        btn180.setSelected(false);
        btn360.setSelected(false);
        btnPtz.setSelected(false);
        btnOrigin.setSelected(false);
        landscapeBtn180.setSelected(false);
        landscapeBtn360.setSelected(false);
        landscapeBtnPtz.setSelected(false);
        landscapeBtnOrigin.setSelected(false);
    }

    private void resetPtz() {
        // Gives touch back to the window group and hides the PTZ frame. stopPtz is sent only if at
        // least one panel click has happened since the last reset.
        host.getWindowGroup().setIsTouchEnable(true);
        window.getPlayView().getPTZPopFrame().setFECPTZMode(false);
        window.getPlayView().getPTZPopFrame().setVisibility(View.GONE);
        if (clickCount > 0) {
            PlayerManager.getInstance().stopPtz(window.getPlayView().getSurfaceView());
        }
    }

    public void setWindow(PlayWindow window) {
        if (window != null) {
            this.window = window;
            // The listener reads the controller's window field on each action, so after a later
            // setWindow the old frame's actions drive the new window. A null argument is ignored
            // and keeps the previous window.
            this.window.getPlayView().getPTZPopFrame().setOnFECPTZActionListener(new
                    PTZPopFrame.OnFECPTZActionListener() {
                @Override
                public void onFecPtzAction(int action, boolean visible, float speed, float x,
                                           float y) {
                    PlayWindow current = SpecialModeController.this.window;
                    switch (action) {
                        // Action 0 allocates the four parameter holders on first use. It stores
                        // the touch point as a fraction of the play view, e.g. x = 320 on a
                        // 640-wide view gives 0.5.
                        case 0:
                            if (ptzParamMain == null) {
                                ptzParamMain = new Player.PTZ_PARAM();
                            }
                            if (ptzParamAux == null) {
                                ptzParamAux = new Player.PTZ_PARAM();
                            }
                            if (mpFloatZoom == null) {
                                mpFloatZoom = new Player.MPFloat();
                            }
                            if (mpFloatFocus == null) {
                                mpFloatFocus = new Player.MPFloat();
                            }
                            ptzParamMain.ptzPositionX = x / current.getPlayView().getWidth();
                            ptzParamMain.ptzPositionY = y / current.getPlayView().getHeight();
                            PlayerManager.getInstance().ptzControl(current.getPlayView()
                                    .getSurfaceView(), action, visible, speed, ptzParamMain,
                                    ptzParamAux, mpFloatZoom, mpFloatFocus);
                            break;

                        // Action 2 updates the auxiliary position and resends both holders; it
                        // relies on an earlier action 0 having created them.
                        case 2:
                            ptzParamAux.ptzPositionX = x / current.getPlayView().getWidth();
                            ptzParamAux.ptzPositionY = y / current.getPlayView().getHeight();
                            PlayerManager.getInstance().ptzControl(current.getPlayView()
                                    .getSurfaceView(), action, visible, speed, ptzParamMain,
                                    ptzParamAux, mpFloatZoom, mpFloatFocus);
                            break;

                        // Any other action code is ignored.
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Counted before dispatch, so presses on unavailable buttons count too until their handler
        // undoes it.
        clickCount++;
        switch (v.getId()) {
            // Each portrait button and its landscape twin share one handler.
            case R.id.ef_180:
            case R.id.landscape_fec_180_image:
                handle180Click();
                break;

            case R.id.ef_360:
            case R.id.landscape_fec_360_image:
                handle360Click();
                break;

            case R.id.ef_ptz:
            case R.id.landscape_fec_ptz_image:
                handlePtzClick();
                break;

            case R.id.ef_origin:
            case R.id.landscape_fec_origin_image:
                handleOriginClick();
                break;

            default:
                break;
        }
    }

    private void handleOriginClick() {
        if (camera != null) {
            // Types 2 and 3 have no original view. If this ignored press was the first, the
            // counter returns to 0 so the next real mode still sends false: enter, tap origin (1,
            // reset to 0), then tap 360 (1) sends false.
            if (camera.getFishEyeType() == 3 || camera.getFishEyeType() == 2) {
                if (clickCount == 1) {
                    clickCount = 0;
                }
                return;
            }

            // Only the button set for the current orientation is read and updated; the other panel
            // keeps its previous selection.
            if (MyApplication.getInstance().getAppComponent().isLandscape()) {
                if (!landscapeBtnOrigin.isSelected()) {
                    // Original is mode 3; selecting it clears the other three buttons on this
                    // panel.
                    applyFishEyeMode(camera.getFishEyeType(), 3);
                    setOriginMode(true);
                    landscapeBtn180.setSelected(false);
                    landscapeBtn360.setSelected(false);
                    landscapeBtnPtz.setSelected(false);
                    landscapeBtnOrigin.setSelected(true);
                } else {
                    // Pressing the selected button again deselects it: PTZ touch is released, the
                    // counter reset and the mode flag cleared, and no new mode is sent to the
                    // player.
                    resetPtz();
                    clickCount = 0;
                    setOriginMode(false);
                    landscapeBtnOrigin.setSelected(false);
                }
            } else {
                if (!btnOrigin.isSelected()) {
                    applyFishEyeMode(camera.getFishEyeType(), 3);
                    setOriginMode(true);
                    btn180.setSelected(false);
                    btn360.setSelected(false);
                    btnPtz.setSelected(false);
                    btnOrigin.setSelected(true);
                } else {
                    resetPtz();
                    clickCount = 0;
                    setOriginMode(false);
                    btnOrigin.setSelected(false);
                }
            }
        }
    }

    private void handlePtzClick() {
        // There is no fish eye type check here, so PTZ is offered for every type.
        if (camera != null) {
            if (MyApplication.getInstance().getAppComponent().isLandscape()) {
                if (!landscapeBtnPtz.isSelected()) {
                    // PTZ is mode 0, which moves touch handling to the PTZ frame.
                    applyFishEyeMode(camera.getFishEyeType(), 0);
                    setPtzMode(true);
                    landscapeBtn180.setSelected(false);
                    landscapeBtn360.setSelected(false);
                    landscapeBtnPtz.setSelected(true);
                    landscapeBtnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    setPtzMode(false);
                    landscapeBtnPtz.setSelected(false);
                }
            } else {
                if (!btnPtz.isSelected()) {
                    applyFishEyeMode(camera.getFishEyeType(), 0);
                    setPtzMode(true);
                    btn180.setSelected(false);
                    btn360.setSelected(false);
                    btnPtz.setSelected(true);
                    btnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    setPtzMode(false);
                    btnPtz.setSelected(false);
                }
            }
        }
    }

    private void handle180Click() {
        if (camera != null) {
            // Type 1 has no 180 view; an ignored first press resets the counter, as in
            // handleOriginClick.
            if (camera.getFishEyeType() == 1) {
                if (clickCount == 1) {
                    clickCount = 0;
                }
                return;
            }

            if (MyApplication.getInstance().getAppComponent().isLandscape()) {
                if (!landscapeBtn180.isSelected()) {
                    // 180 is mode 1.
                    applyFishEyeMode(camera.getFishEyeType(), 1);
                    set180Mode(true);
                    landscapeBtn180.setSelected(true);
                    landscapeBtn360.setSelected(false);
                    landscapeBtnPtz.setSelected(false);
                    landscapeBtnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    set180Mode(false);
                    landscapeBtn180.setSelected(false);
                }
            } else {
                if (!btn180.isSelected()) {
                    applyFishEyeMode(camera.getFishEyeType(), 1);
                    set180Mode(true);
                    btn180.setSelected(true);
                    btn360.setSelected(false);
                    btnPtz.setSelected(false);
                    btnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    set180Mode(false);
                    btn180.setSelected(false);
                }
            }
        }
    }

    private void handle360Click() {
        if (camera != null) {
            // Type 1 has no 360 view either and is handled like the 180 case.
            if (camera.getFishEyeType() == 1) {
                if (clickCount == 1) {
                    clickCount = 0;
                }
                return;
            }

            if (MyApplication.getInstance().getAppComponent().isLandscape()) {
                if (!landscapeBtn360.isSelected()) {
                    // 360 is mode 2.
                    applyFishEyeMode(camera.getFishEyeType(), 2);
                    set360Mode(true);
                    landscapeBtn180.setSelected(false);
                    landscapeBtn360.setSelected(true);
                    landscapeBtnPtz.setSelected(false);
                    landscapeBtnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    set360Mode(false);
                    landscapeBtn360.setSelected(false);
                }
            } else {
                if (!btn360.isSelected()) {
                    applyFishEyeMode(camera.getFishEyeType(), 2);
                    set360Mode(true);
                    btn180.setSelected(false);
                    btn360.setSelected(true);
                    btnPtz.setSelected(false);
                    btnOrigin.setSelected(false);
                } else {
                    resetPtz();
                    clickCount = 0;
                    set360Mode(false);
                    btn360.setSelected(false);
                }
            }
        }
    }

    /**
     * These setters change only the current orientation's button and skip unbound ones. Unlike the
     * click handlers, they leave the mode flags and the player alone.
     */
    public void set180Selected(boolean selected) {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (landscapeBtn180 != null) {
                landscapeBtn180.setSelected(selected);
            }
        } else {
            if (btn180 != null) {
                btn180.setSelected(selected);
            }
        }
    }

    public void set360Selected(boolean selected) {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (landscapeBtn360 != null) {
                landscapeBtn360.setSelected(selected);
            }
        } else {
            if (btn360 != null) {
                btn360.setSelected(selected);
            }
        }
    }

    public void setPtzSelected(boolean selected) {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (landscapeBtnPtz != null) {
                landscapeBtnPtz.setSelected(selected);
            }
        } else {
            if (btnPtz != null) {
                btnPtz.setSelected(selected);
            }
        }
    }

    public void setOriginSelected(boolean selected) {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (landscapeBtnOrigin != null) {
                landscapeBtnOrigin.setSelected(selected);
            }
        } else {
            if (btnOrigin != null) {
                btnOrigin.setSelected(selected);
            }
        }
    }

    private void applyFishEyeMode(int eyeType, int mode) {
        // mode 0 is PTZ: the PTZ frame takes the touches instead of the window group
        if (mode == 0) {
            host.getWindowGroup().setIsTouchEnable(false);
            window.getPlayView().getPTZPopFrame().setFECPTZMode(true);
            window.getPlayView().getPTZPopFrame().setVisibility(View.VISIBLE);
        } else {
            // Every non-PTZ mode takes touch back from the PTZ frame and hides it.
            host.getWindowGroup().setIsTouchEnable(true);
            window.getPlayView().getPTZPopFrame().setFECPTZMode(false);
            window.getPlayView().getPTZPopFrame().setVisibility(View.GONE);
        }
        // The second argument is false for the first counted click after a reset and true from the
        // second onward, e.g. false for the first mode picked after entering and true for the
        // next.
        PlayerManager.getInstance().setFishEyeMode(window.getPlayView().getSurfaceView(),
                clickCount > 1, eyeType, mode);
    }

    public boolean isFishEyeActive() {
        return fishEyeMode;
    }

    /**
     * Sets fish eye mode.
     */
    public void setFishEyeActive(boolean eyeMode) {
        // Only records the flag; enterFishEye and exitFishEye change the panel, layout and
        // toolbars.
        this.fishEyeMode = eyeMode;
    }

    public void setFishEyeListener(FishEyeListener fishEyeListener) {
        this.listener = fishEyeListener;
    }

    public boolean is180Mode() {
        return mode180;
    }

    /**
     * Passing false leaves all four flags false, so no mode is active.
     */
    public void set180Mode(boolean mode180) {
        this.mode180 = mode180;
        this.mode360 = false;
        this.modePtz = false;
        this.modeOrigin = false;
    }

    public boolean is360Mode() {
        return mode360;
    }

    public void set360Mode(boolean mode360) {
        this.mode360 = mode360;
        this.mode180 = false;
        this.modePtz = false;
        this.modeOrigin = false;
    }

    public boolean isPtzMode() {
        return modePtz;
    }

    public void setPtzMode(boolean modePtz) {
        this.modePtz = modePtz;
        this.mode180 = false;
        this.mode360 = false;
        this.modeOrigin = false;
    }

    public boolean isOriginMode() {
        return modeOrigin;
    }

    public void setOriginMode(boolean modeOrigin) {
        this.modeOrigin = modeOrigin;
        this.mode180 = false;
        this.mode360 = false;
        this.modePtz = false;
    }
}
