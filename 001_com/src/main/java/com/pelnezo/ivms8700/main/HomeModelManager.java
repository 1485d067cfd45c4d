/*
 * Turns the platform's JSON module description into the home workbench menu. loadModels is the
 * single entry point. It clears the shared lists, then parsePlatformModels fills allModels from
 * the JSON "model" array and picks the supported subsystems into platformModels. filterModels then
 * copies displayable entries into visibleModels, and each platform subsystem becomes one or more
 * WorkshopModelInfo entries in modelInfoList through addModel or addParkModels. An entry is marked
 * selected when its id equals the stored default start type. The lists belong to one process-wide
 * instance and are refilled in place on each load.
 */
package com.pelnezo.ivms8700.main;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.config.AppPreferences;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.main.HomeModels.HomeModel;
import com.pelnezo.ivms8700.main.HomeModels.ParkSearchModel;
import com.pelnezo.ivms8700.map.MapRootDetailActivity;
import com.pelnezo.ivms8700.map.MapStaticRootActivity;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 平台模块管理类
 * 
 * 
 */
public final class HomeModelManager
{
    /**
     * Filled from InstanceHolder on the first getInstance call and returned unchanged afterwards.
     */
    private static HomeModelManager instance;
    private static final String TAG = HomeModelManager.class.getSimpleName();
    private int systemType;
    /** （所有可用） */
    private ArrayList<WorkshopModelInfo> modelInfoList = new ArrayList<WorkshopModelInfo>();
    /** （ 平台所有的呈现的模块 ） */
    private List<Model> visibleModels = new ArrayList<Model>();
    /** 平台支持的模块 */
    private List<Model> platformModels = new ArrayList<Model>(10);
    /** 平台返回的所有模块菜单列表 */
    private List<Model> allModels = new ArrayList<Model>();

    private HomeModelManager()
    {}

