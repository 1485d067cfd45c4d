/*
 * Ties the ENLARGE toolbar item to a digital zoom on the selected playback window's surface view.
 * A click is acted on only when the selected window is playing or paused, and toggleEnlarge then
 * refuses when the decode preference is set, or else enters or leaves the mode. Entering closes an
 * open speed panel, stores the selected window index and installs a zoom listener that forwards
 * each gesture's rectangles to the preview player. Leaving removes that listener and turns the
 * player's zoom off. setEnlarged keeps the enlarged flag and the toolbar highlight in step.
 */
package com.pelnezo.ivms8700.playback;

import android.widget.Toast;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.ZoomRect;

public class EnlargeController {


    /**
     * Supplies the selected play window, the other controllers and the window group used on each
     * click.
     */
    private PlaybackFragment playbackManager;
    private Toolbar toolbar;
    /**
     * Decides which way the next ENLARGE click goes and whether releaseZoom does anything; it
     * changes only through setEnlarged.
     */
    private boolean enlarged = false;
    /**
     * Set to the window group's selected index each time enlarge mode is entered; starts at -1 and
     * exitEnlargeMode does not reset it.
     */
    private int savedIndex = -1;

    public EnlargeController(PlaybackFragment playbackManager, Toolbar toolbar) {
        this.playbackManager = playbackManager;
        this.toolbar = toolbar;

        // The listener is registered in the constructor, so clicks reach this controller as soon
        // as it is built.
        registerToolbarListener();
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarActionListener toolbarActionListener = new Toolbar.ToolbarActionListener() {

            @Override
            public void onActionClick(Toolbar.ActionImageButton btn) {
                // The toolbar listener receives clicks for any item, so everything but ENLARGE is
                // ignored here.
                if (btn.getItemData().getType() == Toolbar.ToolbarItem.ENLARGE) {
                    CustomSurfaceView selectedSurfaceView = null;
                    PlayWindow selectedWindow = playbackManager.getPlayWindow();
                    if (null != selectedWindow) {
                        // In any other state (for example IDLE) the surface view stays null and
                        // the click does nothing.
                        if (selectedWindow.getPlayState() == PlayWindow.PlayState.PLAYING
                                || selectedWindow.getPlayState() == PlayWindow.PlayState.PAUSE) {
                            selectedSurfaceView = selectedWindow.getPlayView().getSurfaceView();
                        }
                    }

                    if (null != selectedSurfaceView) {
                        toggleEnlarge(selectedSurfaceView);
                    }
                }
            }
        };

        toolbar.addActionListener(toolbarActionListener);
    }

    private void toggleEnlarge(CustomSurfaceView surfaceView) {
        // With the decode preference on, only a toast is shown and the enlarged flag is left
        // unchanged.
        if (AppPreferences.getInstance().isDecode()) {
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.decode_not_support, Toast.LENGTH_SHORT).show();
        } else {
            if (enlarged) {
                exitEnlargeMode(surfaceView);
            } else {
                enterEnlargeMode(surfaceView);
            }
        }
    }

    private void enterEnlargeMode(final CustomSurfaceView surfaceView) {
        // An open speed panel is reset to normal speed and hidden first; since applyNormalSpeed in
        // turn exits enlarge mode, zoom and the speed panel are never active together.
        if (playbackManager.isSpeedLayoutVisible()) {
            playbackManager.getControllers().getSpeedController().stopSpeed();
        }
        savedIndex = playbackManager.getWindowGroupController().getSelectedIndex();
        // Each zoom gesture passes the previous and new rectangles with zoom enabled (true) for
        // the captured surface view.
        surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
            @Override
            public void onZoom(ZoomRect oldRect, ZoomRect newRect) {
                if (null != surfaceView) {
                    PlayerManager.getPreviewInstance().zoom(surfaceView, true, oldRect, newRect);
                }
            }
        });

        setEnlarged(true);
    }

    /**
     * Public so PlaybackSpeedController can leave enlarge mode when its panel opens; the listener
     * is cleared first so no gesture reaches the player after zoom(false, null, null) resets the
     * view.
     */
    public void exitEnlargeMode(CustomSurfaceView surfaceView) {
        surfaceView.setOnZoomListener(null);
        PlayerManager.getPreviewInstance().zoom(surfaceView, false, null, null);

        setEnlarged(false);
    }

    /**
     * The single place where the flag and the ENLARGE toolbar highlight change, so they cannot
     * drift apart.
     */
    private void setEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
        toolbar.setItemSelected(Toolbar.ToolbarItem.ENLARGE, enlarged);
    }

    public boolean isEnlarged() {
        return enlarged;
    }

    /**
     * Resets the player's zoom for the currently selected window only; unlike exitEnlargeMode it
     * leaves the zoom listener and the enlarged flag in place, so isEnlarged still returns true
     * afterwards.
     */
    public void releaseZoom() {
        if (enlarged) {
            PlayerManager.getPreviewInstance().zoom(playbackManager.getPlayWindow().getPlayView().getSurfaceView(), false, null, null);
        }
    }




}
