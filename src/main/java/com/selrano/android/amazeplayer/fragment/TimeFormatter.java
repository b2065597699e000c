/*
 * Formats seconds as mm:ss, or as hh:mm:ss from one hour up, rounding up: 3661.2 s becomes 3662 s
 * and shows as 01:01:02. NaN shows as --:--.
 */
package com.selrano.android.amazeplayer.fragment;

public final class TimeFormatter {

  public static String formatTime(double timeSec) {
    if (Double.isNaN(timeSec)) {
      return "--:--";
    }
    int totalSeconds = (int) Math.ceil(timeSec);
    int seconds = totalSeconds % 60;
    int minutes = totalSeconds / 60;
    int hours = minutes / 60;
    minutes %= 60;
    String text = String.format("%02d:%02d", minutes, seconds);
    if (hours > 0) {
      text = String.format("%02d:%s", hours, text);
    }
    return text;
  }
}
