/*
 * Holds one channel's playback state: a fixed type and number, a mutable stream type that starts
 * at 0, recording and audio flags, a playback window as two Calendars and a long current position.
 * The record segment list is guarded by the object's monitor: adding, clearing and copying are
 * synchronized, so readers take a snapshot through the clone method instead of walking the list
 * while another thread appends.
 */
package com.pelnezo.ivms8700.live.bean;

import com.pelnezo.ivms8700.playback.bean.RecordSegment;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * 播放的通道：码流类型、录像/声音状态，回放的时间段、当前回放时间和录像片段
 */
public class BaseChannel implements Serializable {
	private int channelType;
	private int channelNo;
	private int streamType;
	private boolean recording;
	private boolean audioOpen;
	private Calendar playbackStartTime;
	private Calendar playbackEndTime;
	private long currentPlaybackTime;
	private final LinkedList<RecordSegment> remoteFileList = new LinkedList<RecordSegment>();

	public BaseChannel(int channelType, int channelNo) {
		this.channelType = channelType;
		this.channelNo = channelNo;
	}

	public int getChannelType() {
		return channelType;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isAudioOpen() {
		return audioOpen;
	}

	public void setIsAudioOpen(boolean audioOpen) {
		this.audioOpen = audioOpen;
	}

	public Calendar getPlaybackStartTime() {
		return playbackStartTime;
	}

	public void setPlaybackStartTime(Calendar playbackStartTime) {
		this.playbackStartTime = playbackStartTime;
	}

	public Calendar getPlaybackEndTime() {
		return playbackEndTime;
	}

	public void setPlaybackEndTime(Calendar playbackEndTime) {
		this.playbackEndTime = playbackEndTime;
	}

	public long getCurrentPlaybackTime() {
		return currentPlaybackTime;
	}

	public void setCurrentPlaybackTime(long currentPlaybackTime) {
		this.currentPlaybackTime = currentPlaybackTime;
	}

	/**
	 * A null argument is ignored; segments are appended after those already held, so two calls
	 * without clearRemoteFileList keep both batches, duplicates included.
	 */
	public synchronized void addRemoteFileList(List<RecordSegment> segments) {
		if (segments != null) {
			remoteFileList.addAll(segments);
		}
	}

	public synchronized void clearRemoteFileList() {
		remoteFileList.clear();
	}

	/** 录像片段的副本 */
	public synchronized LinkedList<RecordSegment> getRemoteFileListWithClone() {
		// The copy is taken under the lock, so iterating it is unaffected by later add or clear
		// calls; the segment objects themselves are the same references.
		return new LinkedList<RecordSegment>(remoteFileList);
	}
}
