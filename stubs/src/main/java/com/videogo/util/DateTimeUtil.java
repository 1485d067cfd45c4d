// Stand-in for the cloud SDK's date helper (device maker's cloud service, not rebuilt).
package com.videogo.util;

import java.util.Date;

public class DateTimeUtil {
    public static Date getNow() {
        return new Date();
    }
}
