/*
 * Manages a paged grid of live video windows: it places each window by its serial into a screen,
 * row and column, sizes the windows from the device screen, and tracks which one is selected. Drag
 * gestures run in order: captureWindowLocation records the group's position, updateDragState is
 * called while moving to mark a delete or swap target, and finishDrag ends the drag by calling
 * swapWindows when a target remains. Traffic display runs on the same window list: startWindowFlow
 * polls bytes for one window into that window, while startFlowTimer sums the playing windows and
 * writes rate and total to a shared text view.
 */
package com.pelnezo.ivms8700.live;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.component.play.PlayerManager;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.widget.CustomSurfaceView;
import com.pelnezo.ivms8700.widget.DragTrafficWindow;
import com.pelnezo.ivms8700.widget.PlayItemContainer;
import com.pelnezo.ivms8700.widget.PlayWindow;
import com.pelnezo.ivms8700.widget.WindowGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LiveWindowManager {
    protected WindowGroup windowGroup;

    protected final ArrayList<PlayWindow> windowList = new ArrayList<>();

    /**
     * Windows per row and per column, so 2 gives 2x2 = 4 windows per screen; layoutWindows turns 0
     * into 1 before dividing by it.
     */
    protected int gridSize = 2;

    /**
     * Position of windowGroup on screen, filled by captureWindowLocation; updateDragState compares
     * against index 1 (the top y), so it stays {0, 0} until that method runs.
     */
    private int[] screenLocation = new int[2];
    /**
     * When true, swapWindows also moves the window index stored on each swapped window's device.
     */
    private boolean syncDeviceIndex = true;

    protected boolean deleteReady;

    protected ImageView deleteView;

    protected List<BaseDevice> devices;
    private PlayItemContainer dragSource;
    private PlayItemContainer swapTarget;

    /**
     * One scheduler per window for per-window traffic polling; cancelled entries are not removed,
     * and startWindowFlow replaces them with put.
     */
    private Map<PlayWindow, DelayedTaskScheduler> flowTimers = new HashMap<>();

    private DelayedTaskScheduler flowTimer;

    /**
     * Running byte total over all playing windows, added to on each tick of flowTimer; nothing
     * here resets it.
     */
    private long totalTraffic;

    public LiveWindowManager(boolean syncDeviceIndex) {
        this.syncDeviceIndex = syncDeviceIndex;
    }

    /**
     * Lays out every window whose serial is at least 0 and hides the rest, then returns how many
     * screens are needed. Cell width and height are the screen size split by gridSize, the height
     * being 0.923 of the width unless in full screen. The sizes are pushed to the group and the
     * app component so later calls such as updateDragState can read them.
     */
    public int layoutWindows(WindowGroup windowGroup, ArrayList<PlayWindow> windowList) {
        // 摄像头投影窗口宽度
        int cameraWidth = 0;
        // 摄像头投影窗口高度
        int cameraHeight = 0;
        // 去掉padding和margin后的窗口内容尺寸
        int contentWidth;
        int contentHeight;
        int grid = 1;
        ArrayList<PlayWindow> canUsePlayWindows = new ArrayList<>();
        for (PlayWindow window : windowList) {
            if (window.getContainer().getWindowSerial() > -1) {
                window.getContainer().setVisibility(View.VISIBLE);
                canUsePlayWindows.add(window);
                // An idle window with no video gets its text cleared and its surface hidden, so a
                // cell without a stream shows nothing stale.
                if (!window.getContainer().hasVideo() && window.getPlayState() == PlayWindow.PlayState.IDLE) {
                    window.getContainer().getWindowInfoText().setText("");
                    window.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                }
            } else {
                window.getContainer().setVisibility(View.GONE);
                window.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                window.getContainer().getWindowInfoText().setText("");
            }
        }
        if (gridSize == 0) {
            gridSize = 1;
        }
        // Ceiling division: 5 usable windows with gridSize 2 give 5 / 4 = 1 plus 1 for the
        // remainder, so 2 screens.
        int screenNum = canUsePlayWindows.size() / (gridSize * gridSize);
        if (canUsePlayWindows.size() % (gridSize * gridSize) != 0) {
            screenNum = screenNum + 1;
        }
        // 判断是否是全屏
        boolean isFull = MyApplication.getInstance().getAppComponent().isFullScreen();
        int screenWidth = MyApplication.getInstance().getAppComponent().getScreenWidth();
        // 默认的padding值
        int padding = MyApplication.getInstance().getAppComponent().getWindowPadding();
        int margin = MyApplication.getInstance().getAppComponent().getWindowMargin();
        // 默认的摄像头宽度
        grid = screenWidth % gridSize;
        cameraWidth = (screenWidth - grid) / gridSize;
        if (grid + (gridSize - 1) > gridSize) {
            cameraWidth = cameraWidth + 1;
        }
        if (!isFull) {
            // Non-full-screen height is derived from the width and truncated: width 1080 gives
            // 996, and with gridSize 2 the remainder is 0, so cameraHeight is 498.
            int tempScreenHeight = (int) (screenWidth * 0.923f);
            // 默认的摄像头高度
            grid = tempScreenHeight % gridSize;
            cameraHeight = tempScreenHeight / gridSize;
            // Unlike the width check this uses >=, so any remainder of 1 or more adds a pixel to
            // the height.
            if (grid + (gridSize - 1) >= gridSize) {
                cameraHeight = cameraHeight + 1;
            }
            // The content area leaves room for padding on both sides, the margin and a further 4
            // pixels; with cameraHeight 498, padding 5 and margin 10 it is 478.
            contentHeight = cameraHeight - (padding * 2) - margin - 4;
            contentWidth = cameraWidth - (padding * 2);
        } else {
            int screenHeight = MyApplication.getInstance().getAppComponent().getScreenHeight();
            // 默认的摄像头高度
            grid = screenHeight % gridSize;
            cameraHeight = screenHeight / gridSize;
            if (grid + (gridSize - 1) >= gridSize) {
                cameraHeight = cameraHeight + 1;
            }
            contentHeight = cameraHeight - (padding * 2) - margin - 4;
            contentWidth = cameraWidth - (padding * 2);
        }
        // 窗口设置摄像头窗口尺寸
        windowGroup.setLiveWindowWidth(cameraWidth);
        windowGroup.setLiveWindowHeight(cameraHeight);
        // 系统设置摄像头窗口尺寸
        MyApplication.getInstance().getAppComponent().setLiveWindowWidth(cameraWidth);
        MyApplication.getInstance().getAppComponent().setLiveWindowHeight(cameraHeight);
        for (int j = 0; j < canUsePlayWindows.size(); j++) {
            PlayWindow window = canUsePlayWindows.get(j);
            PlayItemContainer container = window.getContainer();
            int windowSerial = container.getWindowSerial();
            // Serial to grid position: with gridSize 2, serial 5 falls on screen 5 / 4 = 1, row (5
            // % 4) / 2 = 0, column (5 % 4) % 2 = 1.
            int screenIndex = windowSerial / (gridSize * gridSize);
            int rowIndex = (windowSerial % (gridSize * gridSize)) / gridSize;
            int columnIndex = (windowSerial % (gridSize * gridSize)) % gridSize;
            container.setScreenIndex(screenIndex);
            container.setRowIndex(rowIndex);
            container.setColumnIndex(columnIndex);
            container.setCGRect(this.windowGroup.computeCGRect(screenIndex, columnIndex, rowIndex));
        }

        // Every child of the group is cast to PlayItemContainer, so the group must hold only
        // those; a child is resized only when it matches a window in windowList that has a serial
        // of 0 or more.
        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            PlayItemContainer childView = (PlayItemContainer) windowGroup.getChildAt(i);
            if (findWindowSerial(childView) >= 0) {
                childView.getWindowLayout().invalidate();
                FrameLayout frameLayout = (FrameLayout) childView.findViewById(R.id.window_playwindow_frame);
                LinearLayout.LayoutParams frameLayoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                frameLayoutParams.width = contentWidth;
                frameLayoutParams.height = contentHeight;
                frameLayout.setLayoutParams(frameLayoutParams);
                CustomSurfaceView surfaceView = (CustomSurfaceView) childView.findViewById(R.id.window_surfaceview);
                LinearLayout.LayoutParams surfaceViewParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceViewParams.width = contentWidth;
                surfaceViewParams.height = contentHeight;
                surfaceView.setLayoutParams(surfaceViewParams);
                ImageView flashBg = (ImageView) childView.findViewById(R.id.window_flash_imageview);
                FrameLayout.LayoutParams flashBgParams = (FrameLayout.LayoutParams) flashBg.getLayoutParams();
                flashBgParams.width = contentWidth;
                flashBgParams.height = contentHeight;
                flashBg.setLayoutParams(flashBgParams);
                TextView bottomText = (TextView) childView.findViewById(R.id.window_bottom_textview);
                LinearLayout.LayoutParams bottomTextParams = (LinearLayout.LayoutParams) bottomText.getLayoutParams();
                bottomTextParams.width = contentWidth;
                bottomText.setLayoutParams(bottomTextParams);
            }
        }
        windowGroup.setScreenCount(screenNum);
        windowGroup.requestLayout();
        return screenNum;
    }

    /**
     * Marks exactly the window at index as selected and clears the rest; an index outside the list
     * leaves no window selected.
     */
    public void selectWindow(int index) {
        for (int i = 0; i < windowList.size(); i++) {
            PlayWindow w = windowList.get(i);
            if (index == i) {
                w.getContainer().getWindowLayout().setViewSelected(true);
            } else {
                w.getContainer().getWindowLayout().setViewSelected(false);
            }
        }
    }

    /**
     * Returns the first selected window in list order, or null when none is selected.
     */
    public PlayWindow getSelectedWindow() {
        PlayWindow selectWindow = null;
        for (PlayWindow w : windowList) {
            if (w.getContainer().getWindowLayout().isViewSelected()) {
                selectWindow = w;
                break;
            }
        }
        return selectWindow;
    }

    /**
     * 找到窗口在当前显示的窗口中的序号
     */
    private int findWindowSerial(PlayItemContainer container) {
        int windowSerial = -1;
        for (PlayWindow w : windowList) {
            if (w.getContainer() == container) {
                windowSerial = w.getContainer().getWindowSerial();
                break;
            }
        }
        return windowSerial;
    }

    /**
     * Called during a drag; it dereferences getSelectedWindow(), so a window must be selected, and
     * it acts only when source is that window and has video. Dragging above the group's top by
     * more than a sixth of the live window width arms delete. Example: width 540 gives an offset
     * of 90, so with the group's top at y 300 the source must be above y 210. Otherwise the target
     * is highlighted for swapping.
     */
    protected void updateDragState(PlayItemContainer source,
                                   PlayItemContainer target) {
        this.dragSource = source;
        this.swapTarget = target;
        // 更新原始window
        if (getSelectedWindow().getContainer() == source) {
            // deleteReady is reset here only, so it keeps its last value when the dragged window
            // is not the selected one.
            this.deleteReady = false;
            // 拖动窗口有视频才显示删除键
            if (source.hasVideo()) {
                int[] outLocation = new int[2];
                source.getWindowLayout().getLocationOnScreen(outLocation);
                int offset = MyApplication.getInstance().getAppComponent().getLiveWindowWidth() / 6;
                if (outLocation[1] < screenLocation[1] - offset) {
                    // 通知需要删除
                    deleteView.setBackgroundColor(MyApplication.getInstance()
                            .getApplicationContext().getResources()
                            .getColor(R.color.bg_title_color));
                    deleteView.setImageDrawable(MyApplication.getInstance().getApplicationContext()
                            .getResources().getDrawable(R.drawable.delete));
                    deleteReady = true;
                } else {
                    deleteView.setBackgroundColor(MyApplication.getInstance()
                            .getApplicationContext().getResources()
                            .getColor(R.color.delete_dis_bg_color));
                    deleteView.setImageDrawable(MyApplication.getInstance().getApplicationContext()
                            .getResources().getDrawable(R.drawable.delete_dis));
                }

                for (int i = 0; i < windowList.size(); i++) {
                    PlayWindow w = windowList.get(i);
                    // 如果需要删除，则设置为不需要替换
                    if (deleteReady) {
                        windowList.get(i).getContainer().getWindowLayout()
                                .setViewReplaced(false);
                        // Clearing swapTarget while delete is armed keeps finishDrag from swapping
                        // a window that is about to be deleted.
                        swapTarget = null;
                    } else {
                        // 通知替换窗口
                        if (target == w.getContainer()) {
                            swapTarget.getWindowLayout().setViewReplaced(true);
                        } else {
                            windowList.get(i).getContainer().getWindowLayout()
                                    .setViewReplaced(false);
                        }
                    }
                }
            }

        }
    }

    /**
     * Exchanges grid positions and rectangles between dragSource and swapTarget, then swaps their
     * places and serials in windowList. Both must be non-null, as finishDrag checks; if a
     * container is not in the list its index stays 0.
     */
    protected void swapWindows() {
        // 交换cgRect处理
        int oldScreenIndex = dragSource.getScreenIndex();
        int oldColumnIndex = dragSource.getColumnIndex();
        int oldRowIndex = dragSource.getRowIndex();

        dragSource.setScreenIndex(swapTarget.getScreenIndex());
        dragSource.setColumnIndex(swapTarget.getColumnIndex());
        dragSource.setRowIndex(swapTarget.getRowIndex());

        dragSource.setCGRect(windowGroup.computeCGRect(dragSource.getScreenIndex(), dragSource.getColumnIndex(), dragSource.getRowIndex()));

        swapTarget.setScreenIndex(oldScreenIndex);
        swapTarget.setColumnIndex(oldColumnIndex);
        swapTarget.setRowIndex(oldRowIndex);
        swapTarget.setCGRect(windowGroup.computeCGRect(swapTarget.getScreenIndex(),
                swapTarget.getColumnIndex(), swapTarget.getRowIndex()));

        // Both indices are found in one pass because each container maps to a single window
        // position in the list.
        int indexRes = 0;
        int indexTar = 0;
        for (int i = 0; i < windowList.size(); i++) {
            PlayWindow window = windowList.get(i);
            if (window.getContainer() == dragSource) {
                indexRes = i;
            }
            if (window.getContainer() == swapTarget) {
                indexTar = i;
            }
        }

        PlayWindow srcWin = windowList.get(indexRes);
        srcWin.getContainer().setWindowSerial(indexTar);

        PlayWindow dstWin = windowList.get(indexTar);
        dstWin.getContainer().setWindowSerial(indexRes);
        // Removing both and reinserting the lower index first keeps positions valid. Example:
        // indexRes 1 and indexTar 3 leave two fewer items; dstWin goes in at 1, then srcWin at 3,
        // which is the final slot once the list has grown back.
        windowList.remove(srcWin);
        windowList.remove(dstWin);
        if (indexRes < indexTar) {
            windowList.add(indexRes, dstWin);
            windowList.add(indexTar, srcWin);
        } else {
            windowList.add(indexTar, srcWin);
            windowList.add(indexRes, dstWin);
        }

        // 通知数据索引交换
        if (syncDeviceIndex && devices != null) {
            BaseDevice srcdev = srcWin.getDevice();
            if (srcdev != null) {
                srcdev.setWindowIndex(indexTar);
            }
            BaseDevice dstdev = dstWin.getDevice();
            if (dstdev != null) {
                dstdev.setWindowIndex(indexRes);
            }
        }
        windowGroup.requestLayout();
    }

    /**
     * Swaps only when updateDragState left both a source and a target, then clears the swap
     * highlight on every window whether or not a swap happened.
     */
    protected void finishDrag() {
        if (dragSource != null && swapTarget != null) {
            swapWindows();
        }
        // 把所有的窗口的替换标志置为false
        for (int i = 0; i < windowList.size(); i++) {
            windowList.get(i).getContainer().getWindowLayout()
                    .setViewReplaced(false);
        }
    }

    /**
     * Must run before updateDragState so the delete threshold is measured from the group's real
     * position.
     */
    protected void captureWindowLocation() {
        windowGroup.getLocationOnScreen(screenLocation);
    }

    public boolean isAnyPlaying() {
        for (PlayWindow w : windowList) {
            if (w.getPlayState() == PlayWindow.PlayState.PLAYING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when nothing is selected, the same value as for the first window;
     * getSelectedWindow is evaluated again on every iteration.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < windowList.size(); i++) {
            if (getSelectedWindow() == windowList.get(i)) {
                return i;
            }
        }
        return 0;
    }

    public WindowGroup getWindowGroup() {
        return windowGroup;
    }

    public ArrayList<PlayWindow> getWindowList() {
        return windowList;
    }

    public int getGridSize() {
        return gridSize;
    }

    public void setDeleteView(ImageView deleteView) {
        this.deleteView = deleteView;
    }

    /**
     * 取消指定窗口的流量统计
     */
    private void cancelFlowTimer(PlayWindow window) {
        DelayedTaskScheduler taskScheduler = flowTimers.get(window);
        if (taskScheduler != null) {
            taskScheduler.cancel();
        }
    }

    private void resetTraffic(PlayWindow window) {
        window.setCurrentDataLength(0);
        window.clearTraffic();
    }

    /**
     * Cancelling before resetting keeps a pending tick from writing traffic back after the
     * counters are zeroed.
     */
    protected void clearWindowFlow(PlayWindow window) {
        cancelFlowTimer(window);
        resetTraffic(window);
    }

    /**
     * Clears any earlier polling for this window first, so at most one scheduler per window is
     * stored. Each run reads the byte count of the window's surface from PlayerManager, stores it
     * as current traffic plus the window's last length, then re-arms the same scheduler with 1000.
     */
    protected void startWindowFlow(final PlayWindow window) {
        clearWindowFlow(window);
        final DelayedTaskScheduler scheduler = new DelayedTaskScheduler();
        flowTimers.put(window, scheduler);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                long traffic = PlayerManager.getInstance().getTraffic(window.getContainer().getSurfaceView());
                Logger2.debug("CurrentFlow", "traffic is : " + traffic);
                window.setTraffic(traffic);
                window.setCurrentDataLength(traffic + window.getLastDataLength());
                scheduler.schedule(1000);
            }
        });
    }

    /**
     * Turns the byte difference between two readings into a rate string, dividing by 1024 for KB
     * and again for MB. Example: 20480 minus 10240 gives 10.0, shown as "10.0KB/s"; a difference
     * of 1536000 gives 1500 KB, which passes 1000 and becomes 1.46, shown as "1.46MB/s".
     */
    public String formatFlowRate(long currentDataLength, long lastDataLength) {
        Logger2.debug("CurrentFlow", "mCurrentDataLength is : " + currentDataLength + " mLastDataLength is : " + lastDataLength);
        DecimalFormat format;
        double flowRate = (currentDataLength - lastDataLength) / (double) 1024;// kByte
        String uint = "KB/s";
        String result;
        // A negative difference, when the current reading is below the last, shows as "0.00KB/s"
        // instead of a negative rate.
        if (flowRate < 0) {
            result = "0.00";
        } else if (flowRate < 10) {
            format = new DecimalFormat("0.00");
            result = format.format(flowRate);
        } else if (flowRate < 100) {
            format = new DecimalFormat("#0.0");
            result = format.format(flowRate);
        } else if (flowRate < 1000) {
            format = new DecimalFormat("##0");
            result = format.format(flowRate);
        } else {
            flowRate = flowRate / 1024;// mbyte
            uint = "MB/s";
            format = new DecimalFormat("#0.00");
            result = format.format(flowRate);
        }
        return result + uint;
    }

    /**
     * Converts bytes to MB, and to GB at 1000 MB or more, always with two decimals. Example:
     * 2147483648 bytes is 2048 MB, so the result is "2.00GB".
     */
    public String formatTotalFlow(long dataLength) {
        Logger2.debug("CurrentFlow", "mTotalDataLength is : " + dataLength);
        String uint;
        String result;
        DecimalFormat format;
        double totalFlow = dataLength / (1024.0 * 1024);
        if (totalFlow < 1000) {
            uint = "MB";
        } else {
            totalFlow = totalFlow / 1024;
            uint = "GB";
        }
        format = new DecimalFormat("###0.00");
        result = format.format(totalFlow);
        return result + uint;
    }

    /**
     * Starts the shared tick that totals current and last lengths over playing windows only, so
     * paused windows add nothing. The difference is added to totalTraffic and, when
     * DragTrafficWindow has a text view, shown as rate and total separated by two spaces; the tick
     * then re-arms itself with 1000.
     */
    protected void startFlowTimer() {
        flowTimer = new DelayedTaskScheduler();
        flowTimer.submit(new Runnable() {
            @Override
            public void run() {
                TextView tvFlowRate = DragTrafficWindow.getShowText();
                long totalCurrentLength = 0;
                long totalLastLength = 0;
                for (PlayWindow window : windowList) {
                    if (window.getPlayState() == PlayWindow.PlayState.PLAYING) {
                        totalCurrentLength += window.getCurrentDataLength();
                        totalLastLength += window.getLastDataLength();
                    }
                }
                totalTraffic += totalCurrentLength - totalLastLength;
                if (tvFlowRate != null) {
                    tvFlowRate.setText(formatFlowRate(totalCurrentLength, totalLastLength) + "  "
                            + formatTotalFlow(totalTraffic));
                }

                flowTimer.schedule(1000);
            }
        });
    }

    /**
     * Null check covers a call made before startFlowTimer ever ran; per-window schedulers are not
     * affected here.
     */
    protected void stopFlowTimer() {
        if (flowTimer != null) {
            flowTimer.cancel();
        }
    }
}
