/*
 * Shows and hides a stream quality picker for the current play window, with one layout for
 * portrait and one for landscape, and writes the chosen stream type to the window's channel. The
 * host supplies two toolbars and the two picker layouts when the control is built. A QUALITY
 * toolbar action toggles the picker through showQuality and hideQuality, which keep the switching
 * flag, the visible layout and the toolbar item selection in step and notify the listener. A tap
 * on a quality entry writes the new stream type to the channel, asks the listener to refresh and
 * re-marks the selected entry. setPlayer supplies the window, and setListener has to come before
 * the picker opens or an entry is tapped.
 */
package com.pelnezo.ivms8700.live.controller;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.live.LiveConstants;
import com.pelnezo.ivms8700.live.LiveViewLayoutManager;
import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.LocalChannel;
import com.pelnezo.ivms8700.widget.AlwaysMarqueeTextView;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.PlayWindow.PlayState;
import com.pelnezo.ivms8700.widget.Toolbar;
import com.pelnezo.ivms8700.widget.Toolbar.ActionImageButton;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarActionListener;
import com.pelnezo.ivms8700.widget.Toolbar.ToolbarItem;

/**
 * Users can adjust the stream quality of current channel. There are three levels for stream selection: fluent, standard and high stream.
 */
public class QualityControl implements View.OnClickListener {

    /**
     * Receives the open, close and refresh callbacks. showQuality, hideQuality and onClick call it
     * directly, so it has to be set before any of them runs.
     */
    private QualityListener listener;
    /**
     * True while the picker is shown. toggleQuality reads it to choose between hiding and showing,
     * and setPlayer reads it to close the picker when the new window is not playing.
     */
    private boolean switching = false;
    /**
     * The orientation of mobile phone portrait playing quality selection tab bar
     */
    private LinearLayout portraitQualityLayout;

    /**
     * The orientation of mobile phone landscape playing quality selection tab bar
     */
    private LinearLayout landscapeQualityLayout;

    /**
     * The orientation of mobile phone portrait playing high quality selection
     */
    private AlwaysMarqueeTextView portraitHigh;

    /**
     * The orientation of mobile phone portrait playing standard quality selection
     */
    private AlwaysMarqueeTextView portraitStandard;

    /**
     * The orientation of mobile phone portrait playing fluent quality selection
     */
    private AlwaysMarqueeTextView portraitFluent;

    /**
     * The orientation of mobile phone landscape playing high quality selection
     */
    private AlwaysMarqueeTextView landscapeHigh;

    /**
     * The orientation of mobile phone landscape playing standard quality selection
     */
    private AlwaysMarqueeTextView landscapeStandard;

    /**
     * The orientation of mobile phone landscape playing fluent quality selection
     */
    private AlwaysMarqueeTextView landscapeFluent;
    /**
     * Portrait and landscape toolbars taken from the host. Either may be null, and every use in
     * this class checks for that.
     */
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    /**
     * Current play window and its channel. setPlayer and refreshSelection re-read channel from the
     * window, and channel is the object whose stream type the picker reads and writes.
     */
    private PlayWindow player;
    private BaseChannel channel;

    private LiveViewLayoutManager host;

    /**
     * Order matters: bindViews reads the toolbars that bindToolbars then registers on, and it
     * fills the entry views before refreshSelection marks one. With no player set yet,
     * refreshSelection marks the standard entry.
     */
    public QualityControl(LiveViewLayoutManager host) {
        this.host = host;
        bindViews();
        bindToolbars();
        refreshSelection();
    }

