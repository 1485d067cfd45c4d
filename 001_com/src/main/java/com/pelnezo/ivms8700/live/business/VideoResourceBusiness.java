/*
 * Resolves one camera into a LocalVideo for live view or playback by chaining HTTP requests, and
 * reports the outcome through IDeviceNetGetCallBack. Each public entry point stores its arguments
 * in fields and requests the camera info. That response triggers the device info request. Live
 * view ends there, while playback goes on to a recording query against the MAG server, whose
 * parsed segments are saved in LoginInfoStore. The asynchronous steps share the instance fields
 * and the static GUIDS, GUIDINDEX and MEDIUM_TYPE in ConstantPlayBack, so the callback should be
 * set before any request is started, or results are dropped.
 */
package com.pelnezo.ivms8700.live.business;

import android.app.Activity;
import android.content.Intent;

import com.pelnezo.ivms8700.util.TimeConvert;
import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.asynchttp.AsyncHttpExecute;
import com.pelnezo.ivms8700.asynchttp.NetCallBack;
import com.pelnezo.ivms8700.component.error.ErrorsManager;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.config.LoginInfoStore;
import com.pelnezo.ivms8700.live.base.LocalVideo;
import com.pelnezo.ivms8700.login.bean.LoginData;
import com.pelnezo.ivms8700.login.bean.MAGServer;
import com.pelnezo.ivms8700.playback.ConstantPlayBack;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgItem;
import com.pelnezo.ivms8700.playback.bean.MagMessageNcgParams;
import com.pelnezo.ivms8700.playback.bean.Message;
import com.pelnezo.ivms8700.playback.bean.RecordBody;
import com.pelnezo.ivms8700.playback.bean.RecordInfo;
import com.pelnezo.ivms8700.playback.bean.RecordSegment;
import com.pelnezo.ivms8700.resource.bean.Camera;
import com.pelnezo.ivms8700.util.Logger2;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * VideoResource公共业务 Activity中java调用
 */
public class VideoResourceBusiness {

	private final String TAG = this.getClass().getSimpleName();
	private String sysCode;
	private String cameraID;
	/**
	 * Filled from the camera info response; processVideo, processGuid, processStorageType and
	 * queryRecoredInfo all read it, so they only work after that response has arrived.
	 */
	private CameraInfo cameraInfo;
	private DeviceInfo deviceInfo;
	private LocalVideo liveVideo;
	private LocalVideo playBackVideo;
	/**
	 * startTime and endTime are set only by the playback entry points and read later, inside the
	 * device info callback, to build the recording query.
	 */
	private Calendar startTime;
	private Calendar endTime;
	private Activity mActivity;
	private IDeviceNetGetCallBack deviceNetGetCallBack;
	/**
	 * Set only by getLiveVideoInfo; a playback LocalVideo gets whatever value was stored last, or
	 * 0 if live view was never requested on this instance.
	 */
	private int streamType;

	public VideoResourceBusiness(String sysCode, String cameraID,
			Activity activity) {
		this.sysCode = sysCode;
		this.cameraID = cameraID;
		mActivity = activity;
	}

	/**
	 * 获取CameraInfo
	 */
	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public IDeviceNetGetCallBack getDeviceNetGetCallBack() {
		return deviceNetGetCallBack;
	}

	public void setDeviceNetGetCallBack(
			IDeviceNetGetCallBack deviceNetGetCallBack) {
		this.deviceNetGetCallBack = deviceNetGetCallBack;
	}

	/**
	 * 获取DeviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * 清除Camera信息
	 */
	public void clearCameraInfo() {
		if (cameraInfo != null) {
			cameraInfo = null;
		}
	}

