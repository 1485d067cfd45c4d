/*
 * Gathers the app's shared constants: intent extra keys, broadcast action strings, numeric codes
 * for messages, resources, alarms, login and update results, and server endpoint templates. Most
 * values are interface fields or static finals built from literals, so the compiler inlines them
 * where they are used. PswdLevel reads localized labels from the application's resources when it
 * is first initialized, so its string fields need the application object to exist already. URL
 * holds the server base address, which is set through setCommon_url or taken from stored
 * preferences. Its endpoint fields are format templates whose %s and %d placeholders callers fill
 * with String.format.
 */
package com.pelnezo.ivms8700.constant;

import android.content.res.Resources;

import com.pelnezo.ivms8700.util.StringUtil;
import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.config.AppPreferences;

/**
 * Constants for entire system
 */
public final class Constants {

    /**
     * Not final, so any code can reassign it, and readers see whatever value is current when they
     * read it.
     */
    public static String LOG_TAG = "ivms8700";

    public static String VERSION = "2.3";

    /**
     * The private constructor stops anyone creating an instance; every member is reached
     * statically.
     */
    private Constants() {
    }

    // ************* IntentKey ***********//

    public static interface IntentKey {

        /**
         * Interface fields are implicitly public static final. The code that puts an extra and the
         * code that reads it must use the same key, or the read finds nothing.
         */
        public static String ControlUnit = "ControlUnit";
        public static String Region = "Region";
        public static String Camera = "Camera";
        public static String CameraDetail = "CameraDetail";
        public static String Door = "Door";
        public static String DoorDetail = "DoorDetail";
        public static String CarNum = "CarNum";
        public static String Message = "Message";
        public static String MsgState = "MsgState";
        public static String CommentsSum = "CommentsSum";
        public static String ForgetGesture = "ForgetGesture";
        public static String RemoveGestureView = "RemoveGestureView";
        public static String CancelGesture = "CancelGesture";
        public static String SubResource = "SubResource";
        public static String ShowChooseNotice = "ShowChooseNotice";

        public static String HandleNewLivePlaybackUI = "HandleNewLivePlaybackUI";

    }

    // ************* 属性 ***********//

    public static final String MIMETYPE = "mimeType";

    /**
     * Forms a key and value pair with MIMETYPE, giving mimeType and json.
     */
    public static final String MIMETYPE_VALUE = "json";

    public static final String DB_NAME = "collect_db";

    // ************* BroadcastAction ***********//
    public static class BroadcastAction {
        /**
         * This prefix ends in a dot and is joined to most actions below. For example, finish
         * resolves to "com.pelnezo.ivms8700.gesture_set_finish", so the broadcast string differs
         * from the field name.
         */
        public static final String package_name = "com.pelnezo.ivms8700.";

        public static final String ACTION_MSG_DETAIL_REFRESH = package_name + "msg_new_detail_refresh";
        public static final String ACTION_MSG_STATE_REFRESH = package_name + "msg_new_state_refresh";
        public static final String ACTION_MSG_COMMENTS_REFRESH = package_name + "msg_new_comments_refresh";

        /**
         * Written as a full literal with a colon separator instead of being built from
         * package_name, so it does not follow the pattern of the other actions.
         */
        public static final String ACTION_MSG_LIST_REFRESH = "com.pelnezo.ivms8700.MsgListRefreshReceiver:ACTION_MSG_LIST_REFRESH";

        public static final String clear_gesture_password = package_name + "clear_gesture_password";
        public static final String confirm_gesture_password = package_name + "confirm_gesture_password";
        public static final String forget_gesture_password = package_name + "forget_gesture_password";
        public static final String finish = package_name + "gesture_set_finish";
        
        public static final String door_collect_list_refresh = package_name + "door_collect_list_refresh";
        public static final String camera_collect_list_refresh = package_name + "camera_collect_list_refresh";
        public static final String door_status_refresh = package_name + "door_status_refresh";
        public static final String camera_status_refresh = package_name + "camera_status_refresh";
        /**
         * Intents match on the string value, not the field name, so senders and receiver filters
         * should both refer to this field rather than retyping the text.
         */
        public static final String msg_unread_refresh = package_name + "msg_unred_refresh";
        