    private void bindViews() {
        toolbar = host.getToolbar();
        secondaryToolbar = host.getLandscapeToolbar();
        // The assignment inside the condition stores the host's frame even when it is null. The
        // entries are looked up and given this class as click handler only when the frame exists.
        if ((portraitQualityLayout = host.getQualityFrame()) != null) {
            portraitHigh = (AlwaysMarqueeTextView) portraitQualityLayout.findViewById(R.id.quality_high);
            portraitHigh.setOnClickListener(this);
            portraitStandard = (AlwaysMarqueeTextView) portraitQualityLayout.findViewById(R.id.quality_standard);
            portraitStandard.setOnClickListener(this);
            portraitFluent = (AlwaysMarqueeTextView) portraitQualityLayout.findViewById(R.id.quality_fluent);
            portraitFluent.setOnClickListener(this);
        }
        if ((landscapeQualityLayout = host.getLandscapeQualityControlFrame()) != null) {
            landscapeHigh = (AlwaysMarqueeTextView) landscapeQualityLayout.findViewById(R.id.landscape_quality_high_tv);
            landscapeHigh.setOnClickListener(this);
            landscapeStandard = (AlwaysMarqueeTextView) landscapeQualityLayout.findViewById(R.id.landscape_quality_stantard_tv);
            landscapeStandard.setOnClickListener(this);
            landscapeFluent = (AlwaysMarqueeTextView) landscapeQualityLayout.findViewById(R.id.landscape_quality_fluent_tv);
            landscapeFluent.setOnClickListener(this);
        }
    }

