// Stand-in for the device maker's stream-convert library (native, no registry serves it): only the callback type
// through which converted stream data is handed out (the cloud player's local recording writes it to a file).
package com.hik.streamconvert;

public class StreamConvertCB {
    public interface OutputDataCB {
        void onOutputData(byte[] data, int length, int type, byte[] stamp);
    }
}
