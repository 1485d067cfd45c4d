/*
 * Top-level object for a GPS camera XML reply: Simple XML binds its Status, Description and Params
 * elements, and Params holds the nested camera count and list.
 */
package com.pelnezo.ivms8700.map.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**********************************************************************************
 * Title: 〈GPS相机对象信息〉
 **********************************************************************************
 */

@Root
@SuppressWarnings("WeakerAccess")//Weaker access privilege '': Field can have private access
public class GPSCameraInfo {

    /**
     * Status is a plain int, so a missing element reads as 0.
     */
    @Element(required = false)
    private int Status;
    @Element(required = false)
    private String Description;
    /**
     * Optional like the other two elements, so a reply without Params leaves this null and
     * getParams callers must check it before reading cameras.
     */
    @Element(required = false)
    private GPSCameraDetail Params;

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public GPSCameraDetail getParams() {
        return Params;
    }

    public void setParams(GPSCameraDetail params) {
        Params = params;
    }

    @Override
    public String toString() {
        return "GPSCameraInfo{" +
                "Status=" + Status +
                ", Description='" + Description + '\'' +
                ", Params=" + Params +
                '}';
    }
}
