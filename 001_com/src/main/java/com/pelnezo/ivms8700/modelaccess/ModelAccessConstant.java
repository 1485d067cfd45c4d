/*
 * Defines the numeric subsystem codes, the string function codes and the platform numbers used by
 * the module access logic. Three enums bind each workbench module to a name string resource, a
 * target activity class and an icon. ModelAccessController maps subsystem codes from the login
 * reply to BaseModel constants, and maps comma-separated function codes to ChainModel or ParkModel
 * constants, copying the three values into workbench entries. Function codes are unique only
 * within their subsystem: car search and store both use "1".
 */
package com.pelnezo.ivms8700.modelaccess;

import android.app.Activity;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.AlarmMainActivity;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.chainstore.chart.FlowChartActivity;
import com.pelnezo.ivms8700.chainstore.offlinevisit.OfflineVisitActivity;
import com.pelnezo.ivms8700.door.DoorHomeActivity;
import com.pelnezo.ivms8700.guest.GuestQrcodeScanActivity;
import com.pelnezo.ivms8700.park.CarSearchActivity;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;

/**
 * 
 * Function: 工作台模块访问权限常量<br/>
 *
 */
public class ModelAccessConstant {

    // 模块名称列表
    // 视频监控
    /**
     * 模块ID 视频监控
     */
    public static final int MODEL_VIDEO = 1;
    // 门禁
    /**
     * 模块ID 门禁
     */
    public static final int MODEL_DOOR = 2;
    // 访客
    /**
     * 模块ID 访客
     */
    public static final int MODEL_VISITOR = 3;
    // 电梯
    /**
     * 模块ID 电梯
     */
    public static final int MODEL_ELEVATOR = 4;
    // 连锁店
    /**
     * 模块ID 连锁店
     */
    public static final int MODEL_CHAIN = 5;
    // 停车场
    /**
     * 模块ID 停车场
     */
    public static final int MODEL_PARK = 6;
    // 报警
    /**
     * 模块ID 报警
     */
    public static final int MODEL_ALARM = 7;
    // 传感器巡检
    /**
     * 模块ID 传感器巡检
     */
    public static final int MODEL_PATROL = 8;
    // 可视对讲
    /**
     * 模块ID 可视对讲
     */
    public static final int MODEL_VIS = 9;

    // 停车场的子功能ID码
    // 车辆检索的子功能ID
    /**
     * 车辆检索
     */
    public static final String MODEL_CAR_SEARCH = "1";

    // 连锁店功能的子功能ID码
    // 门店检索的子功能ID
    /**
     * 模块id 门店
     */
    public static final String MODEL_CHAIN_STORE = "1";

    // 客流图表的子功能ID
    /**
     * 模块ID 客流图表
     */
    public static final String MODEL_CHAIN_FLOW = "2";
    // 离线到访的子功能ID
    /**
     * 模块id 离线到访
     */
    public static final String MODEL_CHAIN_OFFLINE = "3";

    // 平台ID列表
    /**
     * 平台 8700
     */
    public static final int PLATFORM_8700 = 8700;
    /**
     * 平台 8710
     */
    public static final int PLATFORM_8710 = 8710;
    /**
     * 平台 8720
     */
    public static final int PLATFORM_8720 = 8720;
    /**
     * 平台 8730
     */
    public static final int PLATFORM_8730 = 8730;

    /**
     * 模块基本信息
     * 
     */
    public static enum BaseModel {
        /**
         * 模块 视频监控
         */
        MODEL_VIDEO(R.string.home_model_name_video_8700, getVideoActivity(), R.drawable.ic_workdesk_vedio),
        /**
         * 模块 门禁
         */
        MODEL_DOOR(R.string.home_model_name_door_8700, DoorHomeActivity.class, R.drawable.ic_workdesk_door),
        /**
         * 模块 访客
         */
        MODEL_VISITOR(R.string.home_model_name_visitor_8700, GuestQrcodeScanActivity.class, R.drawable.ic_workdesk_guest),
        /**
         * 模块 电梯
         */
        MODEL_ELEVATOR(R.string.home_model_name_elevator_8700, null, R.drawable.list_lift),
        /**
         * 模块 报警
         */
        MODEL_ALARM(R.string.home_model_name_alarm_8700, AlarmMainActivity.class, R.drawable.ic_workdesk_alarm);

        /**
         * Runs while the BaseModel constants are being initialized. MODEL_VIDEO's activity is
         * therefore fixed by the value of MyApplication.exitToLogin when BaseModel is first used,
         * and later changes to the flag leave it as it is.
         */
        private static Class<? extends Activity> getVideoActivity() {

            // A true flag selects the preview and playback home page; a false flag selects the
            // resource home page.
            return MyApplication.exitToLogin ? PreviewPlaybackHomeActivity.class
                    : ResourceHomeActivity.class;
        }

        /**
         * 模块名称strId
         */
        public final int nameId;

        /**
         * 进入页面类名
         */
        public final Class<?> activity;

        /**
         * 工作台显示图标的id
         */
        public final int drawableId;

        /**
         * The constant names match the integer codes above but are separate values, and the
         * controller's switch links each code to its constant. activity may be null, as it is for
         * MODEL_ELEVATOR, so any code that opens the page must check it first.
         */
        BaseModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            activity = className;
            this.drawableId = drawableId;
        }
    };

    /**
     * 连锁店小功能的枚举
     * 
     */
    public static enum ChainModel {
        // 门店检索
        /**
         * 模块 门店
         */
        MODEL_CHAIN_STORE(R.string.home_model_name_store_8720, ResourceHomeActivity.class,
                R.drawable.chain_store),
        // 客流图表
        /**
         * 模块 客流图表
         */
        MODEL_CHAIN_FLOW(R.string.home_model_name_flow_8720, FlowChartActivity.class, R.drawable.chain_flow_chart),
        // 离线到访
        /**
         * 模块 离线到访
         */
        MODEL_CHAIN_OFFLINE(R.string.home_model_name_offline_8720, OfflineVisitActivity.class,
                R.drawable.chain_offline_visit);

        /**
         * 模块名称strId
         */
        public final int nameId;

        /**
         * 进入页面类名
         */
        public final Class<?> activity;

        /**
         * 工作台显示图标的id
         */
        public final int drawableId;

        /**
         * Same three-value shape as BaseModel. Store, flow chart and offline visit answer to chain
         * function codes "1", "2" and "3".
         */
        ChainModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            activity = className;
            this.drawableId = drawableId;
        }
    }

    /**
     * 停车场小功能的枚举
     * 
     */
    public static enum ParkModel {
        // 车辆检索
        /**
         * 模块 车辆检索
         */
        MODEL_PARK_SEARCH(R.string.home_model_name_park_search, CarSearchActivity.class, R.drawable.car_search);

        /**
         * 模块名称strId
         */
        public final int nameId;

        /**
         * 进入页面类名
         */
        public final Class<?> activity;

        /**
         * 工作台显示图标的id
         */
        public final int drawableId;

        /**
         * Only one constant exists here, and the controller maps every parking function code to
         * it, known or not.
         */
        ParkModel(int nameId, Class<?> className, int drawableId) {
            this.nameId = nameId;
            activity = className;
            this.drawableId = drawableId;
        }
    }


}
