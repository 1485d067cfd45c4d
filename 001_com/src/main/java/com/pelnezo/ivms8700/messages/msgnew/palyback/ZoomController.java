/*
 * Toggles digital zoom on the current playback window from the toolbar's enlarge item. One zoomed
 * flag, kept in step with the item's selected state by setZoomed, decides whether a press enables
 * or disables zoom. While zoom is on, the surface's zoom listener forwards each zoom rectangle to
 * the preview player manager.
 */
package com.pelnezo.ivms8700.messages.msgnew.palyback;

import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ZoomRect;

public class ZoomController {
    /**
     * One flag for the whole controller, not per window, so it reflects the last toggle whatever
     * window was current then.
     */
    private boolean zoomed = false;
    private MsgPlayBackActivity activity;
    private Toolbar toolbar;

    public ZoomController(MsgPlayBackActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        bindToolbar();
    }

    private void bindToolbar() {
        Toolbar.ToolbarActionListener zoomActionListener = new Toolbar.ToolbarActionListener() {
            @Override
            public void onAction(final Toolbar.ActionImageButton button) {
                if (button.getItemData().getItem() == Toolbar.ToolbarItem.ENLARGE) {
                    CustomSurfaceView surfaceView = null;
                    PlayWindow player = ZoomController.this.activity.getPlayer();
                    // Only a PLAYING or PAUSE window provides a surface, and otherwise the press
                    // is ignored.
                    if (player != null && (player.getPlayState() == PlayWindow.PlayState.PLAYING || player.getPlayState() == PlayWindow.PlayState.PAUSE)) {
                        surfaceView = player.getPlayView().getSurfaceView();
                    }
                    if (surfaceView != null) {
                        ZoomController.this.toggleZoom(surfaceView);
                    }
                }
            }
        };
        toolbar.addActionListener(zoomActionListener);
    }

    private void toggleZoom(CustomSurfaceView surfaceView) {
        if (zoomed) {
            disableZoom(surfaceView);
        } else {
            enableZoom(surfaceView);
        }
    }

    private void enableZoom(final CustomSurfaceView surfaceView) {
        // An open speed panel is reset before zoom starts.
        if (ZoomController.this.activity.isSpeedBarShown()) {
            ZoomController.this.activity.getToolbarController().getSpeedController().resetSpeedPanel();
        }
        surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
            @Override
            public void onZoom(ZoomRect zoomRect, ZoomRect zoomContentRect) {
                if (surfaceView != null) {
                    // Each zoom gesture passes both the zoom rectangle and the content rectangle
                    // to setZoom with zoom on.
                    PlayerManager.getPreviewInstance().setZoom(surfaceView, true, zoomRect, zoomContentRect);
                }
            }
        });
        setZoomed(true);
    }

    public void disableZoom(CustomSurfaceView surfaceView) {
        surfaceView.setOnZoomListener(null);
        PlayerManager.getPreviewInstance().setZoom(surfaceView, false, null, null);
        setZoomed(false);
    }

    private void setZoomed(boolean zoomed) {
        this.zoomed = zoomed;
        toolbar.setItemSelected(Toolbar.ToolbarItem.ENLARGE, zoomed);
    }

    public void refreshZoom() {
        // Clears zoom on the current surface but leaves the flag and the item's selection as they
        // are.
        if (zoomed) {
            PlayerManager.getPreviewInstance().setZoom(activity.getPlayer().getPlayView().getSurfaceView(), false, null, null);
        }
    }

    public boolean isZoomed() {
        return zoomed;
    }
}
