/*
 * Binds one doctor's data to a list row: it writes the description text and a seven-day strip of
 * dates and weekdays, and marks days with the 出诊 label. setContentData drives the flow: it stores
 * the bound MapItem, fills the text views, runs initData to turn the doctor's weekly per-period
 * counts into daily totals, rotates those totals so the strip starts at today, and hands them to
 * setWeekDate. It then calls getCustomData, whose async reply is parsed into per-date records that
 * setSubscribeData marks on top of the same seven cells. Fields carry state between these steps,
 * so setContentData must run before the others.
 */
package com.ex.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ex.app.R;
import com.ex.app.activity.ErrorUtil;
import com.ex.app.activity.OutVisitPlanActivity;
import com.ex.app.entity.ChuZhenEntity;
import com.ex.app.entity.ContactsEntity;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.DateUtils;
import com.ex.app.view.mycalendar.DayAndSubscribe;
import com.ex.app.view.mycalendar.SubInfo;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;
import com.github.dubu.expandabletextview.ExpandableTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 医生列表item
 */
public class ItemDoctor extends EzViewRootFrame implements EzCustomView {

    /**
     * Context passed to the constructor; used for color resources, the error reporter and starting
     * OutVisitPlanActivity from the more button.
     */
    private Context mContext;

    /**
     * The seven day cells of the strip, left to right starting at today; typed TextView despite
     * the img prefix, because they show the 出诊 label and a background color.
     */
    private TextView txt_expand,img_week1,img_week2,img_week3,img_week4,img_week5,img_week6,img_week7;
    private ImageView img_expand;

    /**
     * Raw per-period count strings for each weekday, overwritten by initData with the map values,
     * with empty strings replaced by "0".
     */
    private String sun_am_num="",sun_pm_num="",sun_night_num="";
    private String mon_am_num="",mon_pm_num="",mon_night_num="";
    private String tue_am_num="",tue_pm_num="",tue_night_num="";
    private String wed_am_num="",wed_pm_num="",wed_night_num="";
    private String thu_am_num="",thu_pm_num="",thu_night_num="";
    private String fri_am_num="",fri_pm_num="",fri_night_num="";
    private String sat_am_num="",sat_pm_num="",sat_night_num="";

    /**
     * Sum of the three periods for each weekday, computed in initData and read by setContentData
     * when it builds the rotated list.
     */
    private int sun_total,mon_total,tue_total,wed_total,thu_total,fri_total,sat_total;

    /**
     * Item bound by the last setContentData call; its map supplies every field read here, and it
     * is passed as the cell extra to OutVisitPlanActivity.
     */
    private MapItem model;

    /**
     * Doctor id sent with getDoctorCzInfo.
     */
    private String field_doctor_uid;

    /**
     * DayAndSubscribe records built from each accepted reply; new records are appended and the
     * list is not cleared in this class.
     */
    List<DayAndSubscribe> dayAndSubscribeList = new ArrayList<DayAndSubscribe>();
    /**
     * The same reply parsed by Gson; replaced on each accepted reply and walked by
     * setSubscribeData.
     */
    private List<ChuZhenEntity> chuZhenEntityList;

    /**
     * Incremented on each getCustomData call so a reply can tell whether it belongs to the newest
     * request.
     */
    private int customDataSeq;

    /**
     * All three constructors keep the context in mContext, which the other methods rely on.
     */
    public ItemDoctor(Context context) {
        super(context);
        mContext = context;
    }

    public ItemDoctor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemDoctor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        // Accepts either a MapItem or a contacts object; the latter must be a ContactsEntity
        // because it is cast to that class. For any other type, model keeps the item from the
        // previous call.
        if(data instanceof MapItem){
            model = (MapItem) data;
        }else if(data instanceof EZContactsInterface){
            model = ((ContactsEntity)data).getMapItem();
        }
        super.setContentData(model);

        // Read here so that getCustomData at the end of this method can send it.
        field_doctor_uid = (String) model.getMap().get("field_doctor_uid");