        public static final String stream_type_refresh = package_name + "stream_type_refresh";
        public static final String phone_state = package_name + "phone_state";
        
        public static final String door_frag_add = package_name + "door_frag_add";
        public static final String resource_frag_add = package_name + "resource_frag_add";
        public static final String door_frag_remove = package_name + "door_frag_remove";
        public static final String resource_frag_remove = package_name + "resource_frag_remove";

        /**
         * Enable and disable are separate actions for the live and the playback toolbar, so a
         * filter must register both strings of a pair to see both changes.
         */
        public static final String live_toolbar_enable = package_name + "live_toolbar_enable";
        public static final String live_toolbar_unable = package_name + "live_toolbar_unable";
        public static final String playback_toolbar_enable = package_name + "playback_toolbar_enable";
        public static final String playback_toolbar_unable = package_name + "playback_toolbar_unable";

    }

    public static interface PswdLevel {
        /**
         * Runs when the interface is initialized. Reading the int levels below does not trigger
         * it, because they are compile-time constants and are inlined. Reading any *_STR field
         * does trigger it, and getInstance() must then return the running application, or
         * initialization fails with ExceptionInInitializerError.
         */
        static Resources res = MyApplication.getInstance().getResources();
        /**
         * Levels run from -1 (dangerous) up to 2 (high), so a larger value means a stronger
         * rating, and each level has a matching *_STR label.
         */
        public static int LEVEL_DANGEROUS = -1;
        public static int LEVEL_LOW = 0;
        public static int LEVEL_MID = 0x01;
        public static int LEVEL_HIGH = 0x02;

        /**
         * Labels are resolved once, in the locale active when the interface is initialized, and
         * are not read again afterwards.
         */
        public static String LEVEL_DANGEROUS_STR = res.getString(R.string.pswd_level_dangerous);
        public static String LEVEL_LOW_STR = res.getString(R.string.pswd_level_low);
        public static String LEVEL_MID_STR = res.getString(R.string.pswd_level_mid);
        public static String LEVEL_HIGH_STR = res.getString(R.string.pswd_level_high);

    }

    /*************** Message Center********************/
    public static interface MessageCenter {
        // 1 is audio alarm, and 2 is ordinary alarm, 3 is JinGao alarm, 4 is
        // malfunction. 1：一级报警（特急 \ 报警牵连严重任务）(audio in arming center)
        // 2：二级报警（紧急\ 报警牵连一般任务)(alarm only in arming center)
        public static final int LEVEL_UNKNOWN = 0;
        
        /**
         * Message type codes run from 0 to 9. They reuse numbers from the LEVEL codes, so a bare
         * int is only meaningful once you know which group it belongs to.
         */
        public static final int TYPE_MSG_DEFAULT = 0;
        public static final int TYPE_MSG_VIDEO = 1;
        public static final int TYPE_MSG_DOOR = 2;
        public static final int TYPE_MSG_GUEST = 3;
        public static final int TYPE_MSG_ELEVATOR = 4;
        public static final int TYPE_MSG_CHAIN = 5;
        public static final int TYPE_MSG_PARK = 6;
        public static final int TYPE_MSG_INVADE = 7;
        public static final int TYPE_MSG_INSPECT = 8;
        public static final int TYPE_MSG_CHAT = 9;

        /**
         * There are two level schemes: LEVEL_NEW_* runs 0–3 and LEVEL_* runs 1–4. They share the
         * values 1–3, and LEVEL_UNKNOWN and LEVEL_NEW_UNKNOWN are both 0.
         */
        public static final int LEVEL_NEW_UNKNOWN = 0;
        public static final int LEVEL_NEW_1 = 1;
        public static final int LEVEL_NEW_2 = 2;
        public static final int LEVEL_NEW_3 = 3;

        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;

