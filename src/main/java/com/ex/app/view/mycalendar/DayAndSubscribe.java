/*
 * Holds one calendar date, with a booked count and a total as strings; MonthDateView matches month
 * as 1 to 12.
 */
package com.ex.app.view.mycalendar;

public class DayAndSubscribe {
    public String total;
    public String num;
    public int day;
    public int year;
    public int month;

    public DayAndSubscribe(String total, String num, int year, int month, int day) {
        this.total = total;
        this.num = num;
        this.day = day;
        this.year = year;
        this.month = month;
    }
}
