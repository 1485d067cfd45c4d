/*
 * Holds the fixed name, icon and launch activity for each home workbench menu item, and for the
 * single car search item, as enums that HomeModelManager reads when it builds menu entries.
 * HomeModel's activityClass is not final: the manager overwrites it for video and map at load
 * time, so its value is shared, process-wide state. MODEL_VIDEO's first value comes from
 * getHomeActivityClass when the enum is loaded.
 */
package com.pelnezo.ivms8700.main;

import android.app.Activity;

import com.pelnezo.ivms8700.R;
import com.pelnezo.ivms8700.alarm.AlarmMainActivity;
import com.pelnezo.ivms8700.application.MyApplication;
import com.pelnezo.ivms8700.door.DoorHomeActivity;
import com.pelnezo.ivms8700.guest.GuestQrcodeScanActivity;
import com.pelnezo.ivms8700.images.activity.PictureVideoActivity;
import com.pelnezo.ivms8700.map.MapRootDetailActivity;
import com.pelnezo.ivms8700.messages.MessageCentreActivity;
import com.pelnezo.ivms8700.park.CarSearchActivity;
import com.pelnezo.ivms8700.resource.ResourceHomeActivity;
import com.pelnezo.ivms8700.resource.newinterface.PreviewPlaybackHomeActivity;

/**
 * 首页工作台菜单对应的信息 枚举
 * 
 */
public class HomeModels {

    /**
     * 工作台各个菜单信息
     * 
     * 
     *
     */
    public static enum HomeModel {
        /** 信息　11 */
        MODEL_MESSAGE(R.string.home_model_name_message_8700, MessageCentreActivity.class, R.drawable.ic_message),
        /** 视频　1 */
        MODEL_VIDEO(R.string.home_model_name_video_8700, getHomeActivityClass(), R.drawable.ic_workdesk_vedio),
        /** 图片　20 */
        MODEL_PICTURE(R.string.home_model_name_picture_8700, PictureVideoActivity.class, R.drawable.ic_picture_manage),
        /** 门禁　2 */
        MODEL_DOOR(R.string.home_model_name_door_8700, DoorHomeActivity.class, R.drawable.ic_workdesk_door),
        /** 访客　3 */
        MODEL_VISITOR(R.string.home_model_name_visitor_8700, GuestQrcodeScanActivity.class, R.drawable.ic_workdesk_guest),
        /** 梯控　4 */
        MODEL_ELEVATOR(R.string.home_model_name_elevator_8700, null, R.drawable.list_lift),
        /** 报警　7 */
        MODEL_ALARM(R.string.home_model_name_alarm_8700, AlarmMainActivity.class, R.drawable.ic_workdesk_alarm),
        /** 电子地图　10 */
        MODEL_MAP(R.string.home_model_name_map_8700, MapRootDetailActivity.class, R.drawable.ic_workdesk_map);

        /**
         * The number in each constant's comment is the menu id HomeModelManager gives that item.
         */
        public final int iconResId;
        public final int nameResId;
        /**
         * HomeModelManager replaces this for MODEL_VIDEO and MODEL_MAP on each load;
         * MODEL_ELEVATOR starts as null.
         */
        public Class<?> activityClass;

        /**
         * Arguments run name, activity, icon, which differs from the field order; swapping the two
         * int ids would still compile.
         */
        private HomeModel(int nameResId, Class<?> activityClass, int iconResId) {
            this.nameResId = nameResId;
            this.activityClass = activityClass;
            this.iconResId = iconResId;
        }

    }

    /**
     * 得到视频首页面的对象class
     * 
     * @return Activity
     */
    public static Class<? extends Activity> getHomeActivityClass() {

        // True代表新接口，false代表老接口
        return true == MyApplication.exitToLogin ? PreviewPlaybackHomeActivity.class : ResourceHomeActivity.class;
    }

    /**
     * 停车搜索菜单信息
     * 
     * 
     *
     */
    public static enum ParkSearchModel {
        /** 车辆搜索 */
        MODEL_PARK_SEARCH(R.string.home_model_name_park_search, CarSearchActivity.class, R.drawable.car_search);

        /**
         * Unlike in HomeModel, every field here is final, so the car search target cannot change
         * at run time.
         */
        public final int nameResId;
        public final Class<?> activityClass;
        public final int iconResId;

        private ParkSearchModel(int nameResId, Class<?> activityClass, int iconResId) {
            this.nameResId = nameResId;
            this.activityClass = activityClass;
            this.iconResId = iconResId;
        }

    }
}