    /**
     * The JVM initialises the holder class on first access, so INSTANCE is created exactly once
     * even when calls run at the same time; the instance field only caches it.
     */
    public static HomeModelManager getInstance()
    {
        if (instance == null)
        {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    private static class InstanceHolder
    {
        private static final HomeModelManager INSTANCE = new HomeModelManager();
    }

    /** 恢复清空这些列表数据 */
    private void resetLists()
    {
        if (platformModels != null)
        {
            platformModels.clear();
        }
        else
        {
            platformModels = new ArrayList<Model>();
        }

        if (visibleModels != null)
        {
            visibleModels.clear();
        }
        else
        {
            visibleModels = new ArrayList<Model>();
        }

        if (modelInfoList != null)
        {
            modelInfoList.clear();
        }
        else
        {
            modelInfoList = new ArrayList<WorkshopModelInfo>();
        }
    }

    /**
     * 根据平台返回的模块信息，生成要呈现的模块
     * 
     * @param sysType
     *            系统类型
     * @param baseDomainInfo
     *            平台返回的信息
     */
    public void loadModels(int sysType, String baseDomainInfo)
    {
        // The reset must come first because parsePlatformModels only appends to platformModels, so
        // a second load without it would repeat every menu entry.
        resetLists();

        parsePlatformModels(baseDomainInfo);
        systemType = sysType;

        // 所有在下面的菜单都是支持的！
        if (platformModels.size() > 0)
        {
            // 隐藏模块
            filterModels(allModels);

            // 信息中心
            WorkshopModelInfo msgModelInfo = new WorkshopModelInfo();
            // The message centre uses the fixed id 11; for example, a default start type of 11
            // makes this the selected entry, and any other value leaves it unselected.
            int msgId = 11;
            msgModelInfo.setId(msgId);

            // 默认显示
            int type = AppPreferences.getInstance().getDefaultStartType();
            boolean isMsgSelectd = msgId == type ? true : false;
            msgModelInfo.setSelected(isMsgSelectd);

            msgModelInfo.setImgResId(HomeModels.HomeModel.MODEL_MESSAGE.iconResId);
            msgModelInfo.setNameResId(HomeModels.HomeModel.MODEL_MESSAGE.nameResId);
            msgModelInfo.setActivityClass(HomeModels.HomeModel.MODEL_MESSAGE.activityClass);
            // Added before the loop, so it is always the first menu entry, but only when the
            // platform reported at least one supported subsystem; an empty or unparsable response
            // leaves modelInfoList empty.
            modelInfoList.add(msgModelInfo);

            // platformModels already follows the order 1, 7, 2, 10, 3, 6, so a platform offering
            // all of them yields message, picture, video, alarm, door, map, visitor, then park
            // search entries, with alarm dropped below version 2.4.
            for (int i = 0; i < platformModels.size(); i++)
            {

                Model info = platformModels.get(i);
                int subSystemCode = info.getSubSystemCode();

                // 梯控暂时 不显示了
                if (subSystemCode == 4)
                {
                    continue;
                }

                // 不显示
                if (subSystemCode == 8)
                {
                    continue;
                }

                // 不显示
                if (subSystemCode == 9)
                {
                    continue;
                }

                // 报警（ 版本低于2.4时不显示 ）
                if (AppConfig.getVersionNumber() < 2.4)
                {
                    if (subSystemCode == 7)
                    {
                        continue;
                    }
                }

                // Parking can add several entries, one per comma-separated function code, so it
                // goes through addParkModels instead of addModel.
                if (subSystemCode == 6)
                {
                    addParkModels(info);
                }
                else
                {
                    addModel(info);
                }
            }
        }

    }

    /**
     * 隐藏一些没有处理的业务，这些不能显示
     * 
     * @param allPlatforms
     */
    private void filterModels(List<Model> allPlatforms)
    {
        // Works from the full allModels list rather than platformModels, so visibleModels also
        // keeps codes the menu never shows, such as 4, 8 or 9, unless a rule below drops them.
        if (allPlatforms != null && allPlatforms.size() > 0)
        {
            for (Model model : allPlatforms)
            {
                int subSystemCode = model.getSubSystemCode();

                // 这个类型不能显示
                if (subSystemCode == 3)
                {
                    continue;
                }
                else
                {
                    if (subSystemCode == 6
                            && AppConfig.getVersionNumber() < 2.4)
                    {
                        continue;
                    }

                    if (subSystemCode == 11
                            && Double.valueOf(AppConfig.webVersion) <= 2.81)
                    {
                        continue;
                    }

                    // Entries that reach here keep their allModels order and their original
                    // function codes.
                    visibleModels.add(model);

                }
            }

        }
    }

    /**
     * 根据模块类型， 进行处理；如果没有的，则不呈现
     *
     * @param info
     */
    private void addModel(Model info)
    {
        if (info != null)
        {
            int subSystemCode = info.getSubSystemCode();

            HomeModel moduleModel = null;
            // Any code without a case leaves moduleModel null, so nothing is added for it.
            switch (subSystemCode)
            {
            // 视频
            case 1:
                moduleModel = HomeModel.MODEL_VIDEO;
                break;
            // 门禁
            case 2:
                moduleModel = HomeModel.MODEL_DOOR;
                break;
            // 访客
            case 3:
                moduleModel = HomeModel.MODEL_VISITOR;
                break;
            // 梯控
            case 4:
                moduleModel = HomeModel.MODEL_ELEVATOR;
                break;
            // 报警
            case 7:
                moduleModel = HomeModel.MODEL_ALARM;
                break;
            // 电子地图
            case 10:
                moduleModel = HomeModel.MODEL_MAP;
                break;

            default:
                break;
            }

            if (moduleModel != null)
            {

                // 是视频，图片管理放在一起
                if (moduleModel == HomeModel.MODEL_VIDEO)
                {
                    // activityClass is a writable field on the shared enum constant, so this
                    // reassignment changes the video target for every later reader; it is
                    // recomputed on each load from the current flag in getHomeActivityClass.
                    moduleModel.activityClass = HomeModels.getHomeActivityClass();
                    // 图片管理
                    WorkshopModelInfo picModelInfo = new WorkshopModelInfo();
                    int picId = 20;
                    picModelInfo.setId(picId);
                    // 默认显示
                    int type = AppPreferences.getInstance().getDefaultStartType();
                    boolean isPicSelectd = picId == type ? true : false;
                    picModelInfo.setSelected(isPicSelectd);
                    picModelInfo.setImgResId(HomeModel.MODEL_PICTURE.iconResId);
                    picModelInfo.setNameResId(HomeModel.MODEL_PICTURE.nameResId);
                    picModelInfo.setActivityClass(HomeModel.MODEL_PICTURE.activityClass);

                    // Picture management comes with the video subsystem under the fixed id 20 and
                    // is inserted just before the video entry; unlike the entry built below, it is
                    // not marked accessible.
                    modelInfoList.add(picModelInfo);
                }

                // 电子地图，需要根据功能码判断出来
                if (moduleModel == HomeModel.MODEL_MAP)
                {
                    // This is the same shared-enum rewrite as for video: MODEL_MAP keeps the class
                    // chosen by the last map subsystem loaded.
                    Class<?> mapClass = getMapActivityClass(info);
                    moduleModel.activityClass = mapClass;
                }

                WorkshopModelInfo modelInfo = new WorkshopModelInfo();
                modelInfo.setAccessable(true);
                // The menu id is the raw subsystem code, for example 2 for door, and this is the
                // value the default start type is compared with.
                modelInfo.setId(subSystemCode);

                // 默认显示
                int type = AppPreferences.getInstance().getDefaultStartType();
                boolean isSelectd = subSystemCode == type ? true : false;
                modelInfo.setSelected(isSelectd);

                modelInfo.setImgResId(moduleModel.iconResId);
                modelInfo.setNameResId(moduleModel.nameResId);
                modelInfo.setActivityClass(moduleModel.activityClass);
                modelInfoList.add(modelInfo);
            }
        }

    }

    /**
     * 得到电子地图的活动界面class； 需要根据不同的功能码获取
     *
     * @param info
     * @return
     */
    private Class<? extends Activity> getMapActivityClass(Model info)
    {
        // Only a function code that equals "2" as a whole, ignoring case, selects the static map;
        // "1,2", a blank code or a null info keep the detail map.
        Class<? extends Activity> mapClass = MapRootDetailActivity.class;
        if (info != null)
        {
            String functionCode = info.getFunctionCode();
            if (!StringUtil.isBlank(functionCode))
            {
                // 静态图
                if (functionCode.equalsIgnoreCase("2"))
                {
                    mapClass = MapStaticRootActivity.class;
                }
            }
        }
        return mapClass;

    }

    /**
     * 停车搜索，需要根据功能码判断的
     *
     * @param info
     */
    private void addParkModels(Model info)
    {
        if (info != null)
        {
            String functionCode = info.getFunctionCode();
            if (!StringUtil.isBlank(functionCode))
            {
                int subSystemCode = info.getSubSystemCode();
                // A code of "1,3" becomes two elements; a code made only of commas, such as ",",
                // splits to an empty array, so the length check skips it.
                String[] functionCodeArr = functionCode.split(",");
                if (functionCodeArr.length > 0)
                {
                    switch (subSystemCode)
                    {
                    // 停车
                    case 6:
                        addParkItems(functionCodeArr);
                        break;

                    default:
                        break;
                    }
                }

            }

        }
    }

    /**
     * 添加停车搜索菜单，每个功能码添加一项
     *
     * @param functionCodeArr
     */
    private void addParkItems(String[] functionCodeArr)
    {
        int type;
        if (functionCodeArr != null)
        {
            // Each element adds an identical car search entry with id 6, so "1,3" puts two such
            // entries into modelInfoList.
            for (int i = 0; i < functionCodeArr.length; i++)
            {
                // 只支持车辆搜索
                WorkshopModelInfo model = null;

                // 车辆搜索
                type = 6;

                ParkSearchModel moduleModel = ParkSearchModel.MODEL_PARK_SEARCH;
                model = new WorkshopModelInfo();
                model.setAccessable(true);
                model.setId(type);

                // 默认显示
                int defualtMenuType = AppPreferences.getInstance().getDefaultStartType();
                boolean isSelectd = type == defualtMenuType ? true : false;
                model.setSelected(isSelectd);

                model.setImgResId(moduleModel.iconResId);
                model.setNameResId(moduleModel.nameResId);
                model.setActivityClass(moduleModel.activityClass);
                modelInfoList.add(model);

            }
        }

    }

    /**
     * 缓存所有平台支持的菜单项
     *
     * @param baseDomainInfo
     */
    private void parsePlatformModels(String baseDomainInfo)
    {
        // Returning here leaves platformModels empty, so loadModels builds no menu, and allModels
        // keeps whatever the previous load stored.
        if (TextUtils.isEmpty(baseDomainInfo))
        {
            return;
        }

        try
        {
            JSONObject result = new JSONObject(baseDomainInfo);
            // A missing "model" key gives "", for which Gson returns null; allModels then becomes
            // null, which the null checks here and in filterModels handle.
            String model = JsonUtil.getString(result, "model", "");

            // 这个集合所有模块都显示（包括目前不显 示的）
            Type type = new TypeToken<LinkedList<Model>>()
            {
            }.getType();
            Gson gson = new Gson();
            if (allModels != null)
            {
                allModels.clear();
            }
            allModels = gson.fromJson(model, type);

            int subSystemCode;
            Model modelInfo;

            // 对应的子系统类型，以及功能码
            SparseArray<String> functionCodes = new SparseArray<String>();
            if (allModels != null && allModels.size() != 0)
            {
                for (Model obj : allModels)
                {
                    // If a subsystem code appears twice, the later function code overwrites the
                    // earlier one.
                    functionCodes.put(obj.getSubSystemCode(), obj.getFunctionCode());
                }

                // Only these six codes can enter platformModels, and this array fixes their order;
                // a code whose function code is empty or absent is left out.
                int[] subSystems = new int[] { 1, 7, 2, 10, 3, 6 };

                for (int i = 0; i < subSystems.length; i++)
                {
                    subSystemCode = subSystems[i];
                    String functionCode = functionCodes.get(subSystemCode);

                    // 如果对应的能力不为空，则加入
                    if (TextUtils.isEmpty(functionCode) == false)
                    {
                        modelInfo = new Model();
                        modelInfo.setSubSystemCode(subSystemCode);
                        modelInfo.setFunctionCode(functionCode);
                        platformModels.add(modelInfo);
                    }
                }

            }

        }
        catch (Exception e)
        {
            // Any failure is only logged, and loadModels then works with whatever reached
            // platformModels.
            Logger2.error(TAG, "generatePlatformIdList is err " + e.getMessage());
        }
    }

    /**
     * 得到处理完可用的模块列表
     *
     */
    public ArrayList<WorkshopModelInfo> getModelInfoList()
    {
        // Returns the live list, which the next loadModels clears and refills in place.
        return modelInfoList;
    }

    /**
     * 得到所有可显示的模块，和平台的一致
     *
     */
    public List<Model> getVisibleModels()
    {
        // Also the live list: it holds the platform's modules minus those filterModels drops, and
        // stays empty when no supported subsystem was found.
        return visibleModels;
    }

}