	// 获取Camera信息
	private void getCameraInfo(String sysCode, String cameraID, boolean isLive) {

		String sessionID = AppPreferences.getInstance().getSessionId();

		// With no session the chain stops here and neither callback method fires, so the caller
		// gets no answer at all.
		if (StringUtil.isBlank(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("sysCode", sysCode);
		params.put("cameraID", cameraID);
		String url = String.format(Constants.URL.getCameraInfo,
				Constants.URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url + "?" + params.toString());

		AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(
				mActivity) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (deviceNetGetCallBack != null) {
					deviceNetGetCallBack.onFail();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger2.i(TAG, "onSuccess response getCameraInfo--->"
						+ responseString);
				CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns()
						.parser(responseString, CameraInfoBody.class);

				// A parse failure or any status other than 200 reports onFail and records error
				// 5609; the device step is not reached.
				if (body == null || body.getStatus() != 200) {
					if (deviceNetGetCallBack != null) {
						deviceNetGetCallBack.onFail();
					}
					ErrorsManager.getInstance().setLastError(5609);
					return;
				}

				// If the body carries no params, cameraInfo becomes null and the method ends
				// without calling either callback method.
				cameraInfo = body.getParams();
				if (cameraInfo != null) {
					getDeviceInfo(cameraInfo.getDeviceID(),
							cameraInfo.getGbSysCode(),
							cameraInfo.getCascadeFlag(), isLive);

					// Writes the capability and cascade flag back into the Camera extra of the
					// activity's intent, so later reads of that intent see the server values; this
					// runs for both live and playback lookups.
					if (mActivity != null && !mActivity.isFinishing()) {
						 Intent newIntent = mActivity.getIntent();
						 Camera camera = (Camera) newIntent
						 .getSerializableExtra("Camera");
						 camera.setUserCapability(cameraInfo
						 .getUserCapability());
						 camera.setCascadeFlag(cameraInfo.getCascadeFlag());
						 newIntent.removeExtra("Camera");
						 newIntent.putExtra("Camera", camera);
						 mActivity.setIntent(newIntent);
					}
				}

			}

		});
	}

	// 获取设备信息
	// cascadeFlag级联标识
	// gbSysCode国标编码
	private void getDeviceInfo(String deviceID, final String gbSysCode,
			final int cascadeFlag, final boolean isLive) {
		String sessionID = AppPreferences.getInstance().getSessionId();

		if (StringUtil.isBlank(sessionID)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("deviceID", deviceID);

		String url = String.format(Constants.URL.getDeviceInfo,
				Constants.URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url + "?" + params.toString());

		AsyncHttpExecute.getIns().execute(url, params,
				new NetCallBack(mActivity) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (deviceNetGetCallBack != null) {
							deviceNetGetCallBack.onFail();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						super.onSuccess(statusCode, headers, responseString);
						Logger2.i(TAG, "onSuccess response device--->"
								+ responseString);
						DeviceInfoBody body = (DeviceInfoBody) AsyncHttpExecute
								.getIns().parser(responseString,
										DeviceInfoBody.class);
						// 出错时以null回调，级联摄像机除外
						if ((body == null || body.getStatus() != 200 || body
								.getParams() == null)
								&& 1 != cascadeFlag) {
							// A non-cascade camera whose device lookup fails is reported as
							// onSuccess(null) rather than onFail, so receivers must handle a null
							// video; a camera with cascadeFlag 1 goes on even then.
							if (deviceNetGetCallBack != null) {
								deviceNetGetCallBack.onSuccess(null);
							}
							return;
						} else {
							// Example: cascadeFlag 1 and an unparseable body give body == null, so
							// deviceInfo becomes a fresh DeviceInfo and the video takes its device
							// fields from that empty object.
							deviceInfo = body != null ? body.getParams() : null;
							if (null == deviceInfo) {
								deviceInfo = new DeviceInfo();
							}
						}
						if (isLive) {
							liveVideo = new LocalVideo();
							processVideo(liveVideo, deviceInfo);
							liveVideo.setCascadeFlag(cascadeFlag);
							// The national-standard code is copied only for cascadeFlag 1; for any
							// other flag the video keeps no gbSysCode.
							if (1 == cascadeFlag) {
								liveVideo.setGbSysCode(gbSysCode);
							}
							Logger2.i(TAG, "getDeviceInfo,cascadeFlag="
									+ liveVideo.getCascadeFlag());
							if (deviceNetGetCallBack != null) {
								deviceNetGetCallBack.onSuccess(liveVideo);
							}
						} else {
							playBackVideo = new LocalVideo();
							processVideo(playBackVideo, deviceInfo);
							playBackVideo.setCascadeFlag(cascadeFlag);
							if (1 == cascadeFlag) {
								playBackVideo.setGbSysCode(gbSysCode);
							}
							// 录像类型：1定时录像，2移动侦测，4手动录像，16报警录像
							int[] types = { 1, 2, 4, 16 };
							// The recording query always uses these four types, whatever types the
							// caller passed to the playback entry points; the callback fires
							// later, from the query's response.
							queryRecoredInfo(startTime, endTime, types,
									cascadeFlag);
						}
					}
				});

	}

