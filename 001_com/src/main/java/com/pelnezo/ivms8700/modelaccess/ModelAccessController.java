/*
 * Turns the module list sent at login into the entries shown on the workbench and the modules used
 * for message push, keeping both in one process-wide instance. analystWorkshopModelInfo drives
 * everything: it clears the lists, parses the "model" JSON into Model beans, copies the
 * push-relevant modules, then maps each subsystem code to a WorkshopModelInfo through the enums in
 * ModelAccessConstant. Chain-store and parking modules expand into one entry per comma-separated
 * function code, while other shown codes become a single entry. Callers read the results through
 * the getters after that call.
 */
package com.pelnezo.ivms8700.modelaccess;

import android.text.TextUtils;

import com.pelnezo.ivms8700.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.modelaccess.ModelAccessConstant.BaseModel;
import com.pelnezo.ivms8700.modelaccess.ModelAccessConstant.ChainModel;
import com.pelnezo.ivms8700.modelaccess.ModelAccessConstant.ParkModel;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.main.WorkshopModelInfo;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * Function: 工作台模块权限控制类<br/>
 * 
 */
public final class ModelAccessController {
    private static final String TAG = ModelAccessController.class.getSimpleName();

    private static ModelAccessController instance;

    private int curLoginPaltformId;

    /**
     * 可访问模块信息列表
     */
    private ArrayList<WorkshopModelInfo> workshopModelList = new ArrayList<WorkshopModelInfo>();

    /**
     * 消息模块信息列表
     */
    private List<Model> messageModelList = new ArrayList<Model>();

    /**
     * 模块信息列表
     */
    private List<Model> modelList = new ArrayList<Model>();

    private ModelAccessController() {

    }

    /**
     * The JVM initializes the holder class once, on first access, so every call returns the same
     * controller.
     */
    public static ModelAccessController getIns() {
        if (instance == null) {
            instance = ModelAccessControlFactory.modelCtrl;
        }
        return instance;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The null checks matter because generatePlatformIdList can replace modelList with a null
        // Gson result. The other lists are cleared in place, so a list a caller got earlier from a
        // getter is emptied too.
        if (modelList != null) {
            modelList.clear();
        } else {
            modelList = new ArrayList<Model>();
        }

        if (messageModelList != null) {
            messageModelList.clear();
        } else {
            messageModelList = new ArrayList<Model>();
        }

        if (workshopModelList != null) {
            workshopModelList.clear();
        } else {
            workshopModelList = new ArrayList<WorkshopModelInfo>();
        }
    }

    /**
     * 解析可用模块信息
     */
    public void analystWorkshopModelInfo(final int platformId, String modelIdStr) {

        // initData must run first: it re-creates modelList if the previous parse left it null, and
        // generatePlatformIdList calls clear on that list.
        initData();
        generatePlatformIdList(modelIdStr);

        curLoginPaltformId = platformId;
        // the parsed list is null when the model field is missing or empty
        int modelSize = modelList == null ? 0 : modelList.size();
        if (modelSize > 0) {
            // Example: the string from LoginBusiness.getModelString, with subsystem codes 1 and 2,
            // puts both models in the message list and yields one video entry and one door entry
            // on the workbench.
            analystMsgModelList(modelList);

            for (int i = 0; i < modelList.size(); i++) {
                Model model = modelList.get(i);
                int subSystemCode = model.getSubSystemCode();
                switch (subSystemCode) {
                    // Elevator, patrol and intercom codes produce no workbench entry, though they
                    // still reach the message list.
                    case ModelAccessConstant.MODEL_ELEVATOR:
                    case ModelAccessConstant.MODEL_PATROL:
                    case ModelAccessConstant.MODEL_VIS:

                        break;
                    case ModelAccessConstant.MODEL_CHAIN:
                    case ModelAccessConstant.MODEL_PARK:
                        analystSubSystem(model);
                        break;

                    // Codes 1, 2, 3 and 7, and any code not listed above, take this path.
                    default:
                        analystBaseSystem(model);
                        break;
                }
            }
        }
    }

