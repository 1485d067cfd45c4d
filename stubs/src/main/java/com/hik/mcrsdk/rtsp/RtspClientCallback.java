// Stand-in for the device maker's RTSP client SDK (native, no registry serves it): the callback that gets the stream.
package com.hik.mcrsdk.rtsp;

public interface RtspClientCallback {
    /** dataType 1 is the stream header, 2 stream data. */
    void onDataCallBack(int handle, int dataType, byte[] data, int length, int timeStamp, int packetNo, int user);

    /** opt 256: the stream has ended. */
    void onMessageCallBack(int handle, int opt, int param1, int param2, int user);
}
