/*
 * Serializable record for one date: a weekday string plus am, pm and night counts and totals, all
 * held as strings.
 */
package com.ex.app.view.mycalendar;

import java.io.Serializable;

public class SubInfo implements Serializable {
    public String date;
    public String weekDay;
    public String amNum;
    public String pmNum;
    public String nightNum;
    public String amTotal;
    public String pmTotal;
    public String nightTotal;
}