    /**
     * 解析消息推送模块列表
     */
    private void analystMsgModelList(final List<Model> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {

            // Visitor and parking modules are left out of the push list; every other code is kept,
            // including codes that get no workbench entry.
            Model model = modelList.get(i);
            int subSystemCode = model.getSubSystemCode();
            if (subSystemCode == ModelAccessConstant.MODEL_VISITOR
                    || subSystemCode == ModelAccessConstant.MODEL_PARK) {
                continue;
            }
            messageModelList.add(model);

        }
    }

    /**
     * 解析门禁、视频、电梯、访客、报警系统信息
     */
    private void analystBaseSystem(final Model model) {

        if (model == null) {
            return;
        }

        int subSystemCode = model.getSubSystemCode();
        BaseModel baseModel;
        switch (subSystemCode) {
            case ModelAccessConstant.MODEL_DOOR:
                baseModel = BaseModel.MODEL_DOOR;
                break;
            case ModelAccessConstant.MODEL_VIDEO:
                baseModel = BaseModel.MODEL_VIDEO;
                break;
            case ModelAccessConstant.MODEL_VISITOR:
                baseModel = BaseModel.MODEL_VISITOR;
                break;
            case ModelAccessConstant.MODEL_ELEVATOR:
                baseModel = BaseModel.MODEL_ELEVATOR;
                break;
            case ModelAccessConstant.MODEL_ALARM:
                baseModel = BaseModel.MODEL_ALARM;
                break;
            // An unknown code takes the video entry's name, icon and page but keeps its own code
            // as the entry id.
            default:
                baseModel = BaseModel.MODEL_VIDEO;
                break;

        }

        WorkshopModelInfo modelInfo = new WorkshopModelInfo();

        modelInfo.setAccessable(true);
        modelInfo.setId(subSystemCode);
        modelInfo.setImgResId(baseModel.drawableId);
        modelInfo.setNameResId(baseModel.nameId);
        modelInfo.setActivityClass(baseModel.activity);

        workshopModelList.add(modelInfo);
    }

