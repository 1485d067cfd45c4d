// Stand-in for the device maker's player SDK (native decoder, no registry serves it): the callback types it calls.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] data, int size, int width, int height, int stamp, int type, int reserved);
    }

    public interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }

    public interface PlayerPreRecordCB {
        void onPreRecord(int port, byte[] data, int size);
    }

    public interface PlayerFileRefCB {
        void onFileRefDone(int port);
    }
}
