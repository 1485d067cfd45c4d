package com.pelnezo.ivms8700.component.player;

import com.pelnezo.ivms8700.component.TickDispatcher;
import com.pelnezo.ivms8700.component.params.PlaybackHost;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * Player that can report the system time of the stream.
 */
public abstract class TimedPlayer extends BasePlayer {
    /**
     * Tick listener of this player.
     */
    protected TickDispatcher.TickListener tickListener = null;

    /**
     * The time callback set by setTimeCallback
     */
    protected TimeCallback frameListener = null;

    /**
     * Does the time of player been synced?
     */
    protected boolean timeSynced = false;
    /**
     * Calendar used to convert the player time
     */
    private Calendar calendar = new GregorianCalendar();

    /**
     * Buffer for the player system time
     */
    private Player.MPSystemTime systemTime = new Player.MPSystemTime();

    public TimedPlayer() {
    }

    /**
     * @param localSurface wrap a surface object
     */
    public TimedPlayer(PlaybackHost localSurface) {
        super(localSurface);
    }

    /**
     * The total recording time now supported
     *
     * @return long The total recorded time.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * seek to a position in milliseconds for the current recording
     *
     * @param localSurface miliseconds of the position.
     */
    @Override
    public boolean seekTo(long localSurface) {
        return false;
    }

    /**
     * The width of the current player holder.
     *
     * @return int The width of the player holder
     */
    @Override
    public int getWidth() {
        return 0;
    }

    /**
     * Start rendering onto the given surface only.
     *
     * @param force        force the start?
     * @param nX           top position
     * @param nY           left position
     * @param noKeepAspect keep width/height ratio?
     * @return false, not supported here
     */
    @Override
    public boolean startPreview(boolean force, int nX, int nY
            , boolean noKeepAspect) {
        return false;
    }

    /**
     * relocate the picture inside the window
     *
     * @param keep remember the settings?
     * @return false, not supported here
     */
    @Override
    public boolean setWindow(int nX, int nY, boolean keep) {
        return false;
    }

    /**
     * Set the time callback method
     *
     * @param timeCallback The time callback method
     */
    @Override
    public void setTimeCallback(TimeCallback timeCallback) {
        this.frameListener = timeCallback;
    }


    /**
     * Handle the read data for this Timed Player.
     *
     * @param dataType  data Type
     * @param buffer    buffer
     * @param bufferLen bufferLen
     */
    @Override
    protected void onData(int dataType, byte[] buffer, int bufferLen) {
        // Data that arrives while stopped is neither counted nor decoded.
        if (PlayState.STOP == state) {
            return;
        }

        super.onData(dataType, buffer, bufferLen);
        // type 1 carries the stream header
        if ((1 == dataType) && (-1 == port)) {
            // The header opens the stream and is not fed to inputData. If opening fails, port
            // stays -1 and the next type 1 buffer tries again.
            openStream(buffer, bufferLen);
            return;
        }
        // Retries inputData up to 2000 times, 10 ms apart, blocking the caller for up to about 20
        // s. Data is dropped if it is still refused or the state turns to STOP.
        for (int i = 0; i < 2000; i++) {
            if (PlayState.STOP == state) {
                break;
            }
            if (Player.getInstance().inputData(port, buffer, bufferLen)) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * try to get the system time of the stream
     *
     * @return ms since epoch
     */
    protected long getSystemTimeMillis() {
        if ((-1 == port) || (PlayState.STOP == state) || (PlayState.START == state)) {
            setErrorCode(5607);
            return -1;
        }

        // Fields are zeroed so a year of 0 shows a call that succeeded without filling in the
        // time.
        systemTime.year = 0;
        systemTime.month = 0;
        systemTime.day = 0;
        systemTime.hour = 0;
        systemTime.min = 0;
        systemTime.sec = 0;

        if (!Player.getInstance().getSystemTime(port, systemTime)) {
            setCodedError(Player.getInstance().getLastError(port));
            return -1;
        }

        int year = systemTime.year;
        int month = systemTime.month;
        int day = systemTime.day;
        int hour = systemTime.hour;
        int minute = systemTime.min;
        int second = systemTime.sec;
        if (year == 0) {
            setCodedError(Player.getInstance().getLastError(port));
            return -1;
        }

        // The player month is 1-based and Calendar's is 0-based. The default time zone is used,
        // and the millisecond field is cleared.
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
