// Stand-in for the device maker's RTSP client SDK (native, no registry serves it): an absolute time as the SDK takes it.
package com.hik.mcrsdk.rtsp;

import java.util.Calendar;

public class ABS_TIME {
    /** month is 1-based */
    public int year, month, day, hour, minute, second;

    long toMillis() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }
}
