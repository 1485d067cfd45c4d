// Stand-in for the cloud SDK's camera lookup reply (device maker's cloud service, not rebuilt).
package com.videogo.openapi.bean.resp;

public class CameraInfo {
    private final int status;

    public CameraInfo(int status) {
        this.status = status;
    }

    /** 1: the device is already in the signed-in account. */
    public int getStatus() {
        return status;
    }
}
