/*
 * Turns server time strings into display text relative to now. parse tries each pattern in turn
 * with a US locale and yields null on failure. Every public formatter then falls back to the raw
 * string, or to an empty string for null. Relative labels come from daysBefore, which compares
 * calendar days at midnight in the default time zone, and from isThisYear; output uses the default
 * locale.
 */
package com.norvetra.util;

import android.content.Context;
import android.text.TextUtils;

import com.ihimee.chs.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示格式. 服务器时间为 "yyyy-MM-dd HH:mm:ss" (也接受 "yyyy/MM/dd HH:mm:ss"), 解析失败时原样显示
 */
public class DateFormat {

    /**
     * The first pattern that parses wins, so the full-seconds forms are tried before the
     * minutes-only one.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"};

    /**
     * 日期 yyyy-MM-dd
     */
    public static String date(long millis) {
        return format("yyyy-MM-dd", new Date(millis));
    }

    /**
     * 聊天时间: 今天 HH:mm, 昨天 HH:mm, 今年 MM-dd HH:mm, 更早 yyyy-MM-dd HH:mm
     */
    public static String formatChatTime(Context context, String time) {
        Date date = parse(time);
        if (date == null)
            return time == null ? "" : time;
        int days = daysBefore(date);
        if (days == 0)
            return format("HH:mm", date);
        if (days == 1)
            return context.getString(R.string.util_yesterday) + " " + format("HH:mm", date);
        if (isThisYear(date))
            return format("MM-dd HH:mm", date);
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 动态时间: 刚刚, n分钟前, n小时前, 昨天, 今年 MM-dd, 更早 yyyy-MM-dd
     */
    public static String formatPhotoTime(Context context, String time) {
        Date date = parse(time);
        if (date == null)
            return time == null ? "" : time;
        // Counts whole minutes elapsed; a future time gives zero or less and shows as just now.
        // Example: 150 minutes earlier on the same day shows 2 hours ago.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1)
            return context.getString(R.string.util_just_now);
        if (minutes < 60)
            return context.getString(R.string.util_minutes_ago, (int) minutes);
        int days = daysBefore(date);
        if (days == 0)
            return context.getString(R.string.util_hours_ago, (int) (minutes / 60));
        // Reached only after at least an hour: 70 minutes after yesterday 23:30 is day 1 and shows
        // yesterday, not 1 hour ago.
        if (days == 1)
            return context.getString(R.string.util_yesterday);
        if (isThisYear(date))
            return format("MM-dd", date);
        return format("yyyy-MM-dd", date);
    }

    /**
     * 按给定格式显示时间
     */
    public static String formatPreviewTime(String pattern, String time) {
        Date date = parse(time);
        return date == null ? (time == null ? "" : time) : format(pattern, date);
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time))
            return null;
        for (String pattern : PATTERNS) {
            try {
                // A fresh SimpleDateFormat per attempt avoids sharing one across threads, which
                // that class does not support; the input is trimmed first.
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim());
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 距今天的天数 (按日历日计算, 今天为0)
     */
    private static int daysBefore(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        clearTime(day);
        Calendar today = Calendar.getInstance();
        clearTime(today);
        // Rounding absorbs daylight-saving days of 23 or 25 hours: 23 h over 24 h is 0.96, which
        // rounds to 1. A future date gives a negative value.
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24 * 3600 * 1000.0));
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static boolean isThisYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        // The current year is read before setTime replaces the calendar's time with the given
        // date.
        return calendar.get(Calendar.YEAR) == year;
    }
}
