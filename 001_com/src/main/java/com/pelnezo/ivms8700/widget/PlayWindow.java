/*
 * Wraps a PlayItemContainer with the state of one play session: play state, playback speed,
 * device, channel, camera, player, talk flag and traffic counters. The constructor wires the
 * container's refresh icon, add icon and selection layout to the two listeners held here. Because
 * the listeners are read at click time, they can be set after construction. Many getters and
 * setters are aliases that read or write the same field.
 */
package com.pelnezo.ivms8700.widget;

import android.content.Context;
import android.view.View;

import com.pelnezo.ivms8700.live.bean.BaseChannel;
import com.pelnezo.ivms8700.live.bean.BaseDevice;
import com.pelnezo.ivms8700.live.bean.LocalVideo;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.videogo.openapi.EZPlayer;

/**
 * 播放窗口：窗口视图（PlayItemContainer）及其播放状态、设备、通道、监控点、倍速、对讲和流量。
 * 点击刷新图标通知onItemSelected（重新播放），点击添加图标选中本窗口并通知onItemDeselected；窗口选中状态变化通知PlayItemListener。
 */
public class PlayWindow {

	/** 窗口刷新播放中（所有窗口共用） */
	public static boolean restarting = false;

	public enum PlayState {
		IDLE, REQUEST_PLAYING, PLAYING, PAUSE, PLAY_FAIL, REQUEST_STOPING
	}

	/** 回放倍速，factor为相对正常速度的档数 */
	public enum PlaybackSpeed {
		/**
		 * factor counts steps from normal speed: QUARTER is two steps slower (-2) and FOURFOLD two
		 * steps faster (2).
		 */
		QUARTER(-2), HALF(-1), ONE(0), DOUBLE(1), FOURFOLD(2);

		public final int factor;

		PlaybackSpeed(int factor) {
			this.factor = factor;
		}
	}

	public interface PlayItemListener {
		void onSelectChanged(PlayWindow window, boolean selected);
	}

	private final PlayItemContainer container;
	private PlayState playState = PlayState.IDLE;
	private PlaybackSpeed playbackSpeed = PlaybackSpeed.ONE;
	private BaseDevice device;
	private BaseChannel channel;
	private Camera camera;
	private EZPlayer ezPlayer;
	/**
	 * Stored here, separately from the container's windowSerial.
	 */
	private int windowIndex;
	private boolean voiceTalk;
	private boolean addOnWindow;
	/**
	 * Traffic counters. See setTraffic for how lastDataLength follows currentDataLength.
	 */
	private long traffic, currentDataLength, lastDataLength;
	private ItemSelectionListener itemSelectionListener;
	private PlayItemListener playItemListener;

