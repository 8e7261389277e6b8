/*
 * Static helpers for null-tolerant case-insensitive comparison, emptiness checks, duration text
 * and grayscale colors.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Color;

public class ImageUtils {
  public static final int GREEN = Color.rgb(0, 255, 0);

  static public boolean equalsIgnoreCase(String a, String b) {
    boolean result = true;
    // Two nulls count as equal, and one null never equals a string.
    if (a != null || b != null) {
      if (a == null) {
        result = false;
      } else if (b == null) {
        result = false;
      } else {
        if (a.equalsIgnoreCase(b) == false) {
          result = false;
        }
      }
    }
    return result;
  }

  public static boolean isNotEmpty(String str) {
    return str != null && str.length() > 0;
  }

  /**
   * Example: 3725 splits into 1 h, 2 min and 5 s, giving 1:02:05. 65 gives 1:05, with minutes
   * unpadded when under an hour.
   */
  static public String formatDuration(int seconds) {
    int hours = seconds / 3600;
    seconds -= hours * 3600;
    int minutes = seconds / 60;
    seconds -= minutes * 60;
    String result = "";
    if (hours > 0) {
      result += Integer.toString(Math.abs(hours)) + ":";
    }
    if (Math.abs(minutes) < 10 && hours > 0) {
      result += "0";
    }
    result += Integer.toString(minutes) + ":";
    if (Math.abs(seconds) < 10) {
      result += "0";
    }
    result += Integer.toString(seconds);
    return result;
  }

  public static int toGrayscale(int color) {
    // Averages the blue, green and red bytes and drops alpha, so pure red gives gray 85.
    int gray = ((color & 0xFF) + ((color >> 8) & 0xFF) + ((color >> 16) & 0xFF)) / 3;
    return Color.rgb(gray, gray, gray);
  }
}
