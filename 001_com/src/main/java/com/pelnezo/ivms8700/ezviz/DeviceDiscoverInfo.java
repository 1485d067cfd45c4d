package com.pelnezo.ivms8700.ezviz;

/**
 * A device found on the local network, as DeviceDiscoverAdapter shows it.
 */
public class DeviceDiscoverInfo {
    public String serialNo;
    public boolean isAdded;
    public String ownerAccount;
    public boolean hasWifi;
    public boolean hasPlatform;
    public String localIp;
}