        // 1 is handled and 0 is unhandled
        public static final int STATE_CHECKED = 1;
        public static final int STATE_UNCHECKED = 0;

        /**
         * Selector with two values: 0 picks the current message list and 1 picks the history list.
         */
        public static final int GET_MSG_LIST_NEW = 0;
        public static final int GET_MSG_LIST_HISTORY = 1;
    }

    // ************* 分页 ***********//
    public static int PAGENUM = 15;

    /**
     * Endpoint fields are templates, not ready URLs. msp ones need String.format with the base
     * address from getCommon_url, and mag ones need a host and an int port.
     */
    public static final class URL {
        // ********************* Url ************************//
        public static final String http = "http://";
        public static final String https = "https://";

        private static String common_url;

        /**
         * Returns common_url when it is non-blank, otherwise AppPreferences' server address. If
         * that lookup throws, the trace is printed and null is returned, so callers formatting an
         * msp template with the result would get "null/msp/mobile/...".
         */
        public static String getCommon_url() {
            String url = null;
            try {
                url = (!StringUtil.isBlank(common_url)) ? common_url : AppPreferences.getInstance().getServerAddr();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return url;
        }

        /**
         * Stores the argument as given. Passing null or a blank string makes getCommon_url use the
         * preferences address again.
         */
        public static void setCommon_url(String common_url) {
            URL.common_url = common_url;
        }

        public static void setCommon_url(String path, String port) {
            common_url = "https://" + path + ":" + port;
        }

        public static void setCommon_url(String deal, String path, String port) {
            common_url = deal + path + ":" + port;
        }

        public static String common_push_path = "https://%s:%d/sys.do";

        private static String common_msp_path = "%s/msp/mobile/";

        private static String common_mag_path = "%s:%d/mag/";

        // 根据syscode获取节点ID，节点类型，子系统类型
        public static final String getRootNodeBySyscode = common_msp_path + "getRootNodeBySyscode";

        // 根据区域获取区域、视频和报警信息
        public static final String getResourceFromRegion = common_msp_path + "getResourceFromRegion";

        // 搜索资源
        public static final String searchResource = common_msp_path + "searchResource";

        // 获取新版本信息
        public static final String getNewVersionInfo = common_msp_path + "getNewVersionInfo";

        // 获取控权管理单元
        public static final String getControlUnit = common_msp_path + "getControlUnit";

        /**
         * Login and logout use the msp base, while registerMag and logoutMag further down use the
         * mag template on plain http with a separate host and port.
         */
        public static final String login = common_msp_path + "login";
        public static final String logout = common_msp_path + "logout";

        // 获取区域
        public static final String getRegion = common_msp_path + "getRegion";

        // 获取监控点
        public static final String getCamera = common_msp_path + "getCamera";

        // 获取视频流令牌
        public static final String getToken = common_msp_path + "getPlayToken";

        /**
         * Formatting with the base address fills the single %s placeholder, just as for the other
         * msp endpoints.
         */
        public static final String getCameraInfo = common_msp_path + "getCameraInfo";

        // 获取设备状态
        public static final String getDeviceInfo = common_msp_path + "getDeviceInfo";

        // PTZ控制接口
        public static final String PTZUrl = http + common_mag_path + "ptz";
        
        // NCG PTZ控制接口
        public static final String PTZNCGUrl = http + common_mag_path + "ncgPtz";
        
        // VRM录像查询
        public static final String queryVrmRecording = http + common_mag_path + "queryVrmRecording";

        // 一体机录像查询
        public static final String queryNcgRecording = http + common_mag_path + "queryNcgRecording";      
        
        public static final String getDoor = common_msp_path + "getDoor";

        public static final String getDoorInfo = common_msp_path + "getDoorInfo";
        
        // 门禁控制
        public static final String controlDoor = common_msp_path + "controlDoor";

        // 获取未读消息总数
        public static final String getUnreadMsgCount = common_msp_path + "getUnreadMsgCount";
        
        // 获取消息列表
        public static final String getMsgList = common_msp_path + "getMsgList";

        // 获取历史消息列表
        public static final String getMsgHistoryList = common_msp_path + "getMsgHistoryList";

        // 获取消息详情
        public static final String getMsgDetailList = common_msp_path + "getMsgDetail";

        // 核销消息
        public static final String checkMsg = common_msp_path + "checkMsg";

        // 验证智能建筑平台账号密码
        public static final String eventVerify = common_msp_path + "eventVerify";
        
        // 发送tokenID
        public static final String sendToken = common_msp_path + "sendTokenID";

        // 修改密码
        public static final String modifyPassword = common_msp_path + "modifyPassword";

        // 登录修改密码
        public static final String loginModifyPassword = common_msp_path + "loginModifyPassword";

        // 获取验证码
        public static final String fetchCaptcha = common_msp_path + "fetchCaptcha";

        // 获取访客信息
        public static final String getVisitorInfo = common_msp_path + "getVisitorInfo";

        // 注册来访或离开
        public static final String visitorRegister = common_msp_path + "visitorRegister";

        // 获取group信息
        public static final String getDepartment = common_msp_path + "getDepartment";
        
        // 获取访客身份信息
        public static final String getVisitorIdentity = common_msp_path + "getVisitorIdentity";
        
        public static final String getEzvizAccount = common_msp_path + "getEzvizAccount";

        /**
         * Built from http plus the mag template, so it needs a host and an int port rather than
         * the full base address from getCommon_url.
         */
        public static final String registerMag = http + common_mag_path + "register";

        public static final String logoutMag = http + common_mag_path + "logout";

        /**
         * ----------------------------------------- 类型：一期智能门店
         * ---------------------------------------------
         **/

        // *************************获取区域列表的url*************************//
        public static final String getAreaList = common_msp_path + "getResourceFromRoot";

        // *************************获取所有省市的url*************************//
        public static final String getAllProvincesAndCities = common_msp_path + "getAllProvincesAndCities";

        /**
         * The field name and the path differ: the request goes to getStores.
         */
        public static final String getStoreList = common_msp_path + "getStores";

        // *************************获取流程图的url*************************//
        public static final String getFlowChart = common_msp_path + "getFlowChart";

        // *************************获取门店消息详情的url*************************//
        public static final String getStoreMsgDetail = common_msp_path + "getMsgDetail";

        // *************************申请行程的url*************************//
        public static final String applyTourStore = common_msp_path + "applyTourStore";

        // *************************获取评估列表的url*************************//
        public static final String getAssessment = common_msp_path + "getAssessment";

        // *************************上传图片的url*************************//
        public static final String uploadImg = common_msp_path + "uploadImg";

        // ********************* 上传评估结果的url*************************//
        public static final String uploadAssessment = common_msp_path + "uploadAssessment";

        // ********************* 获取图片的url*************************//
        public static final String getPic = common_msp_path + "getPic";

        /* ---------------------------------------- 类型：一期智能门店结束 ---------------------------------------------- */

        /**
         * ----------------------------------------- 类型：一期智慧停车
         * ---------------------------------------------
         **/

        // *************************根据车牌号获取车信息的url*************************//
        public static final String searchCar = common_msp_path + "searchCarInfo";

        /* ---------------------------------------- 类型：一期智慧停车结束 ---------------------------------------------- */

        /**
         * ----------------------------------------- 类型：消息改版一期
         * ---------------------------------------------
         **/

        // *************************获取消息告警日志列表的url*************************//
        public static final String getMsgLogList = common_msp_path + "getLogList";

        // *************************获取消息详情的url*************************//
        public static final String getMsgNewDetail = common_msp_path + "getEventInfo";

        // *************************添加评论的url*************************//

        public static final String addComment = common_msp_path + "addHandleOpinion";

        // *************************标记消息状态的url*************************//
        public static final String markMsg = common_msp_path + "markState";

        // *************************获取处理意见列表的url*************************//
        public static final String getMsgCommentList = common_msp_path + "getHandleOpinionList";

        /* ---------------------------------------- 类型：消息改版一期结束 ---------------------------------------------- */

        /**-----------------------------------定时任务移动端改造一期------------------------------------*/

        //获取巡检任务列表
        public static final String getPlanInspectionJobList = common_msp_path + "getPlanInspectionJobList";

        //获取整体巡检任务列表(待检查)
        public static final String getOverviewInspectionJobPage = common_msp_path + "getOverviewInspectionJobPage";

        //获取巡检任务的监控点(待检查)
        public static final String getInspectionJobPage = common_msp_path + "getInspectionJobPage";

        //获取巡检评估项列表
        public static final String getAssessmentItems = common_msp_path + "getAssessmentItems";

        //上传图片
        public static final String uploadImgs = common_msp_path + "uploadImgs";

        //提交定时巡检评估
        public static final String submitPlanAssessment = common_msp_path + "submitPlanAssessment";

        //提交临时任务评估
        public static final String submitTempAssessment = common_msp_path + "submitTempAssessment";

        //获取定时巡检记录
        public static final String getPlanInspectionHistoryList = common_msp_path + "getPlanInspectionHistoryList";

        //获取整体未完成的任务(已检查)
        public static final String getOverviewOfflineInspectionResultList = common_msp_path + "getOverviewOfflineInspectionResultList";

        //获取未完成的任务(已检查)
        public static final String getOfflineInspectionResultList = common_msp_path + "getOfflineInspectionResultList";

        //获取临时任务记录
        public static final String getTempInspectionHistoryList = common_msp_path + "getTempInspectionHistoryList";

        //获取整改记录详情
        public static final String getTempHistoryDetail = common_msp_path + "getTempAssessmentDetail";

        //获取巡检记录详情
        public static final String getPlanHistoryDetail = common_msp_path + "getPlanAssessmentDetail";

        //获取巡检记录图片
        public static final String getHistoryPic = common_msp_path + "getPlanAssessmentDetail";

		// 根据控制中心获取子系统
		public static final String getSubsystemFromControlUnit = common_msp_path
				+ "getSubsystemFromControlUnit";

		// 根据子系统获取防区
		public static final String getZoneFromSubsystem = common_msp_path
				+ "getZoneFromSubsystem";

		// 根据监控区获取防区
		public static final String getZoneFromRegion = common_msp_path
				+ "getZoneFromRegion";

		// 子系统控制
		public static final String controlSubsystem = common_msp_path
				+ "controlSubsystem";

		// 防区控制
		public static final String controlZone = common_msp_path
				+ "controlZone";

		// 获取防区状态
		public static final String getStatusBySyscode = common_msp_path
				+ "getStatusBySyscode";

		/**
		 * Like every msp endpoint, it has exactly one %s placeholder, filled with the base
		 * address.
		 */
		public static final String fetchPasswordLevel = common_msp_path
				+ "fetchPasswordLevel";
    }

