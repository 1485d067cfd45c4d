/*
 * Models the camera part of an XML reply read with the Simple XML framework: a count plus a list
 * of Camera entries, each bound element by element to its fields. Every bound member is marked
 * required = false, so an absent element leaves the Java default (0 for ints, null for strings and
 * the list) instead of failing the parse. Camera also carries an unbound isCheck flag that the XML
 * never sets.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

@SuppressWarnings("WeakerAccess")//Weaker access privilege '': Field can have private access
public class GPSCameraDetail {

    /**
     * CameraNum is read on its own; nothing here checks it against the size of CameraList, so
     * callers should not assume the two agree.
     */
    @Element(required = false)
    private int CameraNum;

    /**
     * With required = false, a reply with no list leaves CameraList null rather than empty, so
     * callers must null-check before iterating.
     */
    @ElementList(required = false)
    private List<Camera> CameraList;

    public int getCameraNum() {
        return CameraNum;
    }

    public void setCameraNum(int cameraNum) {
        CameraNum = cameraNum;
    }

    public List<Camera> getCameraList() {
        return CameraList;
    }

    public void setCameraList(List<Camera> cameraList) {
        CameraList = cameraList;
    }

    @Override
    public String toString() {
        return "GPSCameraDetail{" +
                "CameraNum=" + CameraNum +
                ", CameraList=" + CameraList +
                '}';
    }

    /**
     * No annotation gives a name, so element names come from the field names; renaming a field
     * such as SysCode or IsOnline changes which XML element it binds to.
     */
    public static class Camera {

        @Element(required = false)
        private String ID;//	M	资源标识
        @Element(required = false)
        private String SysCode;
        @Element(required = false)
        private String Name;
        @Element(required = false)
        private int type;//	O	1:点位 2:线路
        @Element(required = false)
        private int IsOnline;//	M	0离线 1在线
        @Element(required = false)
        private String UserCapability;//	O	权限列表，多个权限使用逗号隔开
        @Element(required = false)
        private int CascadeFlag;
        /**
         * ezvizFlag and ezvizCameraID start lower-case while the other fields start upper-case,
         * and each binds only to an element spelled exactly that way.
         */
        @Element(required = false)
        private int ezvizFlag;
        @Element(required = false)
        private String ezvizCameraID;

        /**
         * Carries no Simple XML annotation, so parsing never sets it; it starts false for every
         * parsed Camera and changes only through setCheck.
         */
        private boolean isCheck = false;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getSysCode() {
            return SysCode;
        }

        public void setSysCode(String sysCode) {
            SysCode = sysCode;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIsOnline() {
            return IsOnline;
        }

        public void setIsOnline(int isOnline) {
            IsOnline = isOnline;
        }

        public String getUserCapability() {
            return UserCapability;
        }

        public void setUserCapability(String userCapability) {
            UserCapability = userCapability;
        }

        public int getCascadeFlag() {
            return CascadeFlag;
        }

        public void setCascadeFlag(int cascadeFlag) {
            CascadeFlag = cascadeFlag;
        }

        public int getEzvizFlag() {
            return ezvizFlag;
        }

        public void setEzvizFlag(int ezvizFlag) {
            this.ezvizFlag = ezvizFlag;
        }

        public String getEzvizCameraID() {
            return ezvizCameraID;
        }

        public void setEzvizCameraID(String ezvizCameraID) {
            this.ezvizCameraID = ezvizCameraID;
        }

        @Override
        public String toString() {
            return "Camera{" +
                    "ID='" + ID + '\'' +
                    ", SysCode='" + SysCode + '\'' +
                    ", Name='" + Name + '\'' +
                    ", type=" + type +
                    ", IsOnline=" + IsOnline +
                    ", UserCapability=" + UserCapability +
                    ", CascadeFlag=" + CascadeFlag +
                    ", ezvizFlag=" + ezvizFlag +
                    ", ezvizCameraID='" + ezvizCameraID + '\'' +
                    '}';
        }
    }
}
