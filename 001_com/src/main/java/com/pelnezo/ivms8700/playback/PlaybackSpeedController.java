/*
 * Runs the playback speed panel: five speed buttons that appear twice, once in the layout from
 * getSpeedLayout and once in the landscape layout, plus the PLAY_SPEED toolbar item and the
 * player's speed. speedIndex is the value handed to the preview player's setPlaySpeed: 0 normal, 1
 * quarter, 2 half, 3 double, 4 fourfold. A toolbar click toggles the panel, and both opening and
 * closing reset the speed to normal; opening also leaves enlarge mode. A speed button click marks
 * only the layout for the current orientation and then applies the new index, so
 * refreshSpeedSelection rebuilds the marks in the visible layout from speedIndex. Other
 * controllers call resetSpeed, stopSpeed and dismissSpeed.
 */
package com.pelnezo.ivms8700.playback;

import android.view.View;
import android.widget.LinearLayout;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.Toolbar;

/**
 * One instance is the click listener for all ten speed buttons; onClick tells them apart only by
 * view ID.
 */
public class PlaybackSpeedController implements View.OnClickListener {


    private PlaybackFragment playbackManager;
    /**
     * Set on each accepted PLAY_SPEED click; applySpeed targets this window, so speed changes go
     * to the window from the last such click and nothing is applied before the first one.
     */
    private PlayWindow currentWindow;
    /**
     * The primary views come from getSpeedLayout and the secondary views from
     * getSpeedLayoutLandscape; each group of five holds one button per speed.
     */
    private View primarySpeedQuarterImg;
    private View primarySpeedHalfImg;
    private View primarySpeedOneImg;
    private View primarySpeedDoubleImg;
    private View primarySpeedFourfoldImg;
    private View secondarySpeedQuarterImg;
    private View secondarySpeedHalfImg;
    private View secondarySpeedOneImg;
    private View secondarySpeedDoubleImg;
    private View secondarySpeedFourfoldImg;
    /**
     * Holds 0 to 4 as listed for the class; the same value is passed unchanged to setPlaySpeed and
     * read back by refreshSpeedSelection.
     */
    private int speedIndex;
    private Toolbar toolbar;

    public PlaybackSpeedController(PlaybackFragment playbackManager, Toolbar toolbar) {
        this.playbackManager = playbackManager;
        this.toolbar = toolbar;
        registerToolbarListener();

        // Both layouts must already contain all five IDs, or findViewById returns null and the
        // following setOnClickListener call throws.
        bindSpeedViews();
    }

    private void bindSpeedViews() {
        LinearLayout portraitSpeedLayout = playbackManager.getSpeedLayout();

        // Lookups are scoped to each layout because both layouts use the same IDs; a lookup from a
        // common parent would return only one of each pair.
        primarySpeedQuarterImg = portraitSpeedLayout.findViewById(R.id
                .playback_speed_quarter_img);
        primarySpeedQuarterImg.setOnClickListener(this);

        primarySpeedHalfImg = portraitSpeedLayout.findViewById(R.id
                .playback_speed_half_img);
        primarySpeedHalfImg.setOnClickListener(this);

        primarySpeedOneImg = portraitSpeedLayout.findViewById(R.id
                .playback_speed_one_img);
        primarySpeedOneImg.setOnClickListener(this);

        primarySpeedDoubleImg = portraitSpeedLayout.findViewById(R.id
                .playback_speed_double_img);
        primarySpeedDoubleImg.setOnClickListener(this);

        primarySpeedFourfoldImg = portraitSpeedLayout.findViewById(R.id
                .playback_speed_fourfold_img);
        primarySpeedFourfoldImg.setOnClickListener(this);


        // The same five IDs are looked up again here, giving a second, separate set of views.
        LinearLayout landscapeSpeedLayout = playbackManager.getSpeedLayoutLandscape();

        secondarySpeedQuarterImg = landscapeSpeedLayout.findViewById(R.id
                .playback_speed_quarter_img);
        secondarySpeedQuarterImg.setOnClickListener(this);

        secondarySpeedHalfImg = landscapeSpeedLayout.findViewById(R.id
                .playback_speed_half_img);
        secondarySpeedHalfImg.setOnClickListener(this);

        secondarySpeedOneImg = landscapeSpeedLayout.findViewById(R.id
                .playback_speed_one_img);
        secondarySpeedOneImg.setOnClickListener(this);

        secondarySpeedDoubleImg = landscapeSpeedLayout.findViewById(R.id
                .playback_speed_double_img);
        secondarySpeedDoubleImg.setOnClickListener(this);

        secondarySpeedFourfoldImg = landscapeSpeedLayout.findViewById(R.id
                .playback_speed_fourfold_img);
        secondarySpeedFourfoldImg.setOnClickListener(this);
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarActionListener toolbarActionListener = new Toolbar.ToolbarActionListener() {

            @Override
            public void onActionClick(Toolbar.ActionImageButton btn) {

                if (btn.getItemData().getType() == Toolbar.ToolbarItem.PLAY_SPEED) {
                    currentWindow = playbackManager.getPlayWindow();
                    // Only a PLAYING window opens or closes the panel; a paused window, no window
                    // or any other state is ignored.
                    if (null == currentWindow || currentWindow.getPlayState() != PlayWindow.PlayState.PLAYING) {
                        return;
                    }

                    toggleSpeed();
                }
            }
        };

        toolbar.addActionListener(toolbarActionListener);
    }