        ExpandableTextView txt_doctor_describe = (ExpandableTextView) findViewById(R.id.txt_doctor_describe);
        txt_expand = (TextView) findViewById(R.id.txt_expand);
        img_expand = (ImageView) findViewById(R.id.img_expand);

        String field_doctor_describe = (String) model.getMap().get("field_doctor_describe");
        String field_doctor_skill = (String) model.getMap().get("field_doctor_skill");
        // The skill text is appended only when a description exists, so a doctor with skills but
        // no description gets no text block at all. Example: describe "A" and skill "B" give
        // "简介：A", a blank line, then "擅长：B".
        if(field_doctor_describe!=null&&!field_doctor_describe.isEmpty()){
            txt_doctor_describe.setVisibility(View.VISIBLE);
            String str = "简介：" + field_doctor_describe;
            if(field_doctor_skill!=null&&!field_doctor_skill.isEmpty()){
                str+="\n\n擅长：" +field_doctor_skill;
            }
            txt_doctor_describe.setText(str);
        }else{
            txt_doctor_describe.setVisibility(View.GONE);
        }
        // Keeps the arrow icon and the 收起/全文 label in step with the expandable text's state; the
        // listener is replaced each time the row is rebound.
        txt_doctor_describe.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                if(isExpanded){
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_up));
                    txt_expand.setText("收起");
                }else{
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow_down));
                    txt_expand.setText("全文");
                }
            }
        });

        TextView txt_date1 = (TextView) findViewById(R.id.txt_date1);
        TextView txt_date2 = (TextView) findViewById(R.id.txt_date2);
        TextView txt_date3 = (TextView) findViewById(R.id.txt_date3);
        TextView txt_date4 = (TextView) findViewById(R.id.txt_date4);
        TextView txt_date5 = (TextView) findViewById(R.id.txt_date5);
        TextView txt_date6 = (TextView) findViewById(R.id.txt_date6);
        TextView txt_date7 = (TextView) findViewById(R.id.txt_date7);

        TextView txt_week1 = (TextView) findViewById(R.id.txt_week1);
        TextView txt_week2 = (TextView) findViewById(R.id.txt_week2);
        TextView txt_week3 = (TextView) findViewById(R.id.txt_week3);
        TextView txt_week4 = (TextView) findViewById(R.id.txt_week4);
        TextView txt_week5 = (TextView) findViewById(R.id.txt_week5);
        TextView txt_week6 = (TextView) findViewById(R.id.txt_week6);
        TextView txt_week7 = (TextView) findViewById(R.id.txt_week7);

        img_week1 = (TextView) findViewById(R.id.img_week1);
        img_week2 = (TextView) findViewById(R.id.img_week2);
        img_week3 = (TextView) findViewById(R.id.img_week3);
        img_week4 = (TextView) findViewById(R.id.img_week4);
        img_week5 = (TextView) findViewById(R.id.img_week5);
        img_week6 = (TextView) findViewById(R.id.img_week6);
        img_week7 = (TextView) findViewById(R.id.img_week7);

        ImageView img_more = (ImageView) findViewById(R.id.img_more);
        // Opens OutVisitPlanActivity with the bound item as the cell extra; model is read at click
        // time, so it reflects the latest binding.
        img_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,OutVisitPlanActivity.class);
                intent.putExtra("cell",model);
                mContext.startActivity(intent);
            }
        });

        // Both DateUtils lists must hold at least seven entries, one per cell, in the same day
        // order as the cells.
        List<String> dayList =DateUtils.getSevenDayMonth();
        txt_date1.setText(dayList.get(0));
        txt_date2.setText(dayList.get(1));
        txt_date3.setText(dayList.get(2));
        txt_date4.setText(dayList.get(3));
        txt_date5.setText(dayList.get(4));
        txt_date6.setText(dayList.get(5));
        txt_date7.setText(dayList.get(6));

        List<String> weekList =DateUtils.get7week();
        txt_week1.setText(weekList.get(0));
        txt_week2.setText(weekList.get(1));
        txt_week3.setText(weekList.get(2));
        txt_week4.setText(weekList.get(3));
        txt_week5.setText(weekList.get(4));
        txt_week6.setText(weekList.get(5));
        txt_week7.setText(weekList.get(6));

        // Must run before the rotation below, since it sets the *_total fields that the list
        // reads.
        initData();

        // Today's weekday index, where 0 pairs with the sun totals, matching the weekDay codes in
        // initData. Each branch rotates the seven totals so that index 0 is today; for week 3 the
        // list is wed, thu, fri, sat, sun, mon, tue. setWeekDate reads seven entries, so week must
        // be 0 to 6.
        int week = DateUtils.getWeekDayInt(DateUtils.getCurrentDate());
        List<Integer> list = new ArrayList<>();
        if(week == 0){
            list.clear();
            list.add(sun_total);
            list.add(mon_total);
            list.add(tue_total);
            list.add(wed_total);
            list.add(thu_total);
            list.add(fri_total);
            list.add(sat_total);
        }else if(week == 1){
            list.clear();
            list.add(mon_total);
            list.add(tue_total);
            list.add(wed_total);
            list.add(thu_total);
            list.add(fri_total);
            list.add(sat_total);
            list.add(sun_total);
        }else if(week == 2){
            list.clear();
            list.add(tue_total);
            list.add(wed_total);
            list.add(thu_total);
            list.add(fri_total);
            list.add(sat_total);
            list.add(sun_total);
            list.add(mon_total);
        }else if(week == 3){
            list.clear();
            list.add(wed_total);
            list.add(thu_total);
            list.add(fri_total);
            list.add(sat_total);
            list.add(sun_total);
            list.add(mon_total);
            list.add(tue_total);
        }else if(week == 4){
            list.clear();
            list.add(thu_total);
            list.add(fri_total);
            list.add(sat_total);
            list.add(sun_total);
            list.add(mon_total);
            list.add(tue_total);
            list.add(wed_total);
        }else if(week == 5){
            list.clear();
            list.add(fri_total);
            list.add(sat_total);
            list.add(sun_total);
            list.add(mon_total);
            list.add(tue_total);
            list.add(wed_total);
            list.add(thu_total);
        }else if(week == 6){
            list.clear();
            list.add(sat_total);
            list.add(sun_total);
            list.add(mon_total);
            list.add(tue_total);
            list.add(wed_total);
            list.add(thu_total);
            list.add(fri_total);
        }

        // The weekly template is drawn first, and getCustomData then adds date-specific marks on
        // top of it, so this order matters.
        setWeekDate(list);
        getCustomData();
    }

    /**
     * 按周设置显示内容
     * @param list
     */
    private void setWeekDate(List<Integer> list){
        // Every cell is first cleared to the layout's empty look, so cells whose total is zero
        // show no visit.
        TextView[] cells = {img_week1, img_week2, img_week3, img_week4, img_week5, img_week6, img_week7};
        for(TextView cell : cells){
            cell.setText("");
            cell.setBackgroundDrawable(null);
        }
        // A cell is marked when its rotated total is nonzero; list index i drives cell i+1.
        // Example: on a Wednesday with wed_total 5, the first cell is marked.
        if(list.get(0) != 0){
            img_week1.setText("出诊");
            img_week1.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(1) != 0){
            img_week2.setText("出诊");
            img_week2.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(2) != 0){
            img_week3.setText("出诊");
            img_week3.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(3) != 0){
            img_week4.setText("出诊");
            img_week4.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(4) != 0){
            img_week5.setText("出诊");
            img_week5.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(5) != 0){
            img_week6.setText("出诊");
            img_week6.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
        if(list.get(6) != 0){
            img_week7.setText("出诊");
            img_week7.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
        }
    }

    /**
     * One SubInfo per weekday, rebuilt by each initData call with the period strings and a weekDay
     * code.
     */
    private List<SubInfo> subInfoList;
    /**
     * 初始化日历组件数据
     */
    private void initData() {
        // Each of the 21 visitnum keys must be present as a String, since isEmpty is called on the
        // value directly.
        Map<String,Object> map = model.getMap();
        subInfoList = new ArrayList<>();
        sun_am_num = (String) map.get("field_doctor_sun_visitnum_am");
        sun_pm_num = (String) map.get("field_doctor_sun_visitnum_pm");
        sun_night_num = (String) map.get("field_doctor_sun_visitnum_night");
        // An empty count becomes "0" so the parseInt below succeeds; non-numeric text still
        // reaches parseInt. Example: am "3", pm "" and night "2" give pm "0" and sun_total 5.
        if(sun_am_num.isEmpty())
            sun_am_num = "0";
        if(sun_pm_num.isEmpty())
            sun_pm_num = "0";
        if(sun_night_num.isEmpty())
            sun_night_num = "0";
        SubInfo subInfo = new SubInfo();
        subInfo.amTotal = sun_am_num;
        subInfo.pmTotal = sun_pm_num;
        subInfo.nightTotal = sun_night_num;
        // weekDay codes run from "0" for the sun fields to "6" for the sat fields, the same
        // numbering setContentData uses for today's index.
        subInfo.weekDay = "0";
        subInfoList.add(subInfo);
        sun_total = Integer.parseInt(sun_am_num)+Integer.parseInt(sun_pm_num)+Integer.parseInt(sun_night_num);

        // The remaining six blocks repeat the Sunday steps for each weekday in turn; only the map
        // keys, fields and weekDay code change.
        mon_am_num = (String) map.get("field_doctor_mon_visitnum_am");
        mon_pm_num = (String) map.get("field_doctor_mon_visitnum_pm");
        mon_night_num = (String) map.get("field_doctor_mon_visitnum_night");
        if(mon_am_num.isEmpty())
            mon_am_num = "0";
        if(mon_pm_num.isEmpty())
            mon_pm_num = "0";
        if(mon_night_num.isEmpty())
            mon_night_num = "0";
        SubInfo subInfo1 = new SubInfo();
        subInfo1.amTotal = mon_am_num;
        subInfo1.pmTotal = mon_pm_num;
        subInfo1.nightTotal = mon_night_num;
        subInfo1.weekDay = "1";
        subInfoList.add(subInfo1);
        mon_total = Integer.parseInt(mon_am_num)+Integer.parseInt(mon_pm_num)+Integer.parseInt(mon_night_num);

        tue_am_num = (String) map.get("field_doctor_tue_visitnum_am");
        tue_pm_num = (String) map.get("field_doctor_tue_visitnum_pm");
        tue_night_num = (String) map.get("field_doctor_tue_visitnum_night");
        if(tue_am_num.isEmpty())
            tue_am_num = "0";
        if(tue_pm_num.isEmpty())
            tue_pm_num = "0";
        if(tue_night_num.isEmpty())
            tue_night_num = "0";
        SubInfo subInfo2 = new SubInfo();
        subInfo2.amTotal = tue_am_num;
        subInfo2.pmTotal = tue_pm_num;
        subInfo2.nightTotal = tue_night_num;
        subInfo2.weekDay = "2";
        subInfoList.add(subInfo2);
        tue_total = Integer.parseInt(tue_am_num)+Integer.parseInt(tue_pm_num)+Integer.parseInt(tue_night_num);

        wed_am_num = (String) map.get("field_doctor_wed_visitnum_am");
        wed_pm_num = (String) map.get("field_doctor_wed_visitnum_pm");
        wed_night_num = (String) map.get("field_doctor_wed_visitnum_night");
        if(wed_am_num.isEmpty())
            wed_am_num = "0";
        if(wed_pm_num.isEmpty())
            wed_pm_num = "0";
        if(wed_night_num.isEmpty())
            wed_night_num = "0";
        SubInfo subInfo3 = new SubInfo();
        subInfo3.amTotal = wed_am_num;
        subInfo3.pmTotal = wed_pm_num;
        subInfo3.nightTotal = wed_night_num;
        subInfo3.weekDay = "3";
        subInfoList.add(subInfo3);
        wed_total = Integer.parseInt(wed_am_num)+Integer.parseInt(wed_pm_num)+Integer.parseInt(wed_night_num);

        thu_am_num = (String) map.get("field_doctor_thu_visitnum_am");
        thu_pm_num = (String) map.get("field_doctor_thu_visitnum_pm");
        thu_night_num = (String) map.get("field_doctor_thu_visitnum_night");
        if(thu_am_num.isEmpty())
            thu_am_num = "0";
        if(thu_pm_num.isEmpty())
            thu_pm_num = "0";
        if(thu_night_num.isEmpty())
            thu_night_num = "0";
        SubInfo subInfo4 = new SubInfo();
        subInfo4.amTotal = thu_am_num;
        subInfo4.pmTotal = thu_pm_num;
        subInfo4.nightTotal = thu_night_num;
        subInfo4.weekDay = "4";
        subInfoList.add(subInfo4);
        thu_total = Integer.parseInt(thu_am_num)+Integer.parseInt(thu_pm_num)+Integer.parseInt(thu_night_num);

        fri_am_num = (String) map.get("field_doctor_fri_visitnum_am");
        fri_pm_num = (String) map.get("field_doctor_fri_visitnum_pm");
        fri_night_num = (String) map.get("field_doctor_fri_visitnum_night");
        if(fri_am_num.isEmpty())
            fri_am_num = "0";
        if(fri_pm_num.isEmpty())
            fri_pm_num = "0";
        if(fri_night_num.isEmpty())
            fri_night_num = "0";
        SubInfo subInfo5 = new SubInfo();
        subInfo5.amTotal = fri_am_num;
        subInfo5.pmTotal = fri_pm_num;
        subInfo5.nightTotal = fri_night_num;
        subInfo5.weekDay = "5";
        subInfoList.add(subInfo5);
        fri_total = Integer.parseInt(fri_am_num)+Integer.parseInt(fri_pm_num)+Integer.parseInt(fri_night_num);

        sat_am_num = (String) map.get("field_doctor_sat_visitnum_am");
        sat_pm_num = (String) map.get("field_doctor_sat_visitnum_pm");
        sat_night_num = (String) map.get("field_doctor_sat_visitnum_night");
        if(sat_am_num.isEmpty())
            sat_am_num = "0";
        if(sat_pm_num.isEmpty())
            sat_pm_num = "0";
        if(sat_night_num.isEmpty())
            sat_night_num = "0";
        SubInfo subInfo6 = new SubInfo();
        subInfo6.amTotal = sat_am_num;
        subInfo6.pmTotal = sat_pm_num;
        subInfo6.nightTotal = sat_night_num;
        subInfo6.weekDay = "6";
        subInfoList.add(subInfo6);
        sat_total = Integer.parseInt(sat_am_num)+Integer.parseInt(sat_pm_num)+Integer.parseInt(sat_night_num);
    }

    /**
     * 获取医生自定义出诊挂号名额
     */
    public void getCustomData() {
        // The callback fires later. By then the view may have been bound to another doctor; a
        // reply to an earlier request is then ignored.
        final int requestSeq = ++customDataSeq;
        // Token and cookie are read from EzAuthHelper at call time; the Callback runs when
        // Retrofit delivers the reply.
        ApiUtil.userApi.getDoctorCzInfo(field_doctor_uid, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                if (requestSeq != customDataSeq)
                    return;
                // The reply is a JSON array, parsed here into MapItems and below by Gson into
                // ChuZhenEntity objects, so both lists come from the same text.
                List<MapItem> mapItemList = EzParseJson2Map.paresJsonFromArray(s);
                for (MapItem mapItem : mapItemList) {
                    Map<String, Object> map = mapItem.getMap();
                    String field_cz_date = (String) map.get("field_cz_date");
                    String field_cz_am_total = (String) map.get("field_cz_am_total");
                    String field_cz_pm_total = (String) map.get("field_cz_pm_total");
                    String field_cz_night_total = (String) map.get("field_cz_night_total");
                    String field_cz_am_num = (String) map.get("field_cz_am_num");
                    String field_cz_pm_num = (String) map.get("field_cz_pm_num");
                    String field_cz_night_num = (String) map.get("field_cz_night_num");
                    // A missing count field counts as 0, as in setSubscribeData.
                    int subscribePrice = parseCount(field_cz_am_total) + parseCount(field_cz_pm_total) + parseCount(field_cz_night_total);
                    // subscribeNumber sums the three num fields the same way. Example: am_num "2",
                    // pm_num null and night_num "1" give 3, and totals am "10", pm null and night
                    // "5" give subscribePrice 15.
                    int subscribeNumber = parseCount(field_cz_am_num) + parseCount(field_cz_pm_num) + parseCount(field_cz_night_num);
                    // field_cz_date must be three dash-separated integers, passed in order as the
                    // first, second and third date arguments of DayAndSubscribe; other shapes make
                    // parseInt or the array index throw.
                    String[] split = field_cz_date.split("-");
                    DayAndSubscribe dAndPrice = new DayAndSubscribe(String.valueOf(subscribePrice), String.valueOf(subscribeNumber), Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                    dayAndSubscribeList.add(dAndPrice);
                }

                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<List<ChuZhenEntity>>() {
                }.getType();
                chuZhenEntityList = gson.fromJson(s, type);

                // Runs only for the newest request, and only after chuZhenEntityList has been set.
                setSubscribeData();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures go to ErrorUtil without the sequence check.
                ErrorUtil.init(mContext,error);
            }
        });
    }

    /**
     * Only null maps to 0; an empty or non-numeric string goes straight to Integer.parseInt, which
     * throws NumberFormatException.
     */
    private static int parseCount(String value){
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Adds marks for server-side dates on top of setWeekDate's output; it never clears a cell, so
     * a weekly mark stays even when no record matches it.
     */
    private void setSubscribeData(){
        // get7date must return the seven days in cell order, in the same format as field_cz_date,
        // because matching below is by exact string equality.
        List<String> dates = DateUtils.get7date();
        for(ChuZhenEntity chuzhenEntity : chuZhenEntityList){
            // Each count defaults to 0 when its field is null.
            int amPrice = 0,amNumber = 0,pmPrice = 0,pmNumber = 0,nightPrice = 0,nightNumber = 0;
            if(chuzhenEntity.field_cz_am_total!=null)
                amPrice = Integer.parseInt(chuzhenEntity.field_cz_am_total);
            if(chuzhenEntity.field_cz_am_num!=null)
                amNumber = Integer.parseInt(chuzhenEntity.field_cz_am_num);
            if(chuzhenEntity.field_cz_pm_total!=null)
                pmPrice = Integer.parseInt(chuzhenEntity.field_cz_pm_total);
            if(chuzhenEntity.field_cz_pm_num!=null)
                pmNumber = Integer.parseInt(chuzhenEntity.field_cz_pm_num);
            if(chuzhenEntity.field_cz_night_total!=null)
                nightPrice = Integer.parseInt(chuzhenEntity.field_cz_night_total);
            if(chuzhenEntity.field_cz_night_num!=null)
                nightNumber = Integer.parseInt(chuzhenEntity.field_cz_night_num);
            int price  = amPrice+pmPrice+nightPrice;
            int subscribe = amNumber+pmNumber+nightNumber;
            // Finds the cell whose date equals the record's date; index i marks cell i+1, and
            // break stops at the first match. Records dated outside the seven days match nothing.
            // Example: a record equal to dates.get(2) whose totals sum to 20 marks the third cell.
            for (int i=0;i<dates.size();i++){
                if(chuzhenEntity.field_cz_date.equals(dates.get(i))) {
                    // A matched record whose totals sum to 0 or less leaves its cell as it was.
                    if(price>0) {
                        if (i == 0) {
                            img_week1.setText("出诊");
                            img_week1.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 1) {
                            img_week2.setText("出诊");
                            img_week2.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 2) {
                            img_week3.setText("出诊");
                            img_week3.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 3) {
                            img_week4.setText("出诊");
                            img_week4.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 4) {
                            img_week5.setText("出诊");
                            img_week5.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 5) {
                            img_week6.setText("出诊");
                            img_week6.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        } else if (i == 6) {
                            img_week7.setText("出诊");
                            img_week7.setBackgroundColor(mContext.getResources().getColor(R.color.title_bar_color));
                        }
                    }
                    break;
                }
            }
        }
    }
}
