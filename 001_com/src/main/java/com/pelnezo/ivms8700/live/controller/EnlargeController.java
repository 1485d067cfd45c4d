/*
 * Zooms one playing window's live view by scaling its surface view, toggled by the ENLARGE item on
 * either toolbar. setWindow tracks the current window and its surface view, and toggleEnlarge
 * starts or stops zoom. While enlarged, the surface view's zoom gestures are forwarded to
 * PlayerManager. updateToolbars and stopEnlarge keep the enlarged flag, the selected state of both
 * toolbars and the EnlargeListener callbacks in step. stopEnlarge also puts back the window mode
 * saved at start.
 */
package com.pelnezo.ivms8700.live.controller;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.util.ToastUtil;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ZoomRect;

public class EnlargeController {
    private static final String TAG = EnlargeController.class.getSimpleName();

    public interface EnlargeListener {
        void onEnlargeStart(PlayWindow window);
        void onEnlargeStop();
    }

    private EnlargeListener listener;

    private Toolbar toolbar;

    private PlayWindow window;
    private CustomSurfaceView surfaceView;
    /**
     * Set in toggleEnlarge just before enlarge starts and read only by stopEnlarge.
     */
    private int savedWindowMode;
    private LiveViewLayoutManager host;

    private boolean enlarged = false;
    private Toolbar bottomToolbar;

    public EnlargeController(LiveViewLayoutManager host) {
        this.host = host;
        toolbar = host.getToolbar();
        bottomToolbar = host.getLandscapeToolbar();
        initToolbarListeners();
    }

    private void initToolbarListeners() {
        Toolbar.ToolbarActionListener actionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(Toolbar.ActionImageButton btn) {
                if (btn.getItemData().getItemType() != Toolbar.ToolbarItem.ENLARGE) {
                    return;
                }
                // surfaceView is non-null only when setWindow last received a playing window, so
                // presses after playback stops are ignored.
                if (window != null && surfaceView != null && PlayWindow.PlayState.PLAYING ==
                        window.getState()) {
                    toggleEnlarge();
                }
            }
        };
        // Neither toolbar is null-checked here, so the host must supply both a portrait and a
        // landscape toolbar.
        toolbar.setActionListener(actionListener);
        bottomToolbar.setActionListener(actionListener);
    }

    /**
     * Enlarged by scaling surface view.
     */
    private void toggleEnlarge() {
        // With the decode preference on, enlarge is refused with a toast and no state changes.
        if (AppPreferences.getInstance().isDecode()) {
            Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                    R.string.decode_not_support, Toast.LENGTH_SHORT).show();
            return;
        }
        // Devices flagged by isEzvizDevice get a toast and a warning log, and the enlarge state
        // stays as it is.
        if (window.getCamera().isEzvizDevice()) {
            String msg = host.getContext().getResources().getString(R.string
                    .ez_not_support_enlarge);
            ToastUtil.showToast(host.getContext(), msg);
            Logger2.warn(TAG, "current device is EZIVZ, not support enlarge.");
        } else {
            if (isEnlarged()) {
                stopEnlarge();
            } else {
                // Saved before the listener is notified, so a layout change made by the listener
                // is not what gets restored; the listener must already be set through
                // setEnlargeListener.
                savedWindowMode = host.getWindowGroup().getWindowMode();
                listener.onEnlargeStart(window);
                startEnlarge();
            }
        }
    }

    /**
     * Enters enlarge mode.
     */
    private void startEnlarge() {
        surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
            @Override
            public void onZoom(ZoomRect oldInfo, ZoomRect newInfo) {
                if (surfaceView != null) {
                    // Passes the previous and new zoom rectangles straight to the player; the null
                    // check covers a surface view cleared by setWindow.
                    PlayerManager.getInstance().enableZoom(surfaceView, true, oldInfo, newInfo);
                }
            }
        });
        updateToolbars(true);
    }

    /**
     * Stops enlarge mode.
     */
    public void stopEnlarge() {
        // back from the single window layout to the one saved on start
        if (host.getWindowGroup().getWindowMode() == 1) {
            // Only a current mode of 1 is reverted; any other mode in place at stop is kept.
            host.getWindowGroup().changeWindowModel(savedWindowMode);
        }
        // Without a surface view only the layout is reverted: the flag, toolbar selection and
        // onEnlargeStop are left untouched.
        if (surfaceView != null) {
            surfaceView.setOnZoomListener(null);
            PlayerManager.getInstance().enableZoom(surfaceView, false, null, null);
            updateToolbars(false);
            listener.onEnlargeStop();
        }
    }

    private void updateToolbars(boolean enlarged) {
        setEnlarged(enlarged);
        toolbar.setItemSelected(Toolbar.ToolbarItem.ENLARGE, enlarged);
        bottomToolbar.setItemSelected(Toolbar.ToolbarItem.ENLARGE, enlarged);
    }

    /**
     * If the preview is enlarged by scaling surface view.
     */
    public boolean isEnlarged() {
        return enlarged;
    }

    /**
     * Sets enlarge flag.
     */
    public void setEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
    }

    /**
     * Sets current playing window.
     */
    public void setWindow(PlayWindow window) {
        // Switching windows, or playback stopping, ends enlarge first, while surfaceView still
        // points at the old view, so the old view's zoom listener is removed and its zoom
        // disabled.
        if ((this.window != window || PlayWindow.PlayState.PLAYING != window.getState())
                && isEnlarged()) {
            stopEnlarge();
        }

        if (window == null || PlayWindow.PlayState.PLAYING != window.getState()) {
            // The window field keeps its previous value here. Only the surface view is dropped,
            // which blocks toggling until a playing window is set.
            this.surfaceView = null;
        } else {
            this.window = window;
            this.surfaceView = this.window.getPlayView().getSurfaceView();
        }
    }

    public void setEnlargeListener(EnlargeListener listener) {
        this.listener = listener;
    }
}