    // 资源类型枚举
    public static interface Resource {
        /**
         * Resource type codes run from 1 to 7. TYPE_UNKNOWN sits at 4, between the region types
         * and the camera and door types, so numeric ranges do not separate containers from devices
         * cleanly.
         */
        public static final int TYPE_CTRL_UNIT = 1;
        public static final int TYPE_CTRL_REGION = 2;
        public static final int TYPE_REG_REGION = 3;
        public static final int TYPE_UNKNOWN = 4;

        public static final int TYPE_Camera = 5;
        public static final int TYPE_Door = 6;
        public static final int TYPE_SUB_RES = 7;
    }

    // 子系统类型
    public static interface SysType {
        /**
         * The codes are not contiguous: alarm is 7, and 4–6 are not defined here.
         */
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_DOOR = 2;
        public static final int TYPE_CHIAN = 3;
        public static final int TYPE_ALARM = 7;
    }

    // 报警控权能力
    public static interface AlarmCtrlUseCapbility {
        /**
         * A two-valued flag, where 0 means disabled and 1 means enabled.
         */
        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    //子系统布撤防能力
    public interface CtrlFlagSubSystem {
	/**
	 * These command flags share their numbers with SubSystemState 1–3, so the state reached after
	 * a command has the same value as the command.
	 */
	public static final int FLAG_DEFENCE_ON = 1;
	public static final int FLAG_DEFENCE_OFF = 2;
	public static final int FLAG_CLEAN_ALARM = 3;
    }

