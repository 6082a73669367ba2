/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone. Each call
 * builds its own formatter, so no mutable formatter state is shared between threads.
 */
package com.jieli.jl_ai.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换
 */
public class TimeFormate {

    public static final String yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
    private static final String yyyyMMdd = "yyyy-MM-dd";

    public enum DateType {
        TIME("HH:mm:ss"),
        /**
         * Formats only the seconds field; for example, 14:05:09 gives "09".
         */
        SEC("ss");

        private final String pattern;

        DateType(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String formatYMD(Calendar calendar) {
        return new SimpleDateFormat(yyyyMMdd, Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatYMDHMS(long millis) {
        return new SimpleDateFormat(yyyyMMddHHmmss, Locale.getDefault()).format(new Date(millis));
    }

    public static String coverTimeFormat(Date date, DateType type) {
        return new SimpleDateFormat(type.pattern, Locale.getDefault()).format(date);
    }

    /**
     * 时间字符串转毫秒，无法解析时为0
     */
    public static long getDateMillTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
