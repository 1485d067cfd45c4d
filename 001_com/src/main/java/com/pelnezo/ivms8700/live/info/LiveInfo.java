/*
 * Plain holder for a device's address, port, login credentials and channel number.
 */
package com.pelnezo.ivms8700.live.info;

public class LiveInfo {
    public String address;
    public int port;
    public String userName;
    public String password;
    public int channelNo;
}
