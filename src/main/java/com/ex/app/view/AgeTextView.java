/*
 * Turns any text set on the view into an age. setText(CharSequence) delegates to the overridden
 * setText, so the text goes through toAge before it is stored. A leading year, month and day
 * separated by -, / or . is read as a birthday, and the age follows from comparing it with today.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView that is given a birthday ("yyyy-MM-dd", optionally followed by a time) and shows the
 * age in full years, e.g. "35岁". Any other text is shown as it is.
 */
public class AgeTextView extends TextView {

    private static final Pattern BIRTHDAY = Pattern.compile("^\\s*(\\d{4})[-/.](\\d{1,2})[-/.](\\d{1,2})");

    public AgeTextView(Context context) {
        super(context);
    }

    public AgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(toAge(text), type);
    }

    private static CharSequence toAge(CharSequence text) {
        // Null text shows as empty.
        if (text == null) {
            return "";
        }
        Matcher m = BIRTHDAY.matcher(text);
        if (!m.find()) {
            return text;
        }
        int year = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        int day = Integer.parseInt(m.group(3));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        // The age drops by one while this year's birthday is still ahead. For example, a birthday
        // on day 15 of month 6, checked on a day in month 3, gives a year difference of 35 and an
        // age of 34.
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // A birthday later than today would give a negative number, so it is shown as 0岁.
        if (age < 0) {
            age = 0;
        }
        return age + "岁";
    }
}
