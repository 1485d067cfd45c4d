/*
 * Text helpers for playback. formatDuration turns seconds into "HH:MM:SS", and appendDecodeKey
 * adds query parameters to a play URL. The am/pm, month and day labels load from resources when
 * the class first initializes, so LocalInfo must already hold a context by then.
 */
package com.pelnezo.ivms8700.ezvizplayback;

import android.text.TextUtils;

import com.pelnezo.ivms8700.R;
import com.videogo.device.DeviceInfoEx;
import com.videogo.util.LocalInfo;

public class PlaybackTimeUtil {

  private static LocalInfo localInfo = LocalInfo.getInstance();
  private static final String pmLabel = localInfo.getContext().getResources().getString(R.string.pm);
  private static final String amLabel = localInfo.getContext().getResources().getString(R.string.am);
  private static final String monthLabel = localInfo.getContext().getResources()
      .getString(R.string.month);
  private static final String dayLabel = localInfo.getContext().getResources().getString(
          R.string.day);

  /**
   * Values under 10 get a leading zero and zero prints as "00". For example, 3725 seconds is 62
   * minutes and 5 seconds, which gives hour 1 and "01:02:05"; hours past 99 print with more
   * digits.
   */
  public static String formatDuration(int playTime) {
    int total_mins = playTime / 60;
    int secondTime = playTime % 60;
    String playTimeString;
    // At exactly 59 minutes this branch computes hour 0, so it gives the same "00:59:ss" as the
    // other branch.
    if (total_mins >= 59) {
      int hour = total_mins / 60;
      int mins = total_mins % 60;
      String hourString = hour < 10 ? hour > 0 ? "0" + hour : "00" : "" + hour;
      String minString = mins < 10 ? mins > 0 ? "0" + mins : "00" : "" + mins;
      String secondString = secondTime < 10 ? secondTime > 0 ? "0" + secondTime : "00" : ""
          + secondTime;
      playTimeString = hourString + ":" + minString + ":" + secondString;
    } else {
      String minString = total_mins < 10 ? total_mins > 0 ? "0" + total_mins : "00" : ""
          + total_mins;
      String secondString = secondTime < 10 ? secondTime > 0 ? "0" + secondTime : "00" : ""
          + secondTime;
      playTimeString = "00:" + minString + ":" + secondString;
    }
    return playTimeString;
  }

  /**
   * The decode key is appended only when encrypt is non-empty, and key itself is not checked.
   */
  public static String appendDecodeKey(String playUrl, String encrypt, String key) {
    if (!TextUtils.isEmpty(encrypt)) {
      return playUrl + "&x=200&decodekey=" + key;
    } else {
      return playUrl + "&x=200";
    }
  }

  public static String findDeviceInfo(DeviceInfoEx deviceInfoEx, String queryCode) {
    if (deviceInfoEx == null || TextUtils.isEmpty(queryCode)) {
      return null;
    }
    String info = null;
    return info;
  }
}
