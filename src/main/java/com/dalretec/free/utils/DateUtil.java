/*
 * Formats clock times, server timestamps and durations as text, using the device's default locale
 * and time zone.
 */
package com.dalretec.free.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 当前时间 HH:mm
     */
    public static String getNowTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * 服务器时间戳（秒）转为日期 yyyy-MM-dd HH:mm
     */
    public static String timedate(String time) {
        long seconds = Long.parseLong(time.trim());
        // The server sends seconds and Date wants milliseconds; surrounding spaces are trimmed,
        // but any other non-digit text throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * 红包时间（毫秒）转为 MM-dd HH:mm
     */
    public static String getHongbaoTime(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 时长（毫秒）转为 mm:ss
     */
    public static String formatTime(int duration) {
        return getTime((long) duration);
    }

    /**
     * 时长（毫秒）转为 mm:ss
     */
    public static String getTime(Long millis) {
        // Minutes are not wrapped at an hour: 3725000 ms is 3725 s, shown as 62:05.
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
