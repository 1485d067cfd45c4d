/*
 * Holds a control reply's status code and description. The alarm screen treats Status 200 as
 * success.
 */
package com.pelnezo.ivms8700.alarm.bean;

/**
 * 报警控制(防区旁路/恢复)的应答
 */
public class AlarmCtrlResponse {
    private int Status;
    private String Description;

    public int getStatus() {
        return Status;
    }

    public String getDescription() {
        return Description;
    }
}
