/*
 * Carries one visitor record: who is visiting and how many, whom they visit, why and when, plus
 * card, credential and identity details. Fields marked as Simple XML elements are all optional and
 * filled from XML. Department, OperateType, RegisterID and visitorIdentityIdFromJson have no
 * annotation and are set only through setters. The class is Serializable so a whole record can go
 * through Java serialization. clear() resets most fields so one instance can be reused for a new
 * entry.
 */
package com.pelnezo.ivms8700.guest.bean;

import android.text.TextUtils;

import com.pelnezo.ivms8700.util.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Root;

/**
 * 来访者信息参数
 *
 */
@Root
public class VisitorInfoParam implements Serializable {

    /**
     * Fixed so serialized records stay readable after fields change; changing it makes earlier
     * serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1296896228603867600L;

    public static final String TAG = VisitorInfoParam.class.getSimpleName();


    //是否VIP
    @org.simpleframework.xml.Element(required = false)
    private String IsVip = "";
    //来访者人数
    @org.simpleframework.xml.Element(required = false)
    private int Population;
    //被访者用户名
    @org.simpleframework.xml.Element(required = false)
    private String MasterName;
    //被访者房间号
    @org.simpleframework.xml.Element(required = false)
    private String MasterRoomNumber;
    //来访原因
    @org.simpleframework.xml.Element(required = false)
    private String Reason;
    //开始时间
    @org.simpleframework.xml.Element(required = false)
    private String StartTime;
    //结束时间
    @org.simpleframework.xml.Element(required = false)
    private String EndTime;
    //来访者唯一标识
    @org.simpleframework.xml.Element(required = false)
    private String VisitorID;
    //来访者名称
    @org.simpleframework.xml.Element(required = false)
    private String VisitorName;
    //来访者性别
    @org.simpleframework.xml.Element(required = false)
    private int VisitorSex;
    //来访者手机号
    @org.simpleframework.xml.Element(required = false)
    private String PhoneNumber;
    //车牌号
    @org.simpleframework.xml.Element(required = false)
    private String CarNumber;
    //来访者的同步码
    @org.simpleframework.xml.Element(required = false)
    private String VisitorSyscode;
    //主叫
    @org.simpleframework.xml.Element(required = false)
    private String MasterID = "-1";
    @org.simpleframework.xml.Element(required = false)
    private String CardNum;

    //证件号码
    @org.simpleframework.xml.Element(required = false)
    private String Credentials = "";

    //证件类型
    @org.simpleframework.xml.Element(required = false)
    private String CredentialsType = "0";

    /**
     * Raw JSON array text of identity entries, each with id and name; getVisitorIdentitysList
     * parses it again on every call.
     */
    @org.simpleframework.xml.Element(required = false)
    private String VisitorIdentitys;

    //被访部门
    private String Department;

    /**
     * Not mapped from XML; holds one of the OPERATE_TYPE_ constants (0 ordered, 1 not ordered, 2
     * ordered and modifiable), and clear() sets it back to 0.
     */
    private int OperateType;

    /**
     * Not mapped from XML; set only through setRegisterID and emptied by clear().
     */
    private String RegisterID;


    //来访类型
    @org.simpleframework.xml.Element(required = false)
    private String IdentityName;
    //预约类型
    @org.simpleframework.xml.Element(required = false)
    private int IdentityID = 0;
    /**
     * Kept apart from IdentityID and left untouched by clear() and by XML mapping, so it survives
     * a reset.
     */
    private int visitorIdentityIdFromJson;

    /**
     * 预约成功
     */
    public static final int OPERATE_TYPE_ORDERED = 0;
    /**
     * 未预约
     */
    public static final int OPERATE_TYPE_NOT_ORDER = 1;
    /**
     * 已预约，可以修改
     */
    public static final int OPERATE_TYPE_MODIFY_ORDER = 2;



    public int getVisitorIdentityIdFromJson() {
        return visitorIdentityIdFromJson;
    }

    public void setVisitorIdentityIdFromJson(int visitorIdentityIdFromJson) {
        this.visitorIdentityIdFromJson = visitorIdentityIdFromJson;
    }

    /**
     * Reads the IdentityID element under a visitor-prefixed name; it is the same field that
     * setVisitorIdentityID writes and that clear() resets to 0.
     */
    public int getVisitorIdentityID() {
        return IdentityID;
    }

