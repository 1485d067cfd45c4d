// Stand-in for the cloud SDK's recording section (device maker's cloud service, not rebuilt).
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZRecordFile {
    private final Calendar startTime;
    private final Calendar endTime;
    private final boolean cloud;

    public EZRecordFile(Calendar startTime, Calendar endTime, boolean cloud) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.cloud = cloud;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public boolean isCloud() {
        return cloud;
    }
}
