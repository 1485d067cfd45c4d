/*
 * Persists app settings in one private SharedPreferences file, reached through a single lazily
 * created instance. Each setter opens an editor, writes its key and calls apply, so the change is
 * visible in memory at once and reaches disk in the background. Each getter returns a fixed
 * default when its key is absent. Besides plain values, the class keeps a separator-joined list of
 * server addresses, a log index that wraps at 10, and a skin number that maps to theme style
 * resources.
 */
package com.pelnezo.ivms8700.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.util.StringUtil;

public class AppPreferences {
	
	/** 服务器地址 */
	private static final String SERVERADDR_KEY = "server_addr";

	/** 是否自动登录 */
	private static final String AUTOLOGIN_KEY = "auto_login";

	/** 用户名 */
	private static final String NAME_KEY = "name";
	
	/** 用户密码 */
	private static final String PSW_KEY = "psw";
	
	/** 密码安全级别 */
	private static final String PSW_LEVEL_KEY = "psw_level";
	
	/** 会话ID */
	private static final String SESSION_ID_KEY = "sessionId";
	
	/** 清晰度类型 */
	private static final String STREAM_TYPE_KEY = "stream_type";
	
	/**
	 * Key for the flag behind isLogCheck and setLogCheck, which reads as false until set.
	 */
	private static final String IS_LOG_CHECK_KEY = "IsLogCheck";
	
	/** 消息推送是否开启*/
	private static final String IS_MESSAGE_PUSH_KEY = "is_message_push";
	
	/**
	 * Key for the decode flag; while it is true, CallbackAction and PreviewAction show a
	 * not-supported toast instead of acting.
	 */
	private static final String IS_DECODE_KEY = "is_decode";
	
	/** 推送服务器Ip*/
	private static final String PUSH_IP_KEY = "push_ip";
	
	/** XMPP服务器端口号*/
	private static final String XMPP_PORT_KEY = "XMPP_port";
			
	/** XMPP服务器IP*/	
	private static final String XMPP_IP_KEY = "XMPP_ip";
					
	/** 推送服务器端口号*/
	private static final String PUSH_PORT_KEY = "push_port";
	
	/** 设备ID*/
	private static final String DEVICE_ID_KEY = "device_id";
	
	/** VERSION CODE */
	private static final String VERSION_CODE_KEY = "VersionCode";
	
	/** 日志索引(索引值是10的时候，该索引重置为0) */
	private static final String LOGS_INDEX_KEY = "LogsIndex";
	
	/** 服务器地址集合key */
	private static final String SERVERADDRS_KEY = "server_addrS";
	
	/** 服务器地址分隔符*/
	private static final String SERVERADDRS_SEPARATOR = "#";
	
	/**皮肤更改项 0:默认; 1:绿色 2:蓝色  */
	private static final String CURRENT_SKIN = "currentskin";
	
	/** 默认APP主题id*/
	private static final int DEFAULT_APP_THEME = R.style.AppTheme;
	
	/** 默认StyledIndicators主题id*/
	private static final int DEFAULT_STYLEDINDICATORS_THEME = R.style.StyledIndicators;
	
	/** EZVIZ appkey */
	private static final String EZAPP_KEY = "ezAppKey";
	
	/** 是否直连模式查看萤石云实时视频 */
	private static final String IS_EZPREVIEW_DIRECT = "is_ez_preview_direct";
	
	/** 是否直连模式回放萤石云录像 */
	private static final String IS_EZPLAYBACK_DIRECT = "is_ez_playback_direct";
	
	/** 启动页设置 是否设置启动默认启动页 */
	private static final String IS_DEFAULT_START_SET = "is_default_start_set";
	
	/** 启动页设置 默认启动页Tab */
	private static final String DEFAULT_START_PAGE = "default_start_type";
	
	/** 游客模式 是否已登录成功*/
	private static final String VISITOR_IS_LOGIN_SUCCESS = "visitor_login_success";
	
	/**是否设置过车流统计视图*/
	private static final String IS_TRAFFIC_VIEW_SET = "is_traffic_view_set";
	
