/*
 * Holds a camera marker for a map: on top of the inherited marker fields it adds a system code, an
 * image URL, a capability string, a message list, EzvizCameraID and EzvizFlag, each kept through a
 * plain getter and setter with no checks.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

public class CameraMarkInfo extends BaseMarkInfo {
    private String syscode;
    private String imgUrl;
    private String userCapability;
    /**
     * setMsgList stores the caller's list by reference, so later changes the caller makes to that
     * list show through getMsgList.
     */
    private List<BaseMsgItem> msgList;
    private String EzvizCameraID;
    private int EzvizFlag;

    public String getSyscode() {
        return syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

    public List<BaseMsgItem> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<BaseMsgItem> msgList) {
        this.msgList = msgList;
    }

    public String getEzvizCameraID() {
        return EzvizCameraID;
    }

    public void setEzvizCameraID(String ezvizCameraID) {
        EzvizCameraID = ezvizCameraID;
    }

    public int getEzvizFlag() {
        return EzvizFlag;
    }

    public void setEzvizFlag(int ezvizFlag) {
        EzvizFlag = ezvizFlag;
    }

    @Override
    public String toString() {
        // Reads id, name, type, hasAlarm, x and y straight from BaseMarkInfo, so those fields must
        // stay visible to subclasses; EzvizCameraID and EzvizFlag are not part of this text.
        return "CameraMarkInfo [id=" + id + ", name=" + name + ", type=" + type + ", hasAlarm="
                + hasAlarm + ", x=" + x + ", y=" + y + ", syscode=" + syscode
                + ", imgUrl=" + imgUrl + ", userCapability=" + userCapability + ", msgList=" + msgList
                + "]";
    }

}
