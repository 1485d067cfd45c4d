/*
 * Opens and closes audio for the current play window from a SOUND item on the host's portrait and
 * landscape toolbars. The channel's isAudioOpen flag chooses the direction. The listener's
 * canOpenSound or canCloseSound decides, and only a true answer marks or unmarks both toolbar
 * items. setPlayer runs the close path on the window being left while it is still playing with
 * audio open, so audio opened through this control does not carry over when another window is
 * selected.
 */
package com.pelnezo.ivms8700.live.controller;

import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.PlayWindow.PlayState;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarActionListener;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarItem;

/**
 * Open the sound control used to control real-time activities of the current window speaker status
 * If member variable player is empty, the characterization does not play, you don't response to user interaction
 */
public class SoundControl {

    /**
     * With no listener set, toggleSound, closeSound and the close step in setPlayer leave
     * everything unchanged.
     */
    private SoundListener listener;

    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private PlayWindow player;

    public SoundControl(LiveViewLayoutManager host) {
        toolbar = host.getToolbar();
        secondaryToolbar = host.getLandscapeToolbar();
        bindToolbars();
    }

    private void bindToolbars() {
        ToolbarActionListener toolbarListener = new ToolbarActionListener() {
            @Override
            public void onActionClick(ActionImageButton button) {
                if (button.getItemData().getType() == ToolbarItem.SOUND) {
                    // Taps are ignored unless a window is set and playing.
                    if (player != null && player.getPlayState() == PlayState.PLAYING) {
                        toggleSound();
                    }
                }
            }
        };
        if (toolbar != null) {
            toolbar.addActionListener(toolbarListener);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.addActionListener(toolbarListener);
        }
    }

    /**
     * Automatically set the status of sound according to play window
     */
    protected void toggleSound() {
        // player is read without a check here. The toolbar path calls this only with a playing
        // window.
        if (player.getChannel().isAudioOpen()) {
            //Close
            if (listener != null && listener.canCloseSound(player)) {
                if (toolbar != null) {
                    toolbar.setItemSelected(ToolbarItem.SOUND, false);
                }
                if (secondaryToolbar != null) {
                    secondaryToolbar.setItemSelected(ToolbarItem.SOUND, false);
                }
            }
        } else {
            // Open
            if (listener != null && listener.canOpenSound(player)) {
                if (toolbar != null) {
                    toolbar.setItemSelected(ToolbarItem.SOUND, true);
                }
                if (secondaryToolbar != null) {
                    secondaryToolbar.setItemSelected(ToolbarItem.SOUND, true);
                }
            }
        }
    }

    public void setPlayer(PlayWindow p) {
        // When the selection moves to a different window while the old one is playing with audio
        // open, toggleSound runs on the old window before the field is replaced, which asks the
        // listener whether to close its sound. Passing the same window, or leaving a window that
        // is not playing, changes only the field.
        if (this.player != null && this.player != p && PlayWindow.PlayState.PLAYING == this.player.getPlayState()) {
            if (player.getChannel().isAudioOpen() && listener != null) {
                toggleSound();
            }
        }
        this.player = p;
    }

    /**
     * Takes the close path whatever the play state is. A window has to be set, since player is
     * read directly.
     */
    public void closeSound() {
        if (player.getChannel().isAudioOpen()) {
            if (listener != null && listener.canCloseSound(player)) {
                if (toolbar != null) {
                    toolbar.setItemSelected(ToolbarItem.SOUND, false);
                }
                if (secondaryToolbar != null) {
                    secondaryToolbar.setItemSelected(ToolbarItem.SOUND, false);
                }
            }
        }
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }

    public interface SoundListener {
        /**
         * Determine if you can open sound
         */
        boolean canOpenSound(PlayWindow playWindow);

        /**
         * Determine if you can turn off sound
         */
        boolean canCloseSound(PlayWindow playWindow);
    }

}
