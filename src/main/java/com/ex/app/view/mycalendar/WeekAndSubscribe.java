/*
 * Pairs a total, kept as a string, with an integer weekday; the constructor sets both public
 * fields.
 */
package com.ex.app.view.mycalendar;

public class WeekAndSubscribe {
    public String total;
    public int weekday;

    public WeekAndSubscribe(String total, int weekday) {
        this.total = total;
        this.weekday = weekday;
    }
}