    /**
     * 解析软连锁店、停车场系统信息
     */
    private void analystSubSystem(final Model model) {

        if (model == null) {
            return;
        }

        String function = model.getFunctionCode();
        if (StringUtil.isBlank(function)) {
            return;
        }
        int subSystemCode = model.getSubSystemCode();
        // Example: "1,3" splits into "1" and "3". A value made only of commas, such as ",", splits
        // into an empty array, so nothing is added.
        String[] functionCodes = function.split(",");
        if (functionCodes.length > 0) {
            switch (subSystemCode) {
                case ModelAccessConstant.MODEL_CHAIN:
                    analystChainSystem(functionCodes);
                    break;
                case ModelAccessConstant.MODEL_PARK:
                    analystParkSystem(functionCodes);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解析软连锁店系统信息
     * 
     */
    private void analystChainSystem(final String[] functionCodes) {
        if (functionCodes == null) {
            return;
        }
        WorkshopModelInfo modelInfo;
        // chainModel is not reset for each code. An unknown code after a known one therefore adds
        // another entry for the previous match, while an unknown code before any match is skipped.
        // For example, ["2","9"] yields two flow-chart entries and ["9","1"] yields one store
        // entry.
        ChainModel chainModel = null;

        for (int i = 0; i < functionCodes.length; i++) {

            if (functionCodes[i].equals(ModelAccessConstant.MODEL_CHAIN_FLOW)) {
                chainModel = ChainModel.MODEL_CHAIN_FLOW;
            } else if (functionCodes[i].equals(ModelAccessConstant.MODEL_CHAIN_STORE)) {
                chainModel = ChainModel.MODEL_CHAIN_STORE;
            } else if (functionCodes[i].equals(ModelAccessConstant.MODEL_CHAIN_FLOW)) {
                chainModel = ChainModel.MODEL_CHAIN_FLOW;
            } else if (functionCodes[i].equals(ModelAccessConstant.MODEL_CHAIN_OFFLINE)) {
                chainModel = ChainModel.MODEL_CHAIN_OFFLINE;
            }
            if (chainModel == null) {
                continue;
            }

            modelInfo = new WorkshopModelInfo();

            modelInfo.setAccessable(true);
            // Every chain entry carries the id MODEL_CHAIN, so several workbench entries can share
            // one id.
            modelInfo.setId(ModelAccessConstant.MODEL_CHAIN);
            modelInfo.setImgResId(chainModel.drawableId);
            modelInfo.setNameResId(chainModel.nameId);
            modelInfo.setActivityClass(chainModel.activity);

            workshopModelList.add(modelInfo);

        }

    }

    /**
     * 获取停车场子系统功能列表
     */
    private void analystParkSystem(final String[] functionCodes) {
        if (functionCodes == null) {
            return;
        }

        WorkshopModelInfo modelInfo;
        ParkModel parkModel;
        for (int i = 0; i < functionCodes.length; i++) {
            // Every code, recognised or not, maps to car search, so "1,7" yields two car-search
            // entries with id MODEL_PARK.
            if (functionCodes[i].equals(ModelAccessConstant.MODEL_CAR_SEARCH)) {

                parkModel = ParkModel.MODEL_PARK_SEARCH;

            } else {
                parkModel = ParkModel.MODEL_PARK_SEARCH;

            }

            modelInfo = new WorkshopModelInfo();

            modelInfo.setAccessable(true);
            modelInfo.setId(ModelAccessConstant.MODEL_PARK);
            modelInfo.setImgResId(parkModel.drawableId);
            modelInfo.setNameResId(parkModel.nameId);
            modelInfo.setActivityClass(parkModel.activity);

            workshopModelList.add(modelInfo);

        }

    }

    /**
     * Replaces modelList with the list under the "model" key. An empty input leaves the already
     * cleared list as it is, and a parse failure is logged and leaves the list empty.
     */
    private void generatePlatformIdList(final String modelStr) {
        if (!TextUtils.isEmpty(modelStr)) {
            try {
                JSONObject jObj = new JSONObject(modelStr);
                String jsonData = JsonUtil.getString(jObj, "model", "");
                Type listType = new TypeToken<LinkedList<Model>>() {
                }.getType();
                Gson gson = new Gson();
                modelList.clear();
                modelList = gson.fromJson(jsonData, listType);

            } catch (Exception e) {
                Logger2.e(TAG, "generatePlatformIdList is err " + e.getMessage());
            }
        }
    }

    public int getCurLoginPaltformId() {
        return curLoginPaltformId;
    }

    public void setCurLoginPaltformId(final int loginPaltformId) {
        this.curLoginPaltformId = loginPaltformId;
    }

    /**
     * Returns the live list, which the next analystWorkshopModelInfo call clears and refills.
     */
    public ArrayList<WorkshopModelInfo> getWorkshopModelList() {
        return workshopModelList;
    }

    /**
     * 消息推送中需要的可用模块信息。
     */
    public List<Model> getMessageModelList() {
        // Returns the live list, which each analystWorkshopModelInfo call clears and refills.
        return messageModelList;
    }

    /**
     * If null is set here, the next initData replaces it with a new list.
     */
    public void setWorkshopModelList(ArrayList<WorkshopModelInfo> workshopModelList) {
        this.workshopModelList = workshopModelList;
    }

    /**
     * 
     * Function: 模块访问控制器内部工厂<br/>
     * 
     */
    private final static class ModelAccessControlFactory {
        /**
         * Built when the holder class is first touched, which happens on the first getIns call.
         */
        private final static ModelAccessController modelCtrl = new ModelAccessController();
    }

}
