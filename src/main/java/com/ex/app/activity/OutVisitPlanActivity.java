/*
 * Shows a doctor's visit schedule on a calendar. The weekly clinic slots come from the doctor
 * record passed in the intent, and the per-date bookings are fetched from the server. onCreate
 * reads the weekly per-slot counts through initData into subInfoList and weeklist, then starts
 * getCustomData. Its async callback fills list, stores the parsed entities in a static list and
 * calls setData, which hands both lists to the CalendarView. Tapping a date opens the edit screen
 * with the weekday template matched by getSelectSubinfo. A ChuZhenEvent posted on EventBus runs
 * the fetch and render again.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.entity.ChuZhenEntity;
import com.ex.app.event.ChuZhenEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.mycalendar.CalendarView;
import com.ex.app.view.mycalendar.DayAndSubscribe;
import com.ex.app.view.mycalendar.SubInfo;
import com.ex.app.view.mycalendar.WeekAndSubscribe;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must be launched with a Serializable MapItem extra named "cell"; without it onCreate fails on
 * the first getMap call.
 */
public class OutVisitPlanActivity extends BaseActivity {

    /**
     * Per-date entries built from the server response; cleared and refilled on every fetch so
     * repeated refreshes do not pile up entries.
     */
    private List<DayAndSubscribe> list;
    /**
     * Static, so it is reachable without an instance of this screen and keeps the last fetched
     * response after the activity is destroyed.
     */
    public static List<ChuZhenEntity> chuZhenEntityList;

    private String field_doctor_uid;

    /**
     * Seven weekday templates, one per weekday from Sunday ("0") to Saturday ("6"), each holding
     * morning, afternoon and night slot counts as strings.
     */
    private List<SubInfo> subInfoList;

    /**
     * Only the weekdays whose three counts sum to more than zero, keyed by weekday index 0 to 6.
     */
    private List<WeekAndSubscribe> weeklist;

    @Bind(R.id.progressbar)
    ProgressBar progressbar;

    private MapItem doctorMapItem;

    /**
     * These fields hold the last values read in initData; each empty string from the record is
     * replaced with "0" before it is parsed.
     */
    private String sun_am_num = "";
    private String sun_pm_num = "";
    private String sun_night_num = "";

    private String mon_am_num = "";
    private String mon_pm_num = "";
    private String mon_night_num = "";

    private String tue_am_num = "";
    private String tue_pm_num = "";
    private String tue_night_num = "";

    private String wed_am_num = "";
    private String wed_pm_num = "";
    private String wed_night_num = "";

    private String thu_am_num = "";
    private String thu_pm_num = "";
    private String thu_night_num = "";

    private String fri_am_num = "";
    private String fri_pm_num = "";
    private String fri_night_num = "";

