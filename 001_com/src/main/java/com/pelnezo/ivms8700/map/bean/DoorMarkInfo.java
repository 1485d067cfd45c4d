/*
 * Adds the same extra fields as AlarmMarkInfo (syscode, user capability and message list) on top
 * of the common marker data, exposed through getters only.
 */
package com.pelnezo.ivms8700.map.bean;

import java.util.List;

/**
 * 门禁点的标注信息
 */
public class DoorMarkInfo extends BaseMarkInfo {
    private String syscode;
    private String userCapability;
    private List<BaseMsgItem> msgList;

    public String getSyscode() {
        return syscode;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public List<BaseMsgItem> getMsgList() {
        return msgList;
    }
}