	/**
	 * Merges camera fields, device fields and login data into the given video. It also refreshes
	 * the static GUIDS through processGuid. Without login data it returns early, leaving auth,
	 * cnid and the MAG address and port unset.
	 */
	private void processVideo(LocalVideo video, DeviceInfo device) {
		LoginData logdinData = LoginInfoStore.getInstance().getLoginData();
		video.setName(cameraInfo.getName());
		video.setCamearID(cameraInfo.getSysCode());
		video.setDeviceID(cameraInfo.getDeviceID());
		video.setRecordPos(cameraInfo.getRecordPos());
		video.setDeviceName(device.getDeviceName());
		video.setDeviceType(device.getDeviceType());
		video.setIndexCode(device.getIndexCode());
		video.setPassword(device.getPassword());
		video.setPnid(cameraInfo.getDeviceNetID());
		video.setStreamType(streamType);
		video.setUserName(device.getUserName());
		processGuid();
		if (logdinData == null)
			return;
		MAGServer mag = logdinData.getMAGServer();
		video.setAuth(logdinData.getUserAuthority());
		video.setCnid(logdinData.getAppNetID());

		if (mag != null) {
			video.setDeviceMAGIP(mag.getMAGAddr());
			video.setDeviceMAGPort(mag.getMAGStreamSerPort());
		}
	}

	/**
	 * Parses the first comma-separated entry of recordPos as an int into the static MEDIUM_TYPE,
	 * e.g. "4,1" gives 4; a non-numeric first entry throws NumberFormatException.
	 */
	private void processStorageType() {
		String recordPos = cameraInfo.getRecordPos();
		if (!StringUtil.isBlank(recordPos)) {
			String[] guids = recordPos.split(",");
			if (guids.length > 0) {
				ConstantPlayBack.MEDIUM_TYPE = Integer.valueOf(guids[0]);
			}
		}
	}

	/**
	 * Replaces the static GUIDS only for a non-blank guid that splits into at least one part.
	 * Example: "a,b" gives two entries, while "," splits to an empty array because String.split
	 * drops trailing empty strings, so the previous GUIDS stay.
	 */
	private void processGuid() {
		String guid = cameraInfo.getGuid();
		if (!StringUtil.isBlank(guid)) {
			String[] guids = guid.split(",");
			if (guids.length > 0) {
				ConstantPlayBack.GUIDS = guids;
			}
		}
	}

