/*
 * Holds app-wide settings as mutable statics: client and minimum server version text, default
 * server type, address and timeout, plus request path templates in Urls. The path constants are
 * format strings with %s placeholders (the mag paths also have %d), and they must be filled, for
 * example with String.format, before use. They are joined once, when Urls is first loaded. The
 * server base comes from setServerUrl when one is set, otherwise from the stored preference
 * address. Version text is parsed to a number on demand, and PasswordLevel loads the localized
 * strength labels.
 */
package com.pelnezo.ivms8700.api;

import android.content.res.Resources;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.util.StringUtil;

/**
 * 应用配置
 */
public final class AppConfig {
	/** 客户端版本号 */
	public static String clientVersion = "2.6";
	/** webstomp版本号 */
	public static String webVersion = "2.81";

	/** 支持的最小服务端版本号 */
	public static String minVersion = "2.5";

	/** 默认连接服务端类型 */
	public static int serverType = 0;

	/** 默认用户链接的服务器地址 */
	public static String serverAddress = "";

	/** 超时时长 */
	public static int timeoutSeconds = 15;
	
	/** 通用接口 */
	public static final class Urls{
		/** 服务器地址 */
		private static String serverBaseUrl;
		/** URL格式 */
		public static String urlFormat = "https://%s:%d/sys.do";
		/** 接口基本路径 */
		private static String apiBasePath = "%s/msp/mobile/";
		private static String magBasePath = "%s:%d/mag/";
		/**
		 * Holds the same mag endpoints under the mobile path, with one %s and no scheme or port of
		 * its own, so the mobile* URLs below take a single value, as the apiBasePath ones do.
		 */
		private static String mobileMagBasePath = "%s/msp/mobile/mag/";
		/**hpns专用路径*/
		private static String hpnsBasePath = "%s/msp/mobile/hpns";
		/** 获取根节点 */
		public static final String rootNodeUrl = apiBasePath
				+ "getRootNodeBySyscode";
		/** 获取区域下的资源列表 */
		public static final String resourceFromRegionUrl = apiBasePath
				+ "getResourceFromRegion";
		/** 搜索资源列表 */
		public static final String searchResourceUrl = apiBasePath + "searchResource";
		/** 获取新版本信息 */
		public static final String newVersionInfoUrl = apiBasePath
				+ "getNewVersionInfo";
		/** 登录 */
		public static final String loginUrl = apiBasePath + "login";
		/** 登出 */
		public static final String logoutUrl = apiBasePath + "logout";
		/** 获取设控中心列表 */
		public static final String controlUnitUrl = apiBasePath + "getControlUnit";
		/** 获取区域信息 */
		public static final String regionUrl = apiBasePath + "getRegion";
		/** 获取视频资源 */
		public static final String cameraUrl = apiBasePath + "getCamera";
		/**获取镜头信息*/
        public static final String cameraInfoUrl = apiBasePath + "getCameraInfo";
		/** 获取设备信息 */
		public static final String deviceInfoUrl = apiBasePath + "getDeviceInfo";
		/** VRM云台控制 */
		public static final String ptzUrl = "http://" + magBasePath + "ptz";

		/**获取萤石云Token*/
		public static final String ezvizTokenUrl = apiBasePath + "getEzvizToken";

		/** NCG云台控制 */
		public static final String ncgPtzUrl = "http://" + magBasePath + "ncgPtz";
		
		/** VRM录像拖动 */
		public static final String vrmRecordingUrl = "http://" + magBasePath + "queryVrmRecording";
		/** NCG录像拖动 */
		public static final String ncgRecordingUrl = "http://" + magBasePath + "queryNcgRecording";
		
		/** 获取门禁信息 */
		public static final String doorUrl = apiBasePath + "getDoor";
		
		/** 获取门禁详细信息 */
		public static final String doorInfoUrl = apiBasePath + "getDoorInfo";
		
		/** 门禁控制 */
		public static final String controlDoorUrl = apiBasePath + "controlDoor";
        /** 获取未读消息数 */
        public static final String unreadMsgCountUrl = apiBasePath + "getUnreadMsgCount";
		/** 获取消息列表 */
		public static final String msgListUrl = apiBasePath + "getMsgList";
		/** 获取历史消息列表 */
		public static final String msgHistoryListUrl = apiBasePath + "getMsgHistoryList";
		/** 获取消息详情 */
		public static final String msgDetailUrl = apiBasePath + "getMsgDetail";

		/** 消息确认 */
		public static final String checkMsgUrl = apiBasePath + "checkMsg";
		/** 事件验证 */
		public static final String eventVerifyUrl = apiBasePath + "eventVerify";
		
		/**发送客户端注册ID*/
		public static final String sendTokenIdUrl = apiBasePath + "sendTokenID";
		
		/**删除本地注册ID*/
		public static final String removeTokenIdUrl = apiBasePath + "removeTokenID";
		
		/**修改密码*/
		public static final String modifyPasswordUrl = apiBasePath + "modifyPassword";
		
		/**登录失败再次修改密码*/
		public static final String loginModifyPasswordUrl = apiBasePath + "loginModifyPassword";
		
		/**获取图形验证码*/
		public static final String captchaUrl = apiBasePath + "fetchCaptcha";
		
		/**获取访客信息*/
		public static final String visitorInfoUrl = apiBasePath + "getVisitorInfo";
		
		/**预约*/
		public static final String visitorRegisterUrl = apiBasePath + "visitorRegister";
		
		/** 部门 */
		public static final String departmentUrl = apiBasePath + "getDepartment";
		
		/** 访客身份 */
		public static final String visitorIdentityUrl = apiBasePath + "getVisitorIdentity";
		
