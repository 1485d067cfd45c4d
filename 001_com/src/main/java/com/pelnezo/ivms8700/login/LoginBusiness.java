/*
 * Builds and reads the JSON exchanged at login. One method describes the subsystems and function
 * codes this client requests, one reports a fixed client version for each subsystem, and one
 * parses a version reply to set the global Constants.VERSION. The builders serialize bean lists
 * with Gson and wrap them under a single key, and the parser reverses that with JSONObject and
 * Gson. A lazily created singleton, guarded by a lock, hands out the one instance.
 */
package com.pelnezo.ivms8700.login;

import com.pelnezo.ivms8700.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.login.bean.VersionData;
import com.pelnezo.ivms8700.login.bean.Model;
import com.pelnezo.ivms8700.util.JsonUtil;
import com.pelnezo.ivms8700.util.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function: 登陆业务<br>
 * 
 */
public class LoginBusiness {
    private static final String TAG = PswdLevelBusiness.class.getSimpleName();

    private static final Object syncObj = new Object();

    private static LoginBusiness instance;

    private LoginBusiness() {

    }

    /**
     * Creates the instance on the first call; the lock keeps two concurrent first calls from each
     * building one.
     */
    public static LoginBusiness getIns() {
        synchronized (syncObj) {
            if (instance == null) {
                instance = new LoginBusiness();
            }
        }
        return instance;
    }

    /**
     * Returns {"model": [...]} with two entries: subsystem 1 with function codes "1,2" and
     * subsystem 2 with function code "1". The entry keys come from Gson's serialization of Model,
     * and ModelAccessController parses the same shape from the "model" key.
     */
    public String getModelString() {
        StringBuffer moderStr = new StringBuffer(250);

        List<Model> models = new ArrayList<Model>();
        Model voide = new Model();
        voide.setSubSystemCode(1);
        voide.setFunctionCode("1,2");
        models.add(voide);
        Model door = new Model();
        door.setSubSystemCode(2);
        door.setFunctionCode("1");
        models.add(door);

        Gson gson = new Gson();
        String moderStrJson = gson.toJson(models);

        moderStr.append("{\"model\":");
        moderStr.append(moderStrJson);
        moderStr.append("}");

        return moderStr.toString();
    }

    /**
     * Returns {"version": [...]} in which subsystem codes 0, 1 and 2 all report "V2.1.0".
     */
    public String getVersionString() {
        String version = "V2.1.0";
        StringBuffer versionStr = new StringBuffer(250);

        List<VersionData> versions = new ArrayList<VersionData>();
        VersionData base = new VersionData();
        base.setSubSystemCode(0);
        base.setSubSystemVersion(version);
        versions.add(base);

        VersionData voide = new VersionData();
        voide.setSubSystemCode(1);
        voide.setSubSystemVersion(version);
        versions.add(voide);

        VersionData door = new VersionData();
        door.setSubSystemCode(2);
        door.setSubSystemVersion(version);
        versions.add(door);

        Gson gson = new Gson();
        String moderStrJson = gson.toJson(versions);

        versionStr.append("{\"version\":");
        versionStr.append(moderStrJson);
        versionStr.append("}");

        return versionStr.toString();
    }

    /**
     * Only an entry with subsystem code 0 and a version of at least five characters counts, and
     * the first such entry wins. A blank input, a logged parse error (which leaves the list empty)
     * or a null parse result leaves Constants.VERSION unchanged.
     */
    public void analystVersionInfo(final String version) {
        if (StringUtil.isBlank(version)) {
            return;
        }

        List<VersionData> versions = new ArrayList<VersionData>();
        try {

            JSONObject jObj = new JSONObject(version);
            String jsonData = JsonUtil.getString(jObj, "version", "");

            Type listType = new TypeToken<LinkedList<VersionData>>() {
            }.getType();
            Gson gson = new Gson();
            versions = gson.fromJson(jsonData, listType);
        } catch (Exception e) {
            Logger2.e(TAG, "analystVersionInfo is err " + e.getMessage());
        }

        if (null == versions) {
            return;
        }
        int size = versions.size();

        for (int i = 0; i < size; i++) {
            VersionData temp = versions.get(i);
            String versionStr = temp.getSubSystemVersion();

            if (0 != temp.getSubSystemCode() || !StringUtil.isNotEmpty(versionStr) || versionStr.length() < 5) {
                continue;
            }
            // Keeps the text between the leading character and the first dot at or after index 3:
            // for "V2.1.0" the search finds the dot at index 4, so substring(1, 4) gives "2.1".
            int index = versionStr.indexOf(".", 3);
            Constants.VERSION = versionStr.substring(1, index);

            break;

        }
    }
}