	// 查询录像信息
	private void queryRecoredInfo(final Calendar startTime,
			final Calendar endTime, int[] types, final int cascadeFlag) {

		// Without login data or a MAG server the query is never sent and neither callback method
		// fires.
		LoginData data = LoginInfoStore.getInstance().getLoginData();
		if (data == null) {
			return;
		}
		MAGServer mag = data.getMAGServer();
		if (mag == null) {
			return;
		}

		StringBuffer stringBuffer = new StringBuffer();
		// Flag 0 builds the VRM query keyed by the camera's sysCode; any other flag builds the NCG
		// query keyed by gbSysCode.
		if (cascadeFlag == 0) {
			stringBuffer.append("<QueryCondition>");
			stringBuffer.append("<cameraindexcode>");
			stringBuffer.append(cameraInfo.getSysCode());
			stringBuffer.append("</cameraindexcode>");
			if (ConstantPlayBack.GUIDS != null
					&& ConstantPlayBack.GUIDS.length > 0) {
				// Picks the guid at GUIDINDEX. Example: with two guids and GUIDINDEX 2, the index
				// is out of range, so GUIDS[0] is sent and the index is reset to 0. A negative
				// index matches neither branch, so no Guid element is written.
				if (ConstantPlayBack.GUIDS.length < ConstantPlayBack.GUIDINDEX
						+ 1) {
					stringBuffer.append("<Guid>");
					stringBuffer.append(ConstantPlayBack.GUIDS[0]);
					stringBuffer.append("</Guid>");
					ConstantPlayBack.GUIDINDEX = 0;
				} else if (ConstantPlayBack.GUIDS.length > ConstantPlayBack.GUIDINDEX
						&& ConstantPlayBack.GUIDINDEX > -1) {
					stringBuffer.append("<Guid>");
					stringBuffer
							.append(ConstantPlayBack.GUIDS[ConstantPlayBack.GUIDINDEX]);
					stringBuffer.append("</Guid>");
				}
				// MEDIUM_TYPE is re-read from recordPos only when the index is 0; for other
				// indexes it keeps its earlier value. The element carries one less than that
				// value, so recordPos "4" gives StorageType 3.
				if (ConstantPlayBack.GUIDINDEX == 0) {
					processStorageType();
				}
				stringBuffer.append("<StorageType>");
				stringBuffer.append((ConstantPlayBack.MEDIUM_TYPE - 1));
				stringBuffer.append("</StorageType>");
			}
			// 存储类型为4时，时间以秒数传递
			if (ConstantPlayBack.MEDIUM_TYPE == 4) {
				// This changes the caller's startTime Calendar, not only this query.
				// getTimeInMillis does not depend on the zone, so the seconds are unchanged:
				// 1500000000123 ms is sent as 1500000000.
				startTime.setTimeZone(TimeZone
						.getTimeZone("Atlantic/Azores"));
				stringBuffer.append("<BeginTime>");
				stringBuffer.append((startTime.getTimeInMillis() / 1000));
				stringBuffer.append("</BeginTime>");
				stringBuffer.append("<EndTime>");
				stringBuffer.append((endTime.getTimeInMillis() / 1000));
				stringBuffer.append("</EndTime>");
			} else {
				// Every other storage type sends both times as text, formatted by
				// TimeConvert.formatVrmTime.
				stringBuffer.append("<BeginTime>");
				stringBuffer.append(TimeConvert.formatVrmTime(startTime));
				stringBuffer.append("</BeginTime>");
				stringBuffer.append("<EndTime>");
				stringBuffer.append(TimeConvert.formatVrmTime(endTime));
				stringBuffer.append("</EndTime>");
			}

			// Each record type becomes its own RecType element, in array order; a null or empty
			// array leaves out the RecTypes element.
			if (types != null && types.length > 0) {
				stringBuffer.append("<RecTypes>");
				for (int i = 0; i < types.length; i++) {
					stringBuffer.append("<RecType>");
					stringBuffer.append(types[(i)]);
					stringBuffer.append("</RecType>");
				}
				stringBuffer.append("</RecTypes>");
			}

			stringBuffer.append("</QueryCondition>");

		} else {

			// The NCG query always sends the same RecordPos, RecordType and index range (1 to 10),
			// whatever the storage data say.
			stringBuffer.append("<QueryCondition>");
			stringBuffer.append("<CameraIndexcode>");
			stringBuffer.append(cameraInfo.getGbSysCode());
			stringBuffer.append("</CameraIndexcode>");
			stringBuffer.append("<BeginTime>");
			stringBuffer.append(TimeConvert.formatNcgTime(startTime));
			stringBuffer.append("</BeginTime>");
			stringBuffer.append("<EndTime>");
			stringBuffer.append(TimeConvert.formatNcgTime(endTime));
			stringBuffer.append("</EndTime>");
			stringBuffer.append("<RecordPos>");
			stringBuffer.append("0");
			stringBuffer.append("</RecordPos>");
			stringBuffer.append("<RecordType>");
			stringBuffer.append("23");
			stringBuffer.append("</RecordType>");
			stringBuffer.append("<FromIndex>");
			stringBuffer.append(1);
			stringBuffer.append("</FromIndex>");
			stringBuffer.append("<ToIndex>");
			stringBuffer.append(10);
			stringBuffer.append("</ToIndex>");
			stringBuffer.append("</QueryCondition>");
		}

		// Any nonzero flag selects the NCG URL; both URLs are filled with the MAG address and its
		// HTTP port.
		String urlFuncName = Constants.URL.queryVrmRecording;
		if (cascadeFlag != 0) {
			urlFuncName = Constants.URL.queryNcgRecording;
		}

		String url = String.format(urlFuncName, mag.getMAGAddr(),
				mag.getMAGHttpSerPort());
		Logger2.i(TAG, "url---->" + url);
		Logger2.i(TAG, "params---->" + stringBuffer.toString());
		// Only cascadeFlag 1 switches the request type to 10, so a flag such as 2 sends the NCG
		// body and URL with type 13.
		int requestType = 13;
		if (1 == cascadeFlag) {
			requestType = 10;
		}

		// The application context is used rather than the activity, and the plain text handler
		// means NetCallBack's handling does not run for this request.
		AsyncHttpExecute.getIns().execute(MyApplication.getInstance()
				.getApplicationContext(), url, requestType,
				stringBuffer.toString(), new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

						Logger2.i(TAG,
								"onSuccess response queryRecoredInfo--->"
										+ responseString);
						// A false result records 5300, which replaces any code that
						// processRecordInfo set, such as 5301 for a blank response.
						if (processRecordInfo(responseString, startTime,
								endTime, cascadeFlag)) {
							if (deviceNetGetCallBack != null) {
								deviceNetGetCallBack.onSuccess(playBackVideo);
							}
						} else {
							ErrorsManager.getInstance().setLastError(5300);
							if (deviceNetGetCallBack != null) {
								deviceNetGetCallBack.onFail();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Logger2.i(TAG,
								"onSuccess response queryRecoredInfo--->"
										+ responseString);
						// A transport failure records 99991 and reports onFail.
						ErrorsManager.getInstance()
								.setLastError(99991);
						if (deviceNetGetCallBack != null) {
							deviceNetGetCallBack.onFail();
						}
					}
				});
	}

