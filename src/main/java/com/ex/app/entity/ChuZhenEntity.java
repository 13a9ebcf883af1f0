/*
 * Serializable holder of string fields: an id, a doctor and a date, plus a num and a total for
 * each of the am, pm and night periods.
 */
package com.ex.app.entity;

import java.io.Serializable;

public class ChuZhenEntity implements Serializable{
    public String field_cz_id;
    public String field_cz_doctor;
    public String field_cz_am_num;
    public String field_cz_am_total;
    public String field_cz_pm_num;
    public String field_cz_pm_total;
    public String field_cz_night_num;
    public String field_cz_night_total;
    public String field_cz_date;
}
