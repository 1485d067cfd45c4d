// Stand-in for the cloud SDK's access token (device maker's cloud service, not rebuilt).
package com.videogo.openapi.bean;

public class EZAccessToken {
    private final String accessToken;
    private final long expireAt;

    public EZAccessToken(String accessToken, long expireAt) {
        this.accessToken = accessToken;
        this.expireAt = expireAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Seconds until the token expires. */
    public int getExpire() {
        return (int) Math.max(0, (expireAt - System.currentTimeMillis()) / 1000);
    }
}