    //防区布撤防能力
    public interface CtrlFlagDefence {
	/**
	 * The numbering is reversed against DefenceState: PANGLU is 2 here but 1 there, and
	 * PANGLU_BACKUP is 1 here but 2 there. Convert between the two by name, not by copying the
	 * number.
	 */
	public static final int FLAG_PANGLU_BACKUP = 1;
	public static final int FLAG_PANGLU = 2;
    }

    //防区状态
    public interface DefenceState {
        /**
         * 0 means unknown and 3 means alarming; neither has a counterpart in CtrlFlagDefence.
         */
        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_PANGLU = 1;
        public static final int STATE_PANGLU_BACKUP = 2;
        public static final int STATE_ALARMING = 3;
    }
    
    //子系统状态
    public interface SubSystemState {
	/**
	 * Same numbering as CtrlFlagSubSystem, with 0 added for unknown.
	 */
	public static final int STATE_UNKNOWN = 0;
	public static final int STATE_DEFENCE_ON = 1;
	public static final int STATE_DEFENCE_OFF = 2;
	public static final int STATE_CLEAN_ALARM = 3;
    }

    //报警模块资源类型
    public interface AlarmResType {
	/**
	 * Tells the two alarm-module resource kinds apart, with 1 for a subsystem and 2 for a defence
	 * zone.
	 */
	public static final int TYPE_SUB_SYSTEM = 1;
	public static final int TYPE_DEFENCE = 2;
    }
    
