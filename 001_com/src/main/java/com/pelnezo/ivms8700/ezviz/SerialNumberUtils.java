/*
 * Tests serial strings split on "-". Both methods return false for empty input or fewer than three
 * parts.
 */
package com.pelnezo.ivms8700.ezviz;

import android.text.TextUtils;

public class SerialNumberUtils
{
  /**
   * True when the third part contains "W" and the second contains none of "D", "R" or "N". For
   * example, "A-BC-W" gives true and "A-DC-W" gives false.
   */
  public static boolean isWifiSerial(String serial)
  {
    boolean bool = false;
    if (!TextUtils.isEmpty(serial))
    {
      String[] parts = serial.split("-");
      if ((parts != null) && (parts.length >= 3))
      {
        String str = parts[2];
        if (str.contains("W"))
        {
          str = parts[1];
          bool = !((str.contains("D")) || (str.contains("R")) || (str.contains("N")));
        }
      }
    }
    return bool;
  }
  
  /**
   * True when the second part contains neither "F" nor "A". For example, "X-BC-Y" gives true.
   */
  public static boolean isNotFaSerial(String serial)
  {
    boolean bool = false;
    if (!TextUtils.isEmpty(serial))
    {
      String[] parts = serial.split("-");
      if ((parts != null) && (parts.length >= 3))
      {
        String str = parts[1];
        bool = !((str.contains("F")) || (str.contains("A")));
      }
    }
	return bool;
  }
}
