package com.pelnezo.ivms8700.component.player;

import com.pelnezo.ivms8700.component.params.PlaybackHost;
import com.pelnezo.ivms8700.component.surface.PlayerSurface;

/**
 * Player of a stream that arrives in packets (platform live view, cloud devices). The packets are
 * fed to the decoder as TimedPlayer does: the header opens the stream, the data is input.
 */
public abstract class StreamPlayer extends TimedPlayer {
    /**
     * Output of the stream, for players that show it themselves.
     */
    protected PlayerSurface dataSink = null;

    public StreamPlayer() {
    }

    public StreamPlayer(PlaybackHost videoView) {
        super(videoView);
    }

    protected void onStreamData(int dataType, byte[] buffer, int size) {
        onData(dataType, buffer, size);
    }

    /**
     * A live stream has no played time: it reports the bytes received since the last call.
     */
    @Override
    public int getPlayedTime() {
        return (int) getCurrentTime();
    }
}