    // 节点类型
    public static interface NodeType {
        /**
         * Node type codes run 1–3, and one value covers both cameras and doors, so the node type
         * alone does not tell which of the two a node is.
         */
        public static final int TYPE_CTRL_CENTER = 0x01;
        public static final int TYPE_AREA = 0x02;
        public static final int TYPE_CAMERA_OR_DOOR = 0x03;
    }

    // 级联标志
    public static interface CascadeFlag {
        /**
         * Cascade flag, where 0 means not cascaded and 1 means cascaded.
         */
        public static final int NOT_CASCADE = 0x00;
        public static final int CASCADE = 0x01;
    }

    // 登录
    public static interface Login {
        /**
         * Login result codes run 0–3, then jump to 20 for a successful verify-code fetch.
         */
        public static final int CANCEL_LOGIN_PROGRESS = 0;
        public static final int SHOW_LOGIN_PROGRESS = 1;
        public static final int LOGIN_SUCCESS = 2;
        public static final int LOGIN_FAILED = 3;
        public static final int GET_VERIFY_CODE_SUCCESS = 20;
    }

    // 注销
    public static interface Logout {
        /**
         * These reuse 1 and 2, which Login uses for SHOW_LOGIN_PROGRESS and LOGIN_SUCCESS, so
         * anything receiving both kinds of code must tell them apart by context.
         */
        public static final int LOGOUT_SUCCESS = 1;
        public static final int LOGOUT_FAILED = 2;
    }

    // 升级
    public static interface Update {
        /**
         * Update codes run 4–7 and overlap neither the Login codes 0–3 and 20 nor the Logout codes
         * 1–2.
         */
        public static final int UPDATE_SUCCESS = 4;
        public static final int UPDATE_FAILURE = 5;
        public static final int UPDATE_NEW_VERSION_NOT_EXIST = 6;
        public static final int UPDATE_NEW_VERSION_DOWNLOADING = 7;
    }

}