	public PlayWindow(PlayItemContainer container) {
		this.container = container;
		// A refresh click passes this window to onItemSelected.
		container.getRefreshImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemSelectionListener != null) {
					itemSelectionListener.onItemSelected(PlayWindow.this);
				}
			}
		});
		// An add click first makes the container the selected item of its parent, which must be a
		// WindowGroup, and only then reports onItemDeselected.
		container.getAddChannelImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WindowGroup) container.getParent()).selectItem(container);
				if (itemSelectionListener != null) {
					itemSelectionListener.onItemDeselected(PlayWindow.this);
				}
			}
		});
		// Forwards the layout's selection change, selected or not, to the PlayItemListener.
		container.getWindowLayout().setOnViewSelectedListener(new WindowLinearLayout.OnViewSelectedListener() {
			@Override
			public void onViewSelected(boolean value) {
				if (playItemListener != null) {
					playItemListener.onSelectChanged(PlayWindow.this, value);
				}
			}
		});
	}

	/** 窗口视图 */
	public PlayItemContainer getContainer() {
		return container;
	}

	public PlayItemContainer getPlayView() {
		return container;
	}

	public PlayItemContainer getViews() {
		return container;
	}

	public PlayItemContainer getViewHolder() {
		return container;
	}

	public PlayItemContainer getWindowView() {
		return container;
	}

	public View getContentView() {
		return container;
	}

	public void init(Context context) {
		// Rebinds the container's views and resets it to idle through PlayItemContainer.init.
		container.init();
	}

	/** 窗口所在的界面 */
	public Context getActivity() {
		// The context the container was created with.
		return container.getContext();
	}

	public PlayState getPlayState() {
		return playState;
	}

	public void setPlayState(PlayState playState) {
		this.playState = playState;
	}

	public PlayState getState() {
		return playState;
	}

	public void setState(PlayState state) {
		this.playState = state;
	}

	public PlaybackSpeed getPlaybackSpeed() {
		return playbackSpeed;
	}

	public void setPlaybackSpeed(PlaybackSpeed playbackSpeed) {
		this.playbackSpeed = playbackSpeed;
	}

	/** 播放的设备 */
	public BaseDevice getDevice() {
		return device;
	}

	public void setDevice(BaseDevice device) {
		this.device = device;
	}

	public BaseDevice getVideo() {
		return device;
	}

	public BaseDevice getPlayConfig() {
		return device;
	}

	public LocalVideo getLocalVideo() {
		// Returns null when no device is set or when the device is not a LocalVideo.
		return device instanceof LocalVideo ? (LocalVideo) device : null;
	}

	/** 播放的通道（录像、声音、回放时间等状态） */
	public BaseChannel getChannel() {
		return channel;
	}

	public void setChannel(BaseChannel channel) {
		this.channel = channel;
	}

	public BaseChannel getPlayInfo() {
		return channel;
	}

	public BaseChannel getMediaPlayer() {
		return channel;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public EZPlayer getEzPlayer() {
		return ezPlayer;
	}

	public void setEzPlayer(EZPlayer ezPlayer) {
		this.ezPlayer = ezPlayer;
	}

	public int getWindowIndex() {
		return windowIndex;
	}

	public void setWindowIndex(int windowIndex) {
		this.windowIndex = windowIndex;
	}

	public void setHavePlayingChannel(boolean have) {
		// Stored on the container rather than here, so the container's hasVideo and its related
		// readers see it.
		container.setHavePlayingChannel(have);
	}

	/** 对讲中；对讲时窗口锁定，不切换分屏 */
	public boolean isVoiceTalk() {
		return voiceTalk;
	}

	public void setVoiceTalk(boolean voiceTalk) {
		this.voiceTalk = voiceTalk;
	}

	public boolean isTalking() {
		return voiceTalk;
	}

	public void setTalking(boolean talking) {
		this.voiceTalk = talking;
	}

	public boolean isLocked() {
		// isVoiceTalk, isTalking and isLocked all read voiceTalk, and setVoiceTalk and setTalking
		// both write it.
		return voiceTalk;
	}

	/** 窗口信息是否显示在添加图标上 */
	public boolean isAddOnWindow() {
		return addOnWindow;
	}

	public void setAddOnWindow(boolean addOnWindow) {
		this.addOnWindow = addOnWindow;
	}

	/**
	 * 流量：traffic为最近一次读数，currentDataLength为累计量，lastDataLength为上次的累计量
	 */
	public void setTraffic(long traffic) {
		// Snapshots the running total into lastDataLength, so currentDataLength minus
		// lastDataLength becomes the growth since this call. For example, a total of 5000 now and
		// 8000 later gives 3000.
		this.traffic = traffic;
		lastDataLength = currentDataLength;
	}

	public long getTraffic() {
		return traffic;
	}

	public void clearTraffic() {
		// currentDataLength is kept, so after a clear lastDataLength stays 0 until the next
		// setTraffic.
		traffic = 0;
		lastDataLength = 0;
	}

	public long getCurrentDataLength() {
		return currentDataLength;
	}

	public void setCurrentDataLength(long currentDataLength) {
		this.currentDataLength = currentDataLength;
	}

	public long getLastDataLength() {
		return lastDataLength;
	}

	/** 刷新/添加图标的点击 */
	public void setItemSelectionListener(ItemSelectionListener listener) {
		itemSelectionListener = listener;
	}

	public void setActionListener(ItemSelectionListener listener) {
		// Writes the same single field as setItemSelectionListener, so the last call wins, unlike
		// Toolbar's listener list.
		itemSelectionListener = listener;
	}

	/** 窗口选中状态变化 */
	public void setPlayItemListener(PlayItemListener listener) {
		playItemListener = listener;
	}

	public void setSelectListener(PlayItemListener listener) {
		// Replaces any listener set by setPlayItemListener, because both methods write one field.
		playItemListener = listener;
	}
}