	/**是否显示智能检索查询详情*/
	private static final String IS_SHOW_SMART_DETAIL = "is_show_smart_detail";

	/** 预览/回放查询监控点信息时是否携带监控点ID */
	private static final String IS_LIVE_CAMERA_ID_ENABLED = "is_live_camera_id_enabled";
	/**
	 * This class only reads this key and the live one above, and both read as false when absent.
	 */
	private static final String IS_PLAYBACK_CAMERA_ID_ENABLED = "is_playback_camera_id_enabled";

	/**
	 * Opened once in the constructor, and every accessor reads or writes through it.
	 */
	private SharedPreferences prefs;

	/**
	 * Holder idiom: the instance is built the first time getInstance touches Holder, and JVM class
	 * initialization makes that happen once, even with concurrent callers.
	 */
	private static class Holder {
		
		private static final AppPreferences instance = new AppPreferences();
	}

	/**
	 * Relies on MyApplication.getInstance() already returning the application, so the first
	 * getInstance call has to come after the application object exists.
	 */
	private AppPreferences() {
		// 构造私有SharePreferences
		prefs = MyApplication.getInstance().getSharedPreferences("hikvision_conf", Context.MODE_PRIVATE);
	}
	
	public static AppPreferences getInstance() {
		return Holder.instance;
	}

	public void setServerAddr(String value) {
		Editor editor = prefs.edit();
		editor.putString(SERVERADDR_KEY, value);
		editor.apply();
	}

	public String getServerAddr() {
		return prefs.getString(SERVERADDR_KEY, "");
	}

	public void setAutoLogin(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(AUTOLOGIN_KEY, value);
		editor.apply();
	}

	public boolean isAutoLogin() {
		return prefs.getBoolean(AUTOLOGIN_KEY, false);
	}

	public String getName() {
		return prefs.getString(NAME_KEY, "");
	}

	public void setName(String value) {
		Editor editor = prefs.edit();
		editor.putString(NAME_KEY, value);
		editor.apply();
	}

	public String getPsw() {
		return prefs.getString(PSW_KEY, "");
	}

	public void setPsw(String value) {
		Editor editor = prefs.edit();
		editor.putString(PSW_KEY, value);
		editor.apply();
	}

	public int getPswLevel() {
		return prefs.getInt(PSW_LEVEL_KEY, 0);
	}

	public void setPswLevel(int value) {
		Editor editor = prefs.edit();
		editor.putInt(PSW_LEVEL_KEY, value);
		editor.apply();
	}
	
	public String getSessionId() {
		return prefs.getString(SESSION_ID_KEY, "");
	}
	
	public void setSessionId(String value) {
		Editor editor = prefs.edit();
		editor.putString(SESSION_ID_KEY, value);
		editor.apply();
	}

	public int getStreamType() {
		// An unset stream type reads as 3, not 0.
		return prefs.getInt(STREAM_TYPE_KEY, 3);
	}

	public void setStreamType(int value) {
		Editor editor = prefs.edit();
		editor.putInt(STREAM_TYPE_KEY, value);
		editor.apply();
	}