    private void bindToolbars() {
        // One listener is shared by both toolbars. It reacts only to the QUALITY item, and only
        // when a window is set and its state is anything other than IDLE, so a window that failed
        // to play can still open the picker.
        ToolbarActionListener toolbarListener = new ToolbarActionListener() {
            @Override
            public void onActionClick(ActionImageButton button) {
                if (button.getItemData().getType() == ToolbarItem.QUALITY) {
                    if (player != null && player.getPlayState() != PlayState.IDLE) {
                        toggleQuality();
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
     * Automatically toggle stream quality selection control display and hide according to the current display
     */
    protected void toggleQuality() {
        // The switching flag, not the layout's visibility, decides the direction, so showQuality
        // and hideQuality must keep it in step.
        if (isSwitching()) {
            hideQuality();
        } else {
            showQuality();
        }
    }

    /**
     * Display stream quality switching controls
     */
    public void showQuality() {
        // The listener is told first, with the current window, before the flag, layout and toolbar
        // items change. refreshSelection at the end marks the entry for the channel's present
        // stream type in the layout just shown.
        listener.openQuality(player);
        setSwitching(true);
        setLayoutVisible(true);
        if (toolbar != null) {
            toolbar.setItemSelected(ToolbarItem.QUALITY, true);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setItemSelected(ToolbarItem.QUALITY, true);
        }
        refreshSelection();
    }

    /**
     * Hide stream quality switching controls
     */
    public void hideQuality() {
        // This reverses showQuality, except that the flag and layout are cleared before the
        // listener is told.
        setSwitching(false);
        setLayoutVisible(false);
        listener.closeQuality(player);
        if (toolbar != null) {
            toolbar.setItemSelected(ToolbarItem.QUALITY, false);
        }
        if (secondaryToolbar != null) {
            secondaryToolbar.setItemSelected(ToolbarItem.QUALITY, false);
        }
    }

    private void setLayoutVisible(boolean visible) {
        // Only the layout for the current orientation changes, so after a rotation the other
        // layout keeps whatever visibility it had. The layout for the orientation in use has to
        // exist.
        boolean isLandscape = MyApplication.getInstance().getAppComponent().isLandscape();
        if (visible) {
            if (isLandscape) {
                landscapeQualityLayout.setVisibility(View.VISIBLE);
            } else {
                portraitQualityLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (isLandscape) {
                landscapeQualityLayout.setVisibility(View.GONE);
            } else {
                portraitQualityLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switching windows re-reads the channel. A playing window with a LocalChannel gets its
     * entries re-marked, and a null or non-playing window closes an open picker, which also
     * notifies the listener. A playing window whose channel is not a LocalChannel leaves the marks
     * as they are.
     */
    public void setPlayer(PlayWindow player) {
        this.player = player;
        if (player == null) {
            this.channel = null;
        } else {
            this.channel = player.getChannel();
        }
        if (player != null && player.getPlayState() == PlayState.PLAYING) {
            if (channel != null && channel instanceof LocalChannel) {
                refreshSelection();
            }
        } else {
            if (isSwitching()) {
                hideQuality();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Changes are accepted only while the window is playing or has failed to play. player is
        // read directly, so a window must have been set.
        if (PlayState.PLAYING == player.getPlayState() || PlayState.PLAY_FAIL == player.getPlayState()) {
            // The default stream type applies when no channel is attached. Tapping the entry that
            // already matches does nothing, so the listener is not asked to refresh for an
            // unchanged choice.
            int streamType = LiveConstants.DEFAULT_STREAM_TYPE;
            if (channel != null) {
                streamType = channel.getStreamType();
            }
            // Stream types: 1 high, 3 standard, 2 fluent
            switch (v.getId()) {
                case R.id.landscape_quality_high_tv:
                case R.id.quality_high:
                    // For example, with the channel on type 3, tapping either high entry sets type
                    // 1, asks the listener to refresh the stream, and refreshSelection then marks
                    // only the high entry.
                    if (streamType != 1) {
                        if (channel != null) {
                            channel.setStreamType(1);
                        }
                        listener.refreshQuality();
                        refreshSelection();
                    }
                    break;
                case R.id.landscape_quality_stantard_tv:
                case R.id.quality_standard:
                    if (streamType != 3) {
                        if (channel != null) {
                            channel.setStreamType(3);
                        }
                        listener.refreshQuality();
                        refreshSelection();
                    }
                    break;
                case R.id.landscape_quality_fluent_tv:
                case R.id.quality_fluent:
                    if (streamType != 2) {
                        if (channel != null) {
                            channel.setStreamType(2);
                        }
                        listener.refreshQuality();
                        refreshSelection();
                    }
                    break;
            }
        }
    }

    public void setSwitching(boolean switching) {
        this.switching = switching;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void setListener(QualityListener mQualityListener) {
        this.listener = mQualityListener;
    }

    /**
     * Takes the stream type from the player's channel when a window is set, otherwise from the
     * channel last kept, and marks one of the three entries for the current orientation. A stream
     * type other than 1, 2 or 3 matches no case and leaves the marks unchanged.
     */
    public void refreshSelection() {
        // Standard quality unless the channel says otherwise
        int streamType = 3;
        if (this.player != null) {
            this.channel = player.getChannel();
        }
        if (this.channel != null) {
            streamType = this.channel.getStreamType();
        }
        // Only the current orientation's entries are updated. The other set is re-marked the next
        // time this runs in that orientation.
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            switch (streamType) {
                case 1:
                    landscapeHigh.setSelected(true);
                    landscapeStandard.setSelected(false);
                    landscapeFluent.setSelected(false);
                    break;
                case 3:
                    landscapeHigh.setSelected(false);
                    landscapeStandard.setSelected(true);
                    landscapeFluent.setSelected(false);
                    break;
                case 2:
                    landscapeHigh.setSelected(false);
                    landscapeStandard.setSelected(false);
                    landscapeFluent.setSelected(true);
                    break;
            }
        } else {
            switch (streamType) {
                case 1:
                    portraitHigh.setSelected(true);
                    portraitStandard.setSelected(false);
                    portraitFluent.setSelected(false);
                    break;
                case 3:
                    portraitHigh.setSelected(false);
                    portraitStandard.setSelected(true);
                    portraitFluent.setSelected(false);
                    break;
                case 2:
                    portraitHigh.setSelected(false);
                    portraitStandard.setSelected(false);
                    portraitFluent.setSelected(true);
                    break;
            }
        }
    }

    /**
     * Implemented by the owner of this control. openQuality and closeQuality receive the current
     * window as the picker is shown and hidden, and refreshQuality is called after the channel's
     * stream type has changed.
     */
    public interface QualityListener {
        void openQuality(PlayWindow playWindow);

        void closeQuality(PlayWindow playWindow);

        void refreshQuality();
    }

}