	// 分析返回的录像信息
	private boolean processRecordInfo(String result, Calendar startTime,
			Calendar endTime, final int cascadeFlag) {
		boolean flag = false;

		if (StringUtil.isBlank(result)) {
			ErrorsManager.getInstance().setLastError(5301);
			return false;
		}

		// The cut runs from the start of "<Params>" up to, but not including, "</Params>". start >
		// 0 also fails when the tag is at index 0 or missing (-1), so such responses fall through
		// and return false.
		int start = result.indexOf("<Params>");
		int end = result.indexOf("</Params>");
		if (start > 0 && start < end) {
			String param = result.substring(start, end);
			Logger2.i(TAG, "after substring, result=" + param);
			if (cascadeFlag == 0) {
				RecordBody body = (RecordBody) AsyncHttpExecute.getIns().parser(
						param, RecordBody.class);
				if(body == null){
					ErrorsManager.getInstance().setLastError(5300);
					return false;
				}
				// A bComplete of 0 counts as failure even when results are present.
				if (body.getBComplete() == 0) {
					return false;
				}
				// A complete response with no query result still returns true and leaves any
				// earlier record info in LoginInfoStore.
				if (body.getQueryResult() != null) {
					LoginInfoStore.getInstance().setRecordInfo(body.getQueryResult());
				}
				return true;
			} else {
				MagMessageNcgParams ncgParams = (MagMessageNcgParams) AsyncHttpExecute
						.getIns().parser(param, MagMessageNcgParams.class);
				if (ncgParams == null) {
					ErrorsManager.getInstance().setLastError(5300);
					return false;
				}
				// Each message contributes one segment with its begin time, end time and record
				// type, kept in message order; the new list replaces the stored record info.
				if (ncgParams.getBComplete() != 0) {
					List<Message> msgList = ncgParams.getMessages();
					if (msgList != null && msgList.size() > 0) {
						RecordInfo mRecordInfo = new RecordInfo();
						RecordSegment mRecordSegment;
						MagMessageNcgItem msgItem;
						LinkedList<RecordSegment> recordSegmentList = new LinkedList<RecordSegment>();
						for (Message message : msgList) {
							msgItem = message.getPack().getFile()
									.getFileInfolist().getItem();
							mRecordSegment = new RecordSegment();
							mRecordSegment.setBeginTime(msgItem.getBeginTime());
							mRecordSegment.setEndTime(msgItem.getEndTime());
							mRecordSegment
									.setRecordType(msgItem.getRecordType());

							recordSegmentList.add(mRecordSegment);
						}
						mRecordInfo.setSegmentList(recordSegmentList);
						LoginInfoStore.getInstance().setRecordInfo(mRecordInfo);
						flag = true;
					} else {
						Logger2.i(TAG, "msgList is empty!");
						return false;
					}
				} else {
					Logger2.i(TAG, "ncgParams.getBComplete is 0!");
					return false;
				}
				return true;
			}
		}

		// Reached only when the Params tags were not found in a usable order, so flag is still
		// false.
		return flag;
	}