    private String sat_am_num = "";
    private String sat_pm_num = "";
    private String sat_night_num = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_visit_plan);
        setCustomTitle("出诊计划");
        // Registered before the first fetch so that a ChuZhenEvent posted while the screen is open
        // triggers onEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        list = new ArrayList<DayAndSubscribe>();

        doctorMapItem = (MapItem) getIntent().getSerializableExtra("cell");
        field_doctor_uid = (String) doctorMapItem.getMap().get("field_doctor_uid");

        // initData must run before the fetch because setData and getSelectSubinfo read weeklist
        // and subInfoList, which are built here.
        initData();

        getCustomData();

    }

    /**
     * Runs only from the fetch success callback, so the calendar is filled with both server dates
     * and weekly templates together.
     */
    private void setData() {

        final CalendarView calendarView = (CalendarView) findViewById(R.id.calendarView);

        calendarView.setListDayAndPrice(list);

        calendarView.setListWeekAndSub(weeklist);

        // The listener is replaced on every refresh; it reads the selected date at tap time, not
        // when the listener is created.
        calendarView.setDateViewClick(new CalendarView.DateViewClick() {
            @Override
            public void dateClick() {
                Intent intent = new Intent(OutVisitPlanActivity.this, EditOutVisitActivity.class);

                String selectDate = calendarView.getSelectDate();

                SubInfo selectSubinfo = getSelectSubinfo(selectDate);

                // The extra is left out when no template matches, so the edit screen must handle a
                // missing "subinfo".
                if (selectSubinfo != null) {
                    intent.putExtra("subinfo", selectSubinfo);
                }

                intent.putExtra("date", selectDate);
                intent.putExtra("cell", doctorMapItem);
                startActivity(intent);
            }
        });
        // Redraws after both lists are set; without it the calendar keeps showing its earlier
        // content.
        calendarView.refreshDateView();
        //去除使用progressbar
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Repeats one block per weekday. Each of the 21 record keys must hold a numeric string or an
     * empty string: a missing key throws NullPointerException on isEmpty, and non-numeric text
     * throws NumberFormatException on parseInt.
     */
    private void initData() {

        Map<String, Object> map = doctorMapItem.getMap();
        weeklist = new ArrayList<WeekAndSubscribe>();

        subInfoList = new ArrayList<SubInfo>();

        sun_am_num = (String) map.get("field_doctor_sun_visitnum_am");
        sun_pm_num = (String) map.get("field_doctor_sun_visitnum_pm");
        sun_night_num = (String) map.get("field_doctor_sun_visitnum_night");

        if (sun_am_num.isEmpty()) {
            sun_am_num = "0";
        }

        if (sun_pm_num.isEmpty()) {
            sun_pm_num = "0";
        }

        if (sun_night_num.isEmpty()) {
            sun_night_num = "0";
        }

        // Added for every weekday, even when all counts are zero, so subInfoList always ends with
        // seven entries.
        SubInfo sunInfo = new SubInfo();
        sunInfo.amTotal = sun_am_num;
        sunInfo.pmTotal = sun_pm_num;
        sunInfo.nightTotal = sun_night_num;
        sunInfo.weekDay = "0";

        subInfoList.add(sunInfo);

        // Example: am "3", pm "" (becomes "0"), night "2" gives a total of 5, so a
        // WeekAndSubscribe("5", 0) is added; a total of 0 adds nothing for that weekday.
        int sunTotal = Integer.parseInt(sun_am_num) + Integer.parseInt(sun_pm_num) + Integer.parseInt(sun_night_num);
        if (sunTotal != 0) {
            WeekAndSubscribe wAndPrice1 = new WeekAndSubscribe(String.valueOf(sunTotal), 0);
            weeklist.add(wAndPrice1);
        }


        mon_am_num = (String) map.get("field_doctor_mon_visitnum_am");
        mon_pm_num = (String) map.get("field_doctor_mon_visitnum_pm");
        mon_night_num = (String) map.get("field_doctor_mon_visitnum_night");

        if (mon_am_num.isEmpty()) {
            mon_am_num = "0";
        }

        if (mon_pm_num.isEmpty()) {
            mon_pm_num = "0";
        }

        if (mon_night_num.isEmpty()) {
            mon_night_num = "0";
        }

        SubInfo monInfo = new SubInfo();
        monInfo.amTotal = mon_am_num;
        monInfo.pmTotal = mon_pm_num;
        monInfo.nightTotal = mon_night_num;
        monInfo.weekDay = "1";

        subInfoList.add(monInfo);
        int monTotal = Integer.parseInt(mon_am_num) + Integer.parseInt(mon_pm_num) + Integer.parseInt(mon_night_num);
        if (monTotal != 0) {
            WeekAndSubscribe wAndPrice1 = new WeekAndSubscribe(String.valueOf(monTotal), 1);
            weeklist.add(wAndPrice1);
        }

        tue_am_num = (String) map.get("field_doctor_tue_visitnum_am");
        tue_pm_num = (String) map.get("field_doctor_tue_visitnum_pm");
        tue_night_num = (String) map.get("field_doctor_tue_visitnum_night");

        if (tue_am_num.isEmpty()) {
            tue_am_num = "0";
        }

        if (tue_pm_num.isEmpty()) {
            tue_pm_num = "0";
        }

        if (tue_night_num.isEmpty()) {
            tue_night_num = "0";
        }

        SubInfo tueInfo = new SubInfo();
        tueInfo.amTotal = tue_am_num;
        tueInfo.pmTotal = tue_pm_num;
        tueInfo.nightTotal = tue_night_num;
        tueInfo.weekDay = "2";

        subInfoList.add(tueInfo);

        int tueTotal = Integer.parseInt(tue_am_num) + Integer.parseInt(tue_pm_num) + Integer.parseInt(tue_night_num);
        if (tueTotal != 0) {
            WeekAndSubscribe wAndPrice3 = new WeekAndSubscribe(String.valueOf(tueTotal), 2);
            weeklist.add(wAndPrice3);
        }

        wed_am_num = (String) map.get("field_doctor_wed_visitnum_am");
        wed_pm_num = (String) map.get("field_doctor_wed_visitnum_pm");
        wed_night_num = (String) map.get("field_doctor_wed_visitnum_night");

        if (wed_am_num.isEmpty()) {
            wed_am_num = "0";
        }

        if (wed_pm_num.isEmpty()) {
            wed_pm_num = "0";
        }

        if (wed_night_num.isEmpty()) {
            wed_night_num = "0";
        }

        SubInfo wedInfo = new SubInfo();
        wedInfo.amTotal = wed_am_num;
        wedInfo.pmTotal = wed_pm_num;
        wedInfo.nightTotal = wed_night_num;
        wedInfo.weekDay = "3";

        subInfoList.add(wedInfo);

        int wedTotal = Integer.parseInt(wed_am_num) + Integer.parseInt(wed_pm_num) + Integer.parseInt(wed_night_num);
        if (wedTotal != 0) {
            WeekAndSubscribe wAndPrice4 = new WeekAndSubscribe(String.valueOf(wedTotal), 3);
            weeklist.add(wAndPrice4);
        }

        thu_am_num = (String) map.get("field_doctor_thu_visitnum_am");
        thu_pm_num = (String) map.get("field_doctor_thu_visitnum_pm");
        thu_night_num = (String) map.get("field_doctor_thu_visitnum_night");

        if (thu_am_num.isEmpty()) {
            thu_am_num = "0";
        }

        if (thu_pm_num.isEmpty()) {
            thu_pm_num = "0";
        }

        if (thu_night_num.isEmpty()) {
            thu_night_num = "0";
        }

        SubInfo thuInfo = new SubInfo();
        thuInfo.amTotal = thu_am_num;
        thuInfo.pmTotal = thu_pm_num;
        thuInfo.nightTotal = thu_night_num;
        thuInfo.weekDay = "4";

        subInfoList.add(thuInfo);

        int thuTotal = Integer.parseInt(thu_am_num) + Integer.parseInt(thu_pm_num) + Integer.parseInt(thu_night_num);
        if (thuTotal != 0) {
            WeekAndSubscribe wAndPrice5 = new WeekAndSubscribe(String.valueOf(thuTotal), 4);
            weeklist.add(wAndPrice5);
        }

        fri_am_num = (String) map.get("field_doctor_fri_visitnum_am");
        fri_pm_num = (String) map.get("field_doctor_fri_visitnum_pm");
        fri_night_num = (String) map.get("field_doctor_fri_visitnum_night");

        if (fri_am_num.isEmpty()) {
            fri_am_num = "0";
        }

        if (fri_pm_num.isEmpty()) {
            fri_pm_num = "0";
        }

        if (fri_night_num.isEmpty()) {
            fri_night_num = "0";
        }

        SubInfo friInfo = new SubInfo();
        friInfo.amTotal = fri_am_num;
        friInfo.pmTotal = fri_pm_num;
        friInfo.nightTotal = fri_night_num;
        friInfo.weekDay = "5";

        subInfoList.add(friInfo);

        int friTotal = Integer.parseInt(fri_am_num) + Integer.parseInt(fri_pm_num) + Integer.parseInt(fri_night_num);
        if (friTotal != 0) {
            WeekAndSubscribe wAndPrice6 = new WeekAndSubscribe(String.valueOf(friTotal), 5);
            weeklist.add(wAndPrice6);
        }

        sat_am_num = (String) map.get("field_doctor_sat_visitnum_am");
        sat_pm_num = (String) map.get("field_doctor_sat_visitnum_pm");
        sat_night_num = (String) map.get("field_doctor_sat_visitnum_night");

        if (sat_am_num.isEmpty()) {
            sat_am_num = "0";
        }

        if (sat_pm_num.isEmpty()) {
            sat_pm_num = "0";
        }

        if (sat_night_num.isEmpty()) {
            sat_night_num = "0";
        }

        SubInfo satInfo = new SubInfo();
        satInfo.amTotal = sat_am_num;
        satInfo.pmTotal = sat_pm_num;
        satInfo.nightTotal = sat_night_num;
        satInfo.weekDay = "6";

        subInfoList.add(satInfo);

        int satTotal = Integer.parseInt(sat_am_num) + Integer.parseInt(sat_pm_num) + Integer.parseInt(sat_night_num);
        if (satTotal != 0) {
            WeekAndSubscribe wAndPrice7 = new WeekAndSubscribe(String.valueOf(satTotal), 6);
            weeklist.add(wAndPrice7);
        }
    }

    /**
     * Returns null when nothing matches. The loop never breaks, so when several entries match, the
     * last one in list order wins.
     */
    public SubInfo getSelectSubinfo(String date) {
        SubInfo resInfo = null;

        for (int i = 0; i < subInfoList.size(); i++) {

            // Entries whose date equals the selected date match directly; the templates from
            // initData set only weekDay, so they match by weekday below.
            if (subInfoList.get(i).date != null && subInfoList.get(i).date.equals(date)) {
                resInfo = subInfoList.get(i);
            } else {
                // The selected weekday is turned into a string so it can be compared with the "0"
                // to "6" weekDay text set in initData.
                int weekDayInt = DateUtils.getWeekDayInt(date);
                if (subInfoList.get(i).weekDay != null && String.valueOf(weekDayInt).equals(subInfoList.get(i).weekDay)) {
                    resInfo = subInfoList.get(i);
                }
            }
        }
        return resInfo;
    }


    /**
     * Asynchronous: returns at once, and the list and calendar change only when the callback runs.
     * It is called from onCreate and again for each ChuZhenEvent.
     */
    public void getCustomData() {
        ApiUtil.userApi.getDoctorCzInfo(field_doctor_uid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {

                final List<MapItem> mapItemList = EzParseJson2Map.paresJsonFromArray(s);
                // Cleared inside the callback rather than before the request, so the calendar
                // keeps its old entries until new data arrives.
                list.clear();
                for (MapItem mapItem : mapItemList) {
                    final Map<String, Object> map = mapItem.getMap();
                    String field_cz_date = (String) map.get("field_cz_date");
                    String field_cz_am_total = (String) map.get("field_cz_am_total");
                    String field_cz_pm_total = (String) map.get("field_cz_pm_total");
                    String field_cz_night_total = (String) map.get("field_cz_night_total");

                    String field_cz_am_num = (String) map.get("field_cz_am_num");
                    String field_cz_pm_num = (String) map.get("field_cz_pm_num");
                    String field_cz_night_num = (String) map.get("field_cz_night_num");

                    // total sums the three slot capacities and num sums the three booked counts;
                    // both must be numeric strings, or parseInt throws and the callback stops
                    // before setData.
                    int total = Integer.parseInt(field_cz_am_total) + Integer.parseInt(field_cz_pm_total) + Integer.parseInt(field_cz_night_total);
                    int num = Integer.parseInt(field_cz_am_num) + Integer.parseInt(field_cz_pm_num) + Integer.parseInt(field_cz_night_num);

                    // date is formatted as year-month-day
                    String[] dateStr = field_cz_date.split("-");

                    // The date is split on '-' into three int parts passed as year, month and day;
                    // parseInt drops a leading zero, so "07" becomes 7.
                    DayAndSubscribe dAndPrice = new DayAndSubscribe(String.valueOf(total), String.valueOf(num), Integer.parseInt(dateStr[0]), Integer.parseInt(dateStr[1]), Integer.parseInt(dateStr[2]));
                    list.add(dAndPrice);
                }

                Gson gson = new Gson();
                // The same JSON text is parsed a second time, into typed entities, replacing the
                // static list each time a fetch succeeds.
                chuZhenEntityList = gson.fromJson(s, new TypeToken<List<ChuZhenEntity>>() {
                }.getType());

                setData();
            }

            @Override
            public void failure(RetrofitError error) {
                // setData is not called on failure, so the progress bar stays visible and the
                // calendar keeps its previous data.
                ErrorUtil.init(OutVisitPlanActivity.this, error);
            }
        });

    }

    /**
     * Called through EventBus for each posted ChuZhenEvent; it fetches again and re-renders the
     * calendar with fresh data.
     */
    public void onEvent(ChuZhenEvent event) {
        getCustomData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the destroyed activity; a request still in
        // flight can still call back into it afterward.
        EventBus.getDefault().unregister(this);
    }
}
