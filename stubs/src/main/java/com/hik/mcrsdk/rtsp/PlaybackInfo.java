// Stand-in for the device maker's RTSP client SDK (native, no registry serves it): where a platform recording is played from.
package com.hik.mcrsdk.rtsp;

public class PlaybackInfo {
    private String magIp;
    private int magPort;
    private String playbackUrl;

    public void setMagIp(String magIp) {
        this.magIp = magIp;
    }

    public void setMagPort(int magPort) {
        this.magPort = magPort;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }

    String getMagIp() {
        return magIp;
    }

    int getMagPort() {
        return magPort;
    }

    String getPlaybackUrl() {
        return playbackUrl;
    }
}