    /**
     * The panel's visibility decides the direction, and the toolbar highlight is set to match.
     */
    private void toggleSpeed() {
        // close display
        if (playbackManager.isSpeedLayoutVisible()) {
            // Closing puts the player back to normal speed (index 0) before hiding the panel.
            resetSpeed();
            playbackManager.setSpeedLayoutVisible(false);
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_SPEED, false);
        } else {
            // display
            applyNormalSpeed();
            playbackManager.setSpeedLayoutVisible(true);
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_SPEED, true);
        }
    }

    /**
     * resetSpeed clears every mark, so the normal button in each layout is marked afterwards; if
     * enlarge mode is active it is exited, and because entering enlarge mode closes this panel the
     * two never stay active together.
     */
    private void applyNormalSpeed() {
        resetSpeed();
        secondarySpeedOneImg.setSelected(true);
        primarySpeedOneImg.setSelected(true);

        if (playbackManager.getControllers().getEnlargeController().isEnlarged()) {
            // Uses the window stored by the click that opened the panel.
            playbackManager.getControllers().getEnlargeController().exitEnlargeMode(currentWindow.getPlayView().getSurfaceView());
        }
    }

    /**
     * Public so PlayPauseController can return to normal on resume; index 0 is applied to the
     * stored window and all ten buttons are unmarked, leaving none selected.
     */
    public void resetSpeed() {
        speedIndex = 0;
        // applySpeed skips the player call when no window has been stored yet.
        applySpeed(speedIndex);

        secondarySpeedQuarterImg.setSelected(false);
        secondarySpeedHalfImg.setSelected(false);
        secondarySpeedOneImg.setSelected(false);
        secondarySpeedDoubleImg.setSelected(false);
        secondarySpeedFourfoldImg.setSelected(false);

        primarySpeedQuarterImg.setSelected(false);
        primarySpeedHalfImg.setSelected(false);
        primarySpeedOneImg.setSelected(false);
        primarySpeedDoubleImg.setSelected(false);
        primarySpeedFourfoldImg.setSelected(false);
    }

    /**
     * Resets to normal speed and hides the panel, and does nothing when it is already hidden;
     * EnlargeController calls this before zooming.
     */
    public void stopSpeed() {
        if (playbackManager.isSpeedLayoutVisible()) {
            resetSpeed();
            playbackManager.setSpeedLayoutVisible(false);
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_SPEED, false);
        }
    }

    /**
     * Unlike stopSpeed this keeps speedIndex and the player's current speed, so a paused window
     * keeps its speed setting.
     */
    public void dismissSpeed() {
        if (playbackManager.isSpeedLayoutVisible()) {
            // close view only
            playbackManager.setSpeedLayoutVisible(false);
            toolbar.setItemSelected(Toolbar.ToolbarItem.PLAY_SPEED, false);
        }
    }

    @Override
    public void onClick(View view) {
        // The shared IDs mean one case serves a button from either layout.
        switch (view.getId()) {
            case R.id.playback_speed_quarter_img:
                selectQuarterSpeed();
                break;
            case R.id.playback_speed_half_img:
                selectHalfSpeed();
                break;
            case R.id.playback_speed_one_img:
                selectNormalSpeed();
                break;
            case R.id.playback_speed_double_img:
                selectDoubleSpeed();
                break;
            case R.id.playback_speed_fourfold_img:
                selectFourfoldSpeed();
                break;
            default:
                break;
        }
    }

    /**
     * Pattern shared by all five select methods: only the layout for the current orientation is
     * re-marked, and only when its button was not already marked, but the speed is applied on
     * every click. Example in portrait: tapping fourfold marks only primarySpeedFourfoldImg, sets
     * speedIndex to 4 and calls setPlaySpeed(surface, 4); the landscape buttons keep their old
     * marks.
     */
    private void selectFourfoldSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (!secondarySpeedFourfoldImg.isSelected()) {
                secondarySpeedQuarterImg.setSelected(false);
                secondarySpeedHalfImg.setSelected(false);
                secondarySpeedOneImg.setSelected(false);
                secondarySpeedDoubleImg.setSelected(false);
                secondarySpeedFourfoldImg.setSelected(true);
            }
        } else {
            if (!primarySpeedFourfoldImg.isSelected()) {
                primarySpeedQuarterImg.setSelected(false);
                primarySpeedHalfImg.setSelected(false);
                primarySpeedOneImg.setSelected(false);
                primarySpeedDoubleImg.setSelected(false);
                primarySpeedFourfoldImg.setSelected(true);
            }
        }

        speedIndex = 4;
        applySpeed(speedIndex);
    }

    /**
     * Double speed is index 3.
     */
    private void selectDoubleSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (!secondarySpeedDoubleImg.isSelected()) {
                secondarySpeedQuarterImg.setSelected(false);
                secondarySpeedHalfImg.setSelected(false);
                secondarySpeedOneImg.setSelected(false);
                secondarySpeedDoubleImg.setSelected(true);
                secondarySpeedFourfoldImg.setSelected(false);
            }
        } else {
            if (!primarySpeedDoubleImg.isSelected()) {
                primarySpeedQuarterImg.setSelected(false);
                primarySpeedHalfImg.setSelected(false);
                primarySpeedOneImg.setSelected(false);
                primarySpeedDoubleImg.setSelected(true);
                primarySpeedFourfoldImg.setSelected(false);
            }
        }

        speedIndex = 3;
        applySpeed(speedIndex);
    }

    /**
     * Half speed is index 2.
     */
    private void selectHalfSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (!secondarySpeedHalfImg.isSelected()) {
                secondarySpeedQuarterImg.setSelected(false);
                secondarySpeedHalfImg.setSelected(true);
                secondarySpeedOneImg.setSelected(false);
                secondarySpeedDoubleImg.setSelected(false);
                secondarySpeedFourfoldImg.setSelected(false);
            }
        } else {
            if (!primarySpeedHalfImg.isSelected()) {
                primarySpeedQuarterImg.setSelected(false);
                primarySpeedHalfImg.setSelected(true);
                primarySpeedOneImg.setSelected(false);
                primarySpeedDoubleImg.setSelected(false);
                primarySpeedFourfoldImg.setSelected(false);
            }
        }

        speedIndex = 2;
        applySpeed(speedIndex);
    }

    /**
     * Normal speed is index 0, the same value resetSpeed applies.
     */
    private void selectNormalSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (!secondarySpeedOneImg.isSelected()) {
                secondarySpeedQuarterImg.setSelected(false);
                secondarySpeedHalfImg.setSelected(false);
                secondarySpeedOneImg.setSelected(true);
                secondarySpeedDoubleImg.setSelected(false);
                secondarySpeedFourfoldImg.setSelected(false);
            }
        } else {
            if (!primarySpeedOneImg.isSelected()) {
                primarySpeedQuarterImg.setSelected(false);
                primarySpeedHalfImg.setSelected(false);
                primarySpeedOneImg.setSelected(true);
                primarySpeedDoubleImg.setSelected(false);
                primarySpeedFourfoldImg.setSelected(false);
            }
        }

        speedIndex = 0;
        applySpeed(speedIndex);
    }

    /**
     * Quarter speed is index 1, so the indices do not follow speed order: 1 quarter, 2 half, 0
     * normal, 3 double, 4 fourfold.
     */
    private void selectQuarterSpeed() {
        if (MyApplication.getInstance().getAppComponent().isLandscape()) {
            if (!secondarySpeedQuarterImg.isSelected()) {
                secondarySpeedQuarterImg.setSelected(true);
                secondarySpeedHalfImg.setSelected(false);
                secondarySpeedOneImg.setSelected(false);
                secondarySpeedDoubleImg.setSelected(false);
                secondarySpeedFourfoldImg.setSelected(false);
            }
        } else {
            if (!primarySpeedQuarterImg.isSelected()) {
                primarySpeedQuarterImg.setSelected(true);
                primarySpeedHalfImg.setSelected(false);
                primarySpeedOneImg.setSelected(false);
                primarySpeedDoubleImg.setSelected(false);
                primarySpeedFourfoldImg.setSelected(false);
            }
        }

        speedIndex = 1;
        applySpeed(speedIndex);
    }

    /**
     * The parameter hides the field of the same name; its value goes to the player unchanged, and
     * nothing is sent while currentWindow is null.
     */
    private void applySpeed(int speedIndex) {
        if (null != currentWindow) {
            PlayerManager.getPreviewInstance().setPlaySpeed(currentWindow.getPlayView().getSurfaceView(), speedIndex);
        }
    }

    /**
     * Re-marks only the layout for the current orientation from speedIndex, with one button
     * selected and the other four cleared; the other layout is left as it was and the player is
     * not called.
     */
    public void refreshSpeedSelection() {
        boolean landscape = MyApplication.getInstance().getAppComponent().isLandscape();

        // Case values follow the index mapping, for example 3 marks the double button.
        switch (speedIndex) {
            case 0:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(false);
                    secondarySpeedHalfImg.setSelected(false);
                    secondarySpeedOneImg.setSelected(true);
                    secondarySpeedDoubleImg.setSelected(false);
                    secondarySpeedFourfoldImg.setSelected(false);
                } else {
                    primarySpeedQuarterImg.setSelected(false);
                    primarySpeedHalfImg.setSelected(false);
                    primarySpeedOneImg.setSelected(true);
                    primarySpeedDoubleImg.setSelected(false);
                    primarySpeedFourfoldImg.setSelected(false);
                }
                break;
            case 1:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(true);
                    secondarySpeedHalfImg.setSelected(false);
                    secondarySpeedOneImg.setSelected(false);
                    secondarySpeedDoubleImg.setSelected(false);
                    secondarySpeedFourfoldImg.setSelected(false);
                } else {
                    primarySpeedQuarterImg.setSelected(true);
                    primarySpeedHalfImg.setSelected(false);
                    primarySpeedOneImg.setSelected(false);
                    primarySpeedDoubleImg.setSelected(false);
                    primarySpeedFourfoldImg.setSelected(false);
                }
                break;
            case 2:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(false);
                    secondarySpeedHalfImg.setSelected(true);
                    secondarySpeedOneImg.setSelected(false);
                    secondarySpeedDoubleImg.setSelected(false);
                    secondarySpeedFourfoldImg.setSelected(false);
                } else {
                    primarySpeedQuarterImg.setSelected(false);
                    primarySpeedHalfImg.setSelected(true);
                    primarySpeedOneImg.setSelected(false);
                    primarySpeedDoubleImg.setSelected(false);
                    primarySpeedFourfoldImg.setSelected(false);
                }
                break;
            case 3:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(false);
                    secondarySpeedHalfImg.setSelected(false);
                    secondarySpeedOneImg.setSelected(false);
                    secondarySpeedDoubleImg.setSelected(true);
                    secondarySpeedFourfoldImg.setSelected(false);
                } else {
                    primarySpeedQuarterImg.setSelected(false);
                    primarySpeedHalfImg.setSelected(false);
                    primarySpeedOneImg.setSelected(false);
                    primarySpeedDoubleImg.setSelected(true);
                    primarySpeedFourfoldImg.setSelected(false);
                }
                break;
            case 4:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(false);
                    secondarySpeedHalfImg.setSelected(false);
                    secondarySpeedOneImg.setSelected(false);
                    secondarySpeedDoubleImg.setSelected(false);
                    secondarySpeedFourfoldImg.setSelected(true);
                } else {
                    primarySpeedQuarterImg.setSelected(false);
                    primarySpeedHalfImg.setSelected(false);
                    primarySpeedOneImg.setSelected(false);
                    primarySpeedDoubleImg.setSelected(false);
                    primarySpeedFourfoldImg.setSelected(true);
                }
                break;

            // Only 0 to 4 are ever assigned in this class; any other value would show normal speed
            // as selected.
            default:
                if (landscape) {
                    secondarySpeedQuarterImg.setSelected(false);
                    secondarySpeedHalfImg.setSelected(false);
                    secondarySpeedOneImg.setSelected(true);
                    secondarySpeedDoubleImg.setSelected(false);
                    secondarySpeedFourfoldImg.setSelected(false);
                } else {
                    primarySpeedQuarterImg.setSelected(false);
                    primarySpeedHalfImg.setSelected(false);
                    primarySpeedOneImg.setSelected(true);
                    primarySpeedDoubleImg.setSelected(false);
                    primarySpeedFourfoldImg.setSelected(false);
                }
                break;
        }
    }



}
