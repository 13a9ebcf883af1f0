package com.ex.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers. Dates are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss"; weekdays are numbered
 * 0 = Sunday .. 6 = Saturday.
 */
public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static DateUtils instance;

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; text that is neither gives the current time.
     */
    public Date format(String text) {
        if (text != null) {
            String t = text.trim();
            try {
                return new SimpleDateFormat(t.length() > 10 ? TIME_PATTERN : DATE_PATTERN, Locale.CHINA).parse(t);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    /** The current time, "yyyy-MM-dd HH:mm:ss". */
    public String getNow() {
        return getCurrentTime();
    }

    /** Today, "yyyy-MM-dd". */
    public String getToday() {
        return getCurrentDate();
    }

    /** Tomorrow, "yyyy-MM-dd". */
    public String getTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(c.getTime());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date());
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * True when the "yyyy-MM-dd HH:mm:ss" time lies before now.
     */
    public static boolean IsBeforeTime(String time) throws ParseException {
        Date date = new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(time);
        return date.before(new Date());
    }

    /**
     * Weekday of a "yyyy-MM-dd" date, 0 = Sunday .. 6 = Saturday; -1 if it cannot be parsed.
     */
    public static int getWeekDayInt(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(date));
            return c.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * "周一" style name of a "yyyy-MM-dd" date; "" if it cannot be parsed.
     */
    public static String getWeekDayString(String date) {
        int day = getWeekDayInt(date);
        return day < 0 ? "" : WEEK_NAMES[day];
    }

    /**
     * Name of weekday 0 = Sunday .. 6 = Saturday (other values wrap round).
     */
    public static String getWeekName(int day) {
        return WEEK_NAMES[((day % 7) + 7) % 7];
    }

    /**
     * Seven "MM-dd" labels starting today.
     */
    public static List<String> getSevenDayMonth() {
        return sevenDays("MM-dd");
    }

    /**
     * Seven "yyyy-MM-dd" dates starting today.
     */
    public static List<String> get7date() {
        return sevenDays(DATE_PATTERN);
    }

    /**
     * Seven weekday names starting today, today shown as "今天".
     */
    public static List<String> get7week() {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            list.add(i == 0 ? "今天" : WEEK_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1]);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    private static List<String> sevenDays(String pattern) {
        List<String> list = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            list.add(f.format(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Number of days of a month (month 0-based, as Calendar.MONTH).
     */
    public static int getMonthDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Weekday of the month's first day as Calendar.DAY_OF_WEEK: 1 = Sunday .. 7 = Saturday
     * (month 0-based). The calendar puts day d in cell d - 1 + this value - 1.
     */
    public static int getFirstDayWeek(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }
}
