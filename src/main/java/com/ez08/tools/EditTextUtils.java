/*
 * Formats time values as Chinese display labels, next to two small view helpers for emotion text
 * and the soft keyboard. Each method that takes a time string goes through parseTime, which
 * accepts a digit-only timestamp or one of the PATTERNS, and each method that takes a long goes
 * through toDate, so seconds and milliseconds are told apart the same way everywhere. Labels are
 * picked by comparing against the current clock through isSameDay and isSameYear, in the device's
 * default time zone.
 */
package com.ez08.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 文本显示工具：表情文本、时间显示格式、软键盘。
 * 时间参数可以是 "yyyy-MM-dd HH:mm:ss"（也接受 "yyyy-MM-dd HH:mm"、"yyyy-MM-dd"），
 * 或纯数字的时间戳：小于 100000000000 按秒计，否则按毫秒计。
 */
public class EditTextUtils {

    /**
     * Tried in this order, longest first: SimpleDateFormat.parse(String) may stop before the end
     * of the text, so a shorter pattern tried first would accept a full timestamp and drop its
     * time part.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * 表情面板（Emotion_ViewPager）插入的是 Unicode 表情字符，系统字体直接绘制，
     * 所以这里只把文本装进 SpannableStringBuilder，字符位置与原文一一对应；null 按 "" 处理
     */
    public static SpannableStringBuilder getEmotion(Context context, String text) {
        return new SpannableStringBuilder(text != null ? text : "");
    }

    /**
     * 绝对时间 "yyyy-MM-dd HH:mm"；无法解析时原样返回
     */
    public static String formatDate(String time) {
        Date date = parseTime(time);
        if (date == null) {
            return time != null ? time : "";
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 相对时间：刚刚 / N分钟前 / N小时前 / 昨天 HH:mm / MM-dd HH:mm（今年）/ yyyy-MM-dd；无法解析时原样返回
     */
    public static String formatDate1(String time) {
        Date date = parseTime(time);
        if (date == null) {
            return time != null ? time : "";
        }
        // A negative diff means a time in the future; it skips the three "ago" branches and falls
        // through to the calendar checks below.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Integer division rounds down: a diff of 150000 ms gives 150000 / 60000 = 2, shown as
            // "2分钟前".
            return diff / (60 * 1000L) + "分钟前";
        }
        // The same-day check keeps "N小时前" within today: something 5 hours ago but before midnight
        // gets "昨天 HH:mm" instead.
        if (diff >= 0 && diff < 24 * 60 * 60 * 1000L && isSameDay(date, 0)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (isSameDay(date, -1)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (isSameYear(date)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd", date);
    }

    /**
     * 聊天消息行的时间：今天 "HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String GTMTimeParse(long time) {
        Date date = toDate(time);
        if (isSameDay(date, 0)) {
            return format("HH:mm", date);
        }
        if (isSameYear(date)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * 聊天时间分隔行的标签（按天）：今天 / 昨天 / MM月dd日（今年）/ yyyy年MM月dd日
     */
    public static String parseTopTime(long time) {
        Date date = toDate(time);
        if (isSameDay(date, 0)) {
            return "今天";
        }
        if (isSameDay(date, -1)) {
            return "昨天";
        }
        if (isSameYear(date)) {
            return format("MM月dd日", date);
        }
        return format("yyyy年MM月dd日", date);
    }

    /**
     * 个人主页时间轴的日期栏：今天 / 昨天 / MM-dd；无法解析时清空
     */
    public static void parseMyMainTime(Context context, String time, TextView day) {
        // A null view is ignored; for an unparseable time the view is cleared, so no earlier text
        // stays on it.
        if (day == null) {
            return;
        }
        Date date = parseTime(time);
        if (date == null) {
            day.setText("");
        } else if (isSameDay(date, 0)) {
            day.setText("今天");
        } else if (isSameDay(date, -1)) {
            day.setText("昨天");
        } else {
            day.setText(format("MM-dd", date));
        }
    }

    /**
     * 稍后弹出软键盘（等新弹出的输入框获得焦点）
     */
    public static void popupInputMethodWindow(final Context context) {
        if (context == null) {
            return;
        }
        // Posted to the main looper, so this may be called from any thread; the Runnable keeps the
        // context until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // toggleSoftInput flips the current keyboard state, so this shows the keyboard
                    // only if it is hidden when the Runnable runs.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 200);
    }

    static Date parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String t = time.trim();
        // Only digits, after trimming, take the timestamp path; a signed or decimal number goes on
        // to the patterns and fails there.
        if (t.matches("\\d+")) {
            try {
                // More than 19 digits overflow a long, and the NumberFormatException turns that
                // into null like any other unparseable text.
                return toDate(Long.parseLong(t));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(t);
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    static Date toDate(long time) {
        // Values below 100000000000 are taken as seconds, so 1500 becomes 1500000 ms; 100000000000
        // and above are used as milliseconds unchanged.
        return new Date(time < 100000000000L ? time * 1000L : time);
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call, because the class keeps mutable state while formatting,
        // so no instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * date 是否落在今天偏移 dayOffset 天的那一天
     */
    private static boolean isSameDay(Date date, int dayOffset) {
        Calendar target = Calendar.getInstance();
        // Calendar.add carries into the year, so on the first day of a year an offset of -1 lands
        // on the last day of the year before and the YEAR plus DAY_OF_YEAR comparison still
        // matches.
        target.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }
}
