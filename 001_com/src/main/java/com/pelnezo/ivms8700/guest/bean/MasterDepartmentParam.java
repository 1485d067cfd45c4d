/*
 * Holds the optional Department element read by Simple XML as raw JSON array text and turns it
 * into GuestIdentifyDepartmentInfo objects when asked. Nothing is cached, so each call to
 * getMasterDepartmentList parses the current string again, and a later setDepartment changes the
 * next result.
 */
package com.pelnezo.ivms8700.guest.bean;

import android.text.TextUtils;

import com.pelnezo.ivms8700.util.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Root;

@Root
public class MasterDepartmentParam {
    public static final String TAG = MasterDepartmentParam.class
            .getSimpleName();
    //字典表主叫部
    @org.simpleframework.xml.Element(required = false)
    private String Department;

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    @Override
    public String toString() {
        return "MasterDepartmentParam [Department=" + Department + "]";
    }

    public static final String MAP_KEY_ID = "id";
    public static final String MAP_KEY_NAME = "name";
    public static final String MAP_KEY_PERSON_NAME = "personName";


    /**
     * Returns null when Department is null, empty or the empty array "[]". Otherwise each element
     * must be an object whose id, name and personName values are JSON strings, so the casts
     * succeed; for example [{"id":"3","name":"A","personName":"B"}] yields one entry. A
     * JSONException, such as a missing key or text that is not an array, is logged and caught. The
     * entries built before it are returned, possibly an empty list rather than null.
     */
    public ArrayList<GuestIdentifyDepartmentInfo> getMasterDepartmentList() {
        if (TextUtils.isEmpty(Department)) {
            Logger2.log(TAG, "getVisitorIdentitysList:VisitorIdentitys is null");
            return null;
        }
        JSONArray jsonArray;
        ArrayList<GuestIdentifyDepartmentInfo> departmentArray = new ArrayList<>();
        try {
            jsonArray = new JSONArray(this.Department);
            if (jsonArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                GuestIdentifyDepartmentInfo identify = new GuestIdentifyDepartmentInfo();
                identify.setmId((String) data.get(MAP_KEY_ID));
                identify.setmName((String) data.get(MAP_KEY_NAME));
                identify.setmPersonName((String) data.get(MAP_KEY_PERSON_NAME));
                departmentArray.add(identify);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log(TAG, "getVisitorIdentitysList exception");
        }
        return departmentArray;
    }
}