    public void setVisitorIdentityID(int identityID) {
        this.IdentityID = identityID;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getVisitorID() {
        return VisitorID;
    }

    public void setVisitorID(String visitorID) {
        VisitorID = visitorID;
    }

    public String getVisitorName() {
        return VisitorName;
    }

    public void setVisitorName(String visitorName) {
        VisitorName = visitorName;
    }

    public int getVisitorSex() {
        return VisitorSex;
    }

    public void setVisitorSex(int visitorSex) {
        VisitorSex = visitorSex;
    }

    public String getIsVip() {
        return IsVip;
    }

    public void setIsVip(String isVip) {
        IsVip = isVip;
    }

    public int getPopulation() {
        return Population;
    }

    public void setPopulation(int population) {
        Population = population;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public void setCarNumber(String carNumber) {
        CarNumber = carNumber;

    }

    public String getMasterName() {
        return MasterName;
    }

    public void setMasterName(String masterName) {
        this.MasterName = masterName;
    }

    public String getMasterRoomNumber() {
        return MasterRoomNumber;
    }

    public void setMasterRoomNumber(String masterRoomNumber) {
        this.MasterRoomNumber = masterRoomNumber;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        this.Reason = reason;
    }

    public String getVisitorSyscode() {
        return VisitorSyscode;
    }

    public void setVisitorSyscode(String visitorSyscode) {
        VisitorSyscode = visitorSyscode;
    }

    public String getIdentityName() {
        return IdentityName;
    }

    public void setIdentityName(String identityName) {
        IdentityName = identityName;
    }

    public int getOperateType() {
        return OperateType;
    }

    public void setOperateType(int operateType) {
        OperateType = operateType;
    }

    public String getRegisterID() {
        return RegisterID;
    }

    public void setRegisterID(String registerID) {
        RegisterID = registerID;
    }

    public String getMasterID() {
        return MasterID;
    }

    public void setMasterID(String masterID) {
        this.MasterID = masterID;
    }

    public String getCardNum() {
        return CardNum;
    }

    public void setCardNum(String cardNum) {
        this.CardNum = cardNum;
    }

    public String getVisitorIdentitys() {
        return VisitorIdentitys;
    }

    public void setVisitorIdentitys(String visitorIdentitys) {
        VisitorIdentitys = visitorIdentitys;
    }

    public String getCredentials() {
        return Credentials;
    }

    public void setCredentials(String credentials) {
        Credentials = credentials;
    }

    public String getCredentialsType() {
        return CredentialsType;
    }

    public void setCredentialsType(String credentialsType) {
        CredentialsType = credentialsType;
    }

    /**
     * Strings become empty, counts and types become 0, and VisitorSex becomes 1 rather than 0.
     * MasterID becomes "" instead of its initial "-1". VisitorID, VisitorSyscode, IsVip,
     * Credentials, CredentialsType and visitorIdentityIdFromJson keep their values, so a reused
     * instance still carries those from the previous visitor unless they are set again.
     */
    public void clear() {
        VisitorName = "";
        VisitorSex = 1;
        PhoneNumber = "";
        CarNumber = "";
        Population = 0;
        MasterName = "";
        Department = "";
        Reason = "";
        StartTime = "";
        EndTime = "";
        OperateType = 0;
        IdentityID = 0;
        IdentityName = "";
        MasterID = "";
        RegisterID = "";
        CardNum = "";
        VisitorIdentitys = "";
    }

    /**
     * Keys read from each VisitorIdentitys entry; unlike MasterDepartmentParam there is no
     * personName key.
     */
    public static final String MAP_KEY_ID = "id";
    public static final String MAP_KEY_NAME = "name";

    /**
     * Returns null for null, empty or "[]" input. Otherwise it gives one
     * GuestIdentifyDepartmentInfo per element with only id and name set; for example
     * [{"id":"1","name":"X"},{"id":"2","name":"Y"}] gives two entries. A JSONException, such as a
     * missing key or text that is not a JSON array, is logged, and the entries parsed before it
     * are returned, possibly none.
     */
    public ArrayList<GuestIdentifyDepartmentInfo> getVisitorIdentitysList() {
        if (TextUtils.isEmpty(VisitorIdentitys)) {
            Logger2.log(TAG, "getVisitorIdentitysList:VisitorIdentitys is null");
            return null;
        }
        JSONArray jsonArray;
        ArrayList<GuestIdentifyDepartmentInfo> departmentArray = new ArrayList<>();
        try {
            jsonArray = new JSONArray(VisitorIdentitys);
            if (jsonArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);
                GuestIdentifyDepartmentInfo identify = new GuestIdentifyDepartmentInfo();
                identify.setmId((String) data.get(MAP_KEY_ID));
                identify.setmName((String) data.get(MAP_KEY_NAME));
                departmentArray.add(identify);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.log(TAG, "getVisitorIdentitysList exception");
        }
        return departmentArray;
    }


}