	public void setLogCheck(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_LOG_CHECK_KEY, value);
		editor.apply();
	}

	public boolean isLogCheck() {
		return prefs.getBoolean(IS_LOG_CHECK_KEY, false);
	}

	public void setMessagePush(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_MESSAGE_PUSH_KEY, value);
		editor.apply();
	}

	public boolean isMessagePush() {
		// Message push reads as enabled when unset, unlike most flags here, which default to
		// false.
		return prefs.getBoolean(IS_MESSAGE_PUSH_KEY, true);
	}
	
	public boolean isDecode() {
		return prefs.getBoolean(IS_DECODE_KEY, false);
	}

	public void setDecode(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_DECODE_KEY, value);
		editor.apply();
	}
	
	public void setPushIp(String value) {
		Editor editor = prefs.edit();
		editor.putString(PUSH_IP_KEY, value);
		editor.apply();
	}
	
	public String getPushIp() {
		return prefs.getString(PUSH_IP_KEY, "");
	}
	
	public void setXmppPort(int value) {
		Editor editor = prefs.edit();
		editor.putInt(XMPP_PORT_KEY, value);
		editor.apply();
	}
	
	public int getXmppPort() {
		return prefs.getInt(XMPP_PORT_KEY, 0);
	}
	
	public void setXmppIp(String value) {
		Editor editor = prefs.edit();
		editor.putString(XMPP_IP_KEY, value);
		editor.apply();
	}
	
	public String getXmppIp() {
		return prefs.getString(XMPP_IP_KEY, "");
	}

	public void setPushPort(int value) {
		Editor editor = prefs.edit();
		editor.putInt(PUSH_PORT_KEY, value);
		editor.apply();
	}
	
	public int getPushPort() {
		return prefs.getInt(PUSH_PORT_KEY, 0);
	}
	
	public void setDeviceId(String value) {
		Editor editor = prefs.edit();
		editor.putString(DEVICE_ID_KEY, value);
		editor.apply();
	}
	
	public String getDeviceId() {
		return prefs.getString(DEVICE_ID_KEY, "");
	}
	
	/**
	 * Reads as 0 when no version code has been stored yet.
	 */
	public int getVersionCode () {
		return prefs.getInt(VERSION_CODE_KEY, 0);
	}
	
	public void setVersionCode (int value) {
		Editor editor = prefs.edit();
		editor.putInt(VERSION_CODE_KEY, value);
		editor.apply();
	}
	
	public int getLogsIndex() {
		return prefs.getInt(LOGS_INDEX_KEY, 0);
	}
	
	public void setLogsIndex(int value) {
		// Wraps the index so that storing 10 saves 0; a caller that increments 9 therefore reads 0
		// next. Values above 10 or below 0 are stored unchanged.
		if (value == 10) {
			value = 0;
		}
		Editor editor = prefs.edit();
		editor.putInt(LOGS_INDEX_KEY, value);
		editor.apply();
	}
	
	/** 添加一个服务器地址 到偏好设置 */
	public void addServerAddress(String serverAddress) {
		// Blank input is ignored, and the stored list stays as it is.
		if (!StringUtil.isBlank(serverAddress)) {
			boolean isFind = false;
			String serverStr = "";
			// Rebuilds the whole stored string. Blank pieces are dropped, each kept address gets a
			// trailing '#', and the new address is appended only if no equal entry exists. For
			// example, with 'a#b#' stored, adding 'c' stores 'a#b#c#', while adding 'a' rewrites
			// 'a#b#' unchanged.
			String[] addressList = getServerAddrList();
			if (addressList != null && addressList.length > 0) {
				for (String address : addressList) {
					if (StringUtil.isBlank(address)) {
						continue;
					}
					// An exact, case-sensitive match; the loop keeps going so every existing entry
					// is still copied.
					if (serverAddress.equals(address)) {//当前地址已存在于列表中
						isFind = true;
					}
					serverStr += address;
					serverStr += AppPreferences.SERVERADDRS_SEPARATOR;
				}
			}
			if (!isFind) {//当前地址不存在于列表中
				serverStr += serverAddress;
				serverStr += AppPreferences.SERVERADDRS_SEPARATOR;
			}
			Editor editor = prefs.edit();
			editor.putString(SERVERADDRS_KEY, serverStr);
			editor.apply();
		}
	}
	
	/**获取服务器地址列表*/
	public String[] getServerAddrList() {
		String addrSrc = getServerAddrString();
		// '#' has no special meaning in split's regular expression, so it splits literally. Split
		// drops trailing empty pieces, so 'a#b#' gives [a, b], and an unset value gives one empty
		// element, which addServerAddress skips as blank.
		return addrSrc.split(SERVERADDRS_SEPARATOR);
	}
	
	/**获取服务器地址字符串（以SERVERADDRS_SEPARATOR分隔）*/
	public String getServerAddrString() {
		// In the form written by addServerAddress, each address is followed by the separator,
		// including the last one.
		return prefs.getString(SERVERADDRS_KEY, "");
	}
	
	public void setCurrentSkin (int value) {
		Editor editor = prefs.edit();
		editor.putInt(CURRENT_SKIN, value);
		editor.apply();
	}
	
	public int getCurrentSkin () {
		return prefs.getInt(CURRENT_SKIN, 0);
	}
	
	public int getAppTheme() {
		// Skins 0, 1 and 2 map to the default, green and blue app themes. Any other stored number
		// falls to DEFAULT_APP_THEME, the same style as skin 0.
		switch (getCurrentSkin()) {
		case 0:
			return R.style.AppTheme;
		case 1:
			return R.style.AppTheme_Green;
		case 2:
			return R.style.AppTheme_Blue;
		default:
			break;
		}
		return DEFAULT_APP_THEME;
	}
	
	public int getStyledIndicatorsTheme() {
		// Same skin mapping as getAppTheme, applied to the StyledIndicators styles, with unknown
		// numbers falling back to the skin 0 style.
		switch (getCurrentSkin()) {
		case 0:
			return R.style.StyledIndicators;
		case 1:
			return R.style.StyledIndicators_Green;
		case 2:
			return R.style.StyledIndicators_Blue;
		default:
			break;
		}
		return DEFAULT_STYLEDINDICATORS_THEME;
	}
	
	public void setEzAppKey(String value) {
		Editor editor = prefs.edit();
		editor.putString(EZAPP_KEY, value);
		editor.apply();
	}
	
	public String getEzAppKey() {
		return prefs.getString(EZAPP_KEY, "");
	}

	public void setEzPreviewDirect(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_EZPREVIEW_DIRECT, value);
		editor.apply();
	}

	public boolean isEzPreviewDirect() {
		// Both direct-mode flags read as true when unset.
		return prefs.getBoolean(IS_EZPREVIEW_DIRECT, true);
	}
	
	public void setEzPlaybackDirect(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_EZPLAYBACK_DIRECT, value);
		editor.apply();
	}

	public boolean isEzPlaybackDirect() {
		return prefs.getBoolean(IS_EZPLAYBACK_DIRECT, true);
	}
	
	public boolean isDefaultStartSet() {
		return prefs.getBoolean(IS_DEFAULT_START_SET, false);
	}

	public void setDefaultStartSet(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_DEFAULT_START_SET, value);
		editor.apply();
	}
	
	public void setDefaultStartType(int value) {
		Editor editor = prefs.edit();
		editor.putInt(DEFAULT_START_PAGE, value);
		editor.apply();
	}
	
	public int getDefaultStartType() {
		// Reads as 0 when no default start page has been chosen.
		return prefs.getInt(DEFAULT_START_PAGE, 0);
	}
	
	public boolean isVisitorLoginSuccess() {
		// Reads as false until setVisitorLoginSuccess stores true.
		return prefs.getBoolean(VISITOR_IS_LOGIN_SUCCESS, false);
	}
	
	public void setVisitorLoginSuccess(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(VISITOR_IS_LOGIN_SUCCESS, value);
		editor.apply();
	}
	
	public void setTrafficViewSet(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_TRAFFIC_VIEW_SET, value);
		editor.apply();
	}
	
	public boolean isTrafficViewSet() {
		return prefs.getBoolean(IS_TRAFFIC_VIEW_SET, false);
	}
	
	public boolean isShowSmartDetail() {
		return prefs.getBoolean(IS_SHOW_SMART_DETAIL, false);
	}
	
	public void setShowSmartDetail(boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(IS_SHOW_SMART_DETAIL, value);
		editor.apply();
	}

	public boolean isLiveCameraIdEnabled() {
		return prefs.getBoolean(IS_LIVE_CAMERA_ID_ENABLED, false);
	}

	public boolean isPlaybackCameraIdEnabled() {
		return prefs.getBoolean(IS_PLAYBACK_CAMERA_ID_ENABLED, false);
	}
}
