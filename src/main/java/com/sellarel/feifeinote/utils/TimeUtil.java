/*
 * Formats millisecond timestamps for display and parses server time strings back to milliseconds.
 */
package com.sellarel.feifeinote.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 友好的时间：刚刚、N分钟前、N小时前（今天）、昨天，更早显示日期
     */
    public static String human(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // A future time gives a negative diff and also shows as "刚刚".
        if (diff < MINUTE)
            return "刚刚";
        if (diff < HOUR)
            return diff / MINUTE + "分钟前";
        Calendar day = Calendar.getInstance();
        // Truncates now to local midnight today; e.g. at 10:00 a time from 07:00 shows "3小时前".
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (millis >= day.getTimeInMillis())
            return diff / HOUR + "小时前";
        // Steps back to yesterday's midnight; a time before that falls through to the plain date.
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (millis >= day.getTimeInMillis())
            return "昨天";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * @return 时间戳转为 yyyy-MM-dd HH:mm
     */
    public static String timeStamp2Date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * @return 服务器时间 yyyy-MM-dd HH:mm:ss 转为时间戳，空或无法解析时为 0
     */
    public static long date2TimeStamp(String date) {
        if (date == null)
            return 0;
        try {
            // Parsed in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