	/**
	 * 获取直播的视屏
	 */
	public void getLiveVideoInfo(int streamType) {
		// Stores the stream type first, because processVideo reads the field when the device
		// response arrives.
		this.streamType = streamType;
		// 发起网络请求
		getCameraInfo(sysCode, cameraID, true);
	}

	/**
	 * 获取回放的视频
	 */
	public void getPlayBackVideo(Calendar startTime, Calendar endTime,
			int[] types) {

		// 发起网络请求
		this.startTime = startTime;
		// Both times must be stored before the request, because the device info callback reads
		// these fields to build the recording query.
		this.endTime = endTime;
		getCameraInfo(sysCode, cameraID, false);

	}

	/**
	 * 获取消息展示录像
	 */
	public void getMsgPlayBackVideo(Calendar startTime, Calendar endTime,
			int[] types, String guid, String recordPos) {

		// Same flow as getPlayBackVideo, except that the camera's guid and recordPos are replaced
		// by the message's own values.
		this.startTime = startTime;
		this.endTime = endTime;
		// 发起网络请求
		getMsgCameraInfo(sysCode, cameraID, false, guid, recordPos);
	}

	/**
	 * 获取消息录像对应的Camera信息，并以传入的guid和录像位置覆盖
	 */
	private void getMsgCameraInfo(String sysCode, String cameraID,
			boolean isLive, final String guid, final String recordPos) {

		// Repeats the camera info request of getCameraInfo, but does not update the activity
		// intent. It overrides guid and recordPos before the device lookup, so processGuid and
		// processStorageType read the caller's values.
		String sessionID = AppPreferences.getInstance().getSessionId();

		if (StringUtil.isBlank(sessionID)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionID", sessionID);
		params.put("sysCode", sysCode);
		params.put("cameraID", cameraID);
		String url = String.format(Constants.URL.getCameraInfo,
				Constants.URL.getCommon_url());
		Logger2.i(TAG, "url--->" + url + "?" + params.toString());

		AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(
				mActivity) {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (deviceNetGetCallBack != null) {
					deviceNetGetCallBack.onFail();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Logger2.i(TAG, "onSuccess response getCameraInfo--->"
						+ responseString);
				CameraInfoBody body = (CameraInfoBody) AsyncHttpExecute.getIns()
						.parser(responseString, CameraInfoBody.class);

				if (body == null || body.getStatus() != 200) {
					if (deviceNetGetCallBack != null) {
						deviceNetGetCallBack.onFail();
					}
					ErrorsManager.getInstance().setLastError(5609);
					return;
				}

				cameraInfo = body.getParams();
				if (cameraInfo != null) {
					cameraInfo.setGuid(guid);
					cameraInfo.setRecordPos(recordPos);
					getDeviceInfo(cameraInfo.getDeviceID(),
							cameraInfo.getGbSysCode(),
							cameraInfo.getCascadeFlag(), isLive);
				}

			}

		});
	}

	public LocalVideo getPlayBackVideo() {
		return playBackVideo;
	}

	public void setPlayBackVideo(LocalVideo playBackVideo) {
		this.playBackVideo = playBackVideo;
	}

	/**
	 * onSuccess may receive null when a non-cascade device lookup fails. No method is called when
	 * the session or login data are missing.
	 */
	public interface IDeviceNetGetCallBack {
		/**
		 * 成功时的回调
		 */
		void onSuccess(LocalVideo data);

		/**
		 * 出错时的回调
		 */
		void onFail();
	}
}