		/**获取萤石云账号信息*/
		public static final String ezvizAccountUrl = apiBasePath + "getEzvizAccount";
		
		/**获取accessToken*/
		public static final String authTokenUrl = apiBasePath + "getAuthToken";
		
		/** VRM设备登录注册 */
		public static final String registerUrl = "http://" + magBasePath + "register";
		
		/** VRM设备退出登录*/
		public static final String logoutMagUrl = "http://" + magBasePath + "logout";

        /** 查看图片*/
        public static final String picUrl = apiBasePath + "getPic";

		/** 查询车辆信息 */
		public static final String carInfoUrl = apiBasePath + "searchCarInfo";

		/** 日志查询 */
		public static final String logListUrl = apiBasePath + "getLogList";

		/** 查询事件详情 */
		public static final String eventInfoUrl = apiBasePath + "getEventInfo";

		/** 添加处警意见 */
		public static final String addHandleOpinionUrl = apiBasePath + "addHandleOpinion";

		/** 标记事件状态 */
		public static final String markStateUrl = apiBasePath + "markState";

		/** 查询处警意见 */
		public static final String handleOpinionListUrl = apiBasePath + "getHandleOpinionList";

		/**获取子系统列表*/
		public static final String subsystemFromControlUnitUrl= apiBasePath + "getSubsystemFromControlUnit";
		/**获取防区列表*/
		public static final String zoneFromSubsystemUrl = apiBasePath + "getZoneFromSubsystem";
		/**获取防区列表（区域）*/
		public static final String zoneFromRegionUrl = apiBasePath + "getZoneFromRegion";
		/**布撤防*/
		public static final String controlSubsystemUrl = apiBasePath + "controlSubsystem";
		/**消除报警*/
		public static final String controlZoneUrl = apiBasePath + "controlZone";
		/**获取状态*/
		public static final String statusBySyscodeUrl = apiBasePath + "getStatusBySyscode";
		/**密码强度验证*/
		public static final String passwordLevelUrl = apiBasePath + "fetchPasswordLevel";

		/** 获取电子地图详情请求地址 */
		public static final String mapDetailUrl = apiBasePath + "getMapDetail";
		/** 获取静态电子地图信息列表请求地址 */
		public static final String staticMapTreeUrl = apiBasePath + "getStaticMapTree";
		/** 获取车辆路线请求地址 */
		public static final String gpsDeviceRouteUrl = apiBasePath + "getGPSDeviceRoute";

		 /**获取摄像头列表*/
		public static final String camerasUrl = apiBasePath + "getCameras";
		/**获取hpns服务器地址**/
		public static final String hpnsUrl = hpnsBasePath;

		/**移动组件服务注册接口**/
		public static final String mobileRegisterUrl = mobileMagBasePath +"register";

		/**移动组件服务退出登录接口**/
		public static final String mobileLogoutUrl = mobileMagBasePath + "logout";
		/**移动组件服务VRM云台控制**/
		public static final String mobilePtzUrl = mobileMagBasePath + "ptz";
		/**移动组件服务NCG云台控制**/
		public static final String mobileNcgPtzUrl = mobileMagBasePath + "ncgPtz";
		/**移动组件服务VRM录像拖动**/
		public static final String mobileVrmRecordingUrl = mobileMagBasePath + "queryVrmRecording";
		/**移动组件服务NCG录像拖动**/
		public static final String mobileNcgRecordingUrl = mobileMagBasePath + "queryNcgRecording";

		/**获取服务器地址*/
		public static String getServerUrl(){
			// Starts as null, so if reading the preference throws, the caller gets null rather
			// than an exception.
			String serverUrl = null ;
			try{
				// A non-blank base set by setServerUrl takes priority; if it is blank or was never
				// set, the saved preference address is used instead.
				if(!StringUtil.isBlank(serverBaseUrl)){
					serverUrl = serverBaseUrl;//获取动态服务器地址
				}else {
					serverUrl = AppPreferences.getInstance().getServerAddr();//本地
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			return serverUrl;
		}

		/**以主机和端口设置服务器地址, 地址以"https://"开头
		 * @param host
		 * @param port
		 */
		public static void setServerUrl(String host, String port){
			serverBaseUrl = "https://"+host+":"+port;
		}

		/** 用于发送App具体的实际操作日志 */
		public static final String appControlLogUrl = apiBasePath + "addAppControlLog";
	}

	/**
	 * 转换当前客户端版本号
	 */
	public static double getVersionNumber() {
		// This fallback is used when clientVersion is null or not a number, and it equals the
		// value resetVersion writes.
		double number = 2.1;
		try {
			// For example, "2.6" parses to 2.6, while a two-dot text such as "2.6.1" throws
			// NumberFormatException and leaves 2.1.
			number = Double.valueOf(clientVersion);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return number;
	}

	/**
	 * 恢复版本号为默认的较低版本号
	 */
	public static void resetVersion() {
		// After this call, getVersionNumber returns 2.1 and every read of clientVersion sees "2.1"
		// until it is assigned again.
		clientVersion = "2.1";
	}
	
	/**
	 * Interface fields are implicitly public static final, so these labels are read from resources
	 * once, when the interface is first used, and keep that language for the rest of the process.
	 */
	public interface PasswordLevel{
		/**
		 * MyApplication.getInstance() must return the running application by the time any label is
		 * first read.
		 */
		Resources resources=MyApplication.getInstance().getResources();
		String dangerousLevelText=resources.getString(R.string.pswd_level_dangerous);
	    String lowLevelText=resources.getString(R.string.pswd_level_low);
	    String midLevelText=resources.getString(R.string.pswd_level_mid);
	    String highLevelText=resources.getString(R.string.pswd_level_high);
	    
	}
}
