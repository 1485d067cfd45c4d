/*
 * Builds the JSON request bodies that describe client modules and subsystem versions, and parses
 * the server's version reply into AppConfig fields. It is a lazily created singleton reached
 * through getInstance. The class keeps no state of its own. parseVersionInfo resets AppConfig's
 * versions, finds the entry for subsystem code 0 and hands its version string to
 * parseSubSystemVersion. That method sets clientVersion and webVersion from fixed character
 * positions. parseMinorVersion separately sets minVersion, falling back to "2.5".
 */
package com.pelnezo.ivms8700.login;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.api.AppConfig;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.login.bean.VersionData;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;
import com.pelnezo.ivms8700.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 处理服务器版本信息
 */
public class VersionManager {

    private static final String TAG = PasswordChecker.class.getSimpleName();

    private VersionManager() {
    }

    public static VersionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The nested holder class is loaded only on the first getInstance call, which creates the
     * single instance at that point.
     */
    private static class InstanceHolder {
        private static final VersionManager INSTANCE = new VersionManager();
    }

    /**
     * 封装模块请求信息
     * 
     * @return 模块请求信息
     */
    public String buildModelJson() {
        // Serialises two Model entries with Gson and wraps the array under a "model" key:
        // subsystem 1 with function codes "1,2" and subsystem 2 with "1".
        StringBuffer buffer = new StringBuffer(250);
        List<Model> modelList = new ArrayList<Model>();

        Model model = new Model();
        model.setSubSystemCode(1);
        model.setFunctionCode("1,2");
        modelList.add(model);

        model = new Model();
        model.setSubSystemCode(2);
        model.setFunctionCode("1");
        modelList.add(model);

        Gson gson = new Gson();
        String modelJson = gson.toJson(modelList);
        buffer.append("{").append("\"model\":").append(modelJson).append("}");
        return buffer.toString();
    }

    /**
     * 封装版本请求信息
     * 
     * @return 版本请求信息包
     */
    public String buildVersionJson() {
        // Reports subsystems 0, 1 and 2, each as "V2.1.0", in an array wrapped under a "version"
        // key.
        StringBuffer buffer = new StringBuffer(250);
        List<VersionData> versionList = new ArrayList<VersionData>();

        VersionData data = new VersionData();
        data.setSubSystemCode(0);
        data.setSubSystemVersion("V2.1.0");
        versionList.add(data);

        data = new VersionData();
        data.setSubSystemCode(1);
        data.setSubSystemVersion("V2.1.0");
        versionList.add(data);

        data = new VersionData();
        data.setSubSystemCode(2);
        data.setSubSystemVersion("V2.1.0");
        versionList.add(data);

        Gson gson = new Gson();
        String modelJson = gson.toJson(versionList);
        buffer.append("{").append("\"version\":").append(modelJson).append("}");
        return buffer.toString();
    }

    public void parseVersionInfo(String versionInfo) {
        // The reset runs before the blank check, so empty input still leaves AppConfig holding its
        // default versions.
        AppConfig.resetVersion();
        if (StringUtil.isBlank(versionInfo)) {
            return;
        }

        List<VersionData> versionList = new ArrayList<VersionData>();
        try {
            JSONObject objJson = new JSONObject(versionInfo);
            String modelInfo = JsonUtil.getString(objJson, "version", "");
            Type type = new TypeToken<LinkedList<VersionData>>() {
            }.getType();
            // Gson returns null for an empty string, which is what a missing "version" key
            // produces here; the null check below covers that case. A parse exception instead
            // leaves the earlier empty list.
            versionList = new Gson().fromJson(modelInfo, type);
        } catch (Exception e) {
            Logger2.error(TAG, "analystVersionInfo is err " + e.getMessage());
        }

        if (versionList == null) {
            return;
        }

        int length = versionList.size();
        for (int i = 0; i < length; i++) {
            VersionData data = versionList.get(i);
            String clientVerion = data.getSubSystemVersion();
            // Only the first code-0 entry at least five characters long is used; other subsystems
            // are ignored.
            if (data.getSubSystemCode() == 0 && StringUtil.isNotEmpty(clientVerion) && clientVerion.length() >= 5) {
                parseSubSystemVersion(clientVerion);
                break;
            }
        }

    }

    /**
     * Worked example with "V2.5.1_3". The first "." from index 4 is at 4, so clientVersion is
     * "2.5". The "_" is at 6, so currVersion is "2.5.1". Its last "." is at 3, so webVersion is
     * "2.5" plus the next character "1", giving "2.51". Without an "_", webVersion is left
     * unchanged.
     */
    public void parseSubSystemVersion(String version) {
        if (!StringUtil.isBlank(version) && version.length() >= 5) {
            int cVersionIndex = version.indexOf(".", 4);
            int wVersionIndex = version.indexOf("_");
            if (cVersionIndex > 0 && cVersionIndex < version.length()) {
                AppConfig.clientVersion = version.substring(1, cVersionIndex);
            }

            if (wVersionIndex > 0 && wVersionIndex < version.length()) {
                String currVersion = version.substring(1, wVersionIndex);
                int wIndex = currVersion.lastIndexOf(".");
                if (wIndex > 0 && wIndex < currVersion.length()) {
                    String webv = currVersion.substring(0, wIndex);
                    AppConfig.webVersion = webv + currVersion.charAt(wIndex + 1);
                }
            }
        }
    }

    /**
     * The search for "." starts at index 4 so the first dot after the leading letter and major
     * number is skipped. For example "V2.6.0" gives minVersion "2.6". Input that is blank, shorter
     * than five characters, or has no dot from index 4 on gives "2.5".
     */
    public void parseMinorVersion(String webVersion) {
        if (!StringUtil.isBlank(webVersion) && webVersion.length() >= 5) {
            int cVersionIndex = webVersion.indexOf(".", 4);
            if (cVersionIndex > 0 && cVersionIndex < webVersion.length()) {
                AppConfig.minVersion = webVersion.substring(1, cVersionIndex);
            } else {
                AppConfig.minVersion = "2.5";
            }
        } else {
            AppConfig.minVersion = "2.5";
        }
    }

}
