/*
 * Marks a GPS device on a map, adding a system code and a capability string to the inherited
 * marker fields.
 */
package com.pelnezo.ivms8700.map.bean;

/**********************************************************************************
 * Title: 〈GPS设备的标注信息〉
 **********************************************************************************
 */

public class GPSMarkInfo extends BaseMarkInfo{
    private String syscode;
    /**
     * Kept as one string; nothing here splits or validates it.
     */
    private String userCapability;

    public String getSyscode() {
        return syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public String getUserCapability() {
        return userCapability;
    }

    public void setUserCapability(String userCapability) {
        this.userCapability = userCapability;
    }

}
