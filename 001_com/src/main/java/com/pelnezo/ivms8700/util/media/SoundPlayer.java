/*
 * Plays short shutter and record sound effects from one shared SoundPool, which loads both raw
 * clips when the first instance is created. getInstance returns the lazily created singleton. play
 * stops the previous stream, re-reads the ringer mode and plays only when the device is in normal
 * ringer mode.
 */
package com.pelnezo.ivms8700.util.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pelnezo.ivms8700.R;

import java.util.HashMap;

public class SoundPlayer {

    public static int SOUND_SHUTTER = 1;
    public static int SOUND_RECORD = 2;

    private static SoundPlayer instance = null;
    private SoundPool soundPool = null;
    private boolean soundEnabled = true;
    /**
     * Id of the last stream started; SoundPool returns 0 when play fails, and stop() treats 0 as
     * nothing to stop.
     */
    private int streamId = 0;
    private Context context = null;
    /**
     * Maps the public sound constants to the sample ids returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> soundIds = null;

    private SoundPlayer(Application app) {
        context = app.getApplicationContext();
        soundIds = new HashMap<Integer, Integer>();
        // Allows at most 10 simultaneous streams on the music stream type.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);

        soundIds.put(SOUND_SHUTTER, soundPool.load(context, R.raw.paizhao, 0));
        soundIds.put(SOUND_RECORD, soundPool.load(context, R.raw.record, 0));
    }

    public static SoundPlayer getInstance(Application app) {
        if (null == instance) {
            instance = new SoundPlayer(app);
        }
        return instance;
    }

    public void play(int sound) {
        // The previous effect is cut off first, so rapid calls do not overlap.
        stop();
        refreshRingerMode();
        if (soundEnabled) {
            streamId = soundPool.play(soundIds.get(sound), 1, 1, 0, 0, 1);
            if (streamId == 0) {
                if (sound == 3 || sound == 4) {
                    streamId = soundPool.play(soundIds.get(sound + 2), 1, 1, 0, 0, 1);   //以防获取失败
                }
            }
        }
    }

    public void stop() {
        if (streamId != 0) {
            soundPool.stop(streamId);
        }
    }

    /**
     * Silent and vibrate modes mute the effects and normal mode enables them; any other ringer
     * value keeps the previous setting.
     */
    private void refreshRingerMode() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                soundEnabled = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                soundEnabled = true;
                break;
        }
    }
}
