/*
 * Converts between date strings, Date objects and second or millisecond timestamps. Each call
 * builds a new SimpleDateFormat from a fixed or caller-given pattern, so results follow the
 * default locale and time zone. Parse failures are printed and absorbed instead of thrown:
 * transferFormat returns its input, and the parseDateStr overloads return 0. transferDate and
 * formatTime compare a timestamp's yyyy-MM-dd text with today's to choose a shorter same-day
 * display.
 */
package com.app.campus.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

    public static final String DATE_FORMAT_YYYYMMDDHHMMSSSSS = "yyyyMMddHHmmssSSS";

    /**
     * Parses datetime with srcFormat, then renders that instant with toFormat; "20:30" read with
     * "HH:mm" and written with "HHmm" gives "2030".
     */
    public static String transferFormat(String datetime, String srcFormat, String toFormat){

        SimpleDateFormat format = new SimpleDateFormat(srcFormat);

        Date srcDate = null;
        try {
            srcDate = format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the caller gets the original text back, not a reformatted one.
            return datetime;
        }

        SimpleDateFormat toFormatSf = new SimpleDateFormat(toFormat);
        return toFormatSf.format(srcDate);
    }

    /**
     * yyyy-MM-dd
     * @param datetime
     * @return
     */
    public static String dateToLongStr(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(datetime);
    }

    /**
     * yy-MM-dd
     * @param datetime
     * @return
     */
    public static String dateToShortStr(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        return format.format(datetime);
    }
    /**
     * 解析yyyy-MM-dd HH:mm:ss格式的时间
     * @param str
     * @return
     */
    public static Long parseDateStr(String str) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Starts at 0, so a failed parse returns the epoch instant, which callers cannot tell
        // apart from a real epoch timestamp.
        Long l = 0L;
        try {
            l = format.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }
    /**
     * 按formatStr格式解析时间
     * @param str
     * @param formatStr
     * @return
     */
    public static Long parseDateStr(String str,String formatStr) {

        SimpleDateFormat format = new SimpleDateFormat(formatStr);

        Long l = 0L;
        try {
            l = format.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * HH:mm
     * @param datetime
     * @return
     */
    public static String timeToShortStr(Date datetime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(datetime);
    }

    /**
     * 秒级时间戳转换成Date
     * @param time int类型秒级时间戳
     * @return Date
     */
    public static Date intToDateTime(int time) {
        System.out.println(time);

        // The 1000L literal makes the product long, so Integer.MAX_VALUE seconds becomes
        // 2147483647000 ms instead of wrapping in int arithmetic.
        long dateTime = time * 1000L;
        return new Date(dateTime);
    }

    /**
     * 毫秒时间戳按指定格式转换成时间字符串
     * @param time 毫秒时间戳
     * @param formatStr 格式
     * @return
     */
    public static String intToDate(long time,String formatStr) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(date);
    }
    /**
     * 时间字符串转换
     * @param timeStr
     * @param formatStr 源格式
     * @param toFormat 目标格式
     * @return
     */
    public static String intToDate(String timeStr,String formatStr,String toFormat) {
        // A failed parse leaves time at 0, so the result is the epoch rendered in toFormat, not
        // the input text as transferFormat would return.
        long time= parseDateStr(timeStr,formatStr);
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(toFormat);
        return format.format(date);
    }
    /**
     * 时间戳转换成时间yyyy.MM.dd
     * @param time 毫秒时间戳
     * @return 如：2016.05.05
     */
    public static String intToDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    /**
     * Takes milliseconds and returns a String, while intToDateTime(int) takes seconds and returns
     * a Date; an int argument binds to the seconds overload.
     */
    public static String intToDateTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(date);
    }

    // yyyy年MM月dd日 HH:mm
    public static String dateToChineseTime(long time) {
        Date date = new Date(time);
        // Characters outside a–z and A–Z are not pattern letters, so 年, 月 and 日 are copied
        // verbatim; both spaces before HH also appear in the output.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        return format.format(date);
    }
    /**
     * 根据日期选择时间
     * @param time
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String transferDate(long time){
        Date date = new Date(time);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Both sides use the same yyyy-MM-dd format, so the test is by calendar day in the default
        // time zone, not a 24-hour window; late yesterday counts as another day.
        String todayStr = format.format(new Date());
        String dateStr = format.format(date);
        if (todayStr.equals(dateStr)) {
            return timeToShortStr(date);
        } else {
            return intToDate(time);
        }
    }
    /**
     * 获取年月日
     * @param dateString 格式为："yyyy-MM-dd HH:mm:ss,SSS"
     */
    public static String subStrDate(String dateString) {
        // Keeps the first 10 characters, the yyyy-MM-dd part of the documented input; shorter
        // text, or text StringUtil.isBlank rejects, yields an empty string.
        if (StringUtil.isBlank(dateString) || dateString.length() < 10) {
            return "";
        }
        return dateString.substring(0, 10);
    }
    /**
     * 格式化时间
     * @param time
     * @return 显示时间更加人性化，如果是当天，显示时间，否则显示月份
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long time) {
        Date date = new Date(time);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String theDay = sdf.format(date);
        final String today = sdf.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat displaySdf;
        if (today.equals(theDay)) {
            // 今天 is not a pattern letter, so it is printed literally before the time; other days
            // show month and day and omit the year.
            displaySdf = new SimpleDateFormat("今天 HH:mm");
        } else {
            displaySdf = new SimpleDateFormat("MM-dd HH:mm");
        }
        return displaySdf.format(date);
    }
}
