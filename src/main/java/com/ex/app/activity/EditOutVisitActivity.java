/*
 * Shows and edits one day's clinic sessions (morning, afternoon and night) for one doctor. It also
 * lets users who are neither doctor nor doctor manager request a session through a private chat.
 * onCreate reads the doctor from the intent, picks one of three visibility modes, and fills the
 * fields from a matching entry in OutVisitPlanActivity's shared list or else from the passed
 * SubInfo. Text watchers turn a field red when it differs from that baseline. myClick either saves
 * the six counts, updating the existing record or creating a new one, or handles a session button.
 * A successful save posts ChuZhenEvent and closes the screen. Session requests go through
 * sendMessage, then createPrivateChat, then the chat screen.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.entity.ChuZhenEntity;
import com.ex.app.event.ChuZhenEvent;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.mycalendar.SubInfo;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzSimpleDraweeView;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditOutVisitActivity extends BaseActivity {
    @Bind(R.id.img_patient_avator)
    EzSimpleDraweeView img_patient_avator;  //头像
    @Bind(R.id.txt_doctor_name)
    TextView txt_doctor_name;  //医生姓名
    @Bind(R.id.et_am_total)
    EditText et_am_total;  //上午接诊总数
    @Bind(R.id.et_pm_total)
    EditText et_pm_total;
    @Bind(R.id.et_night_total)
    EditText et_night_total;
    /**
     * The three "_num" fields are TextViews that show counts already taken; nothing here makes
     * them editable, unlike the three totals.
     */
    @Bind(R.id.et_am_num)
    TextView et_am_num;  //上午已接诊数
    @Bind(R.id.et_pm_num)
    TextView et_pm_num;
    @Bind(R.id.et_night_num)
    TextView et_night_num;
    @Bind(R.id.txt_week)
    TextView txt_week; //周
    @Bind(R.id.txt_date)
    TextView txt_date;  //日期
    @Bind(R.id.sb_switch)
    SwitchButton sb_switch;

    @Bind(R.id.bt_am)
    Button bt_am;
    @Bind(R.id.bt_pm)
    Button bt_pm;
    @Bind(R.id.bt_night)
    Button bt_night;
    /**
     * The stored entry whose date matches date. It is set only when isExist becomes true, and it
     * serves as the baseline the watchers compare against.
     */
    ChuZhenEntity chuZhenEntity;

    /**
     * isExist and a non-empty id together make myClick update the record under that id instead of
     * creating a new one.
     */
    boolean isExist = false;
    String id = "";

    private String date; // 当前从日历中点击获得的日期;
    private SubInfo subInfo; // 获取选中日历view传递的状态，设置上下午场的状态;

    /**
     * These are parsed once in onCreate, only to decide the switch's starting state, and are never
     * refreshed after edits.
     */
    private int amTotal = 0;
    private int pmTotal = 0;
    private int nightTotal = 0;

    private String doctor_uid;
    private String field_user_avatar, field_nickname;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_outvisit);
        setCustomTitle("出诊设置");

        Intent intent = getIntent();
        // The caller must pass a MapItem under "cell" whose map holds the avatar, the nickname and
        // the doctor uid. The uid is compared against the current user below, so it has to be
        // present.
        MapItem mapItem = (MapItem) intent.getSerializableExtra("cell");
        Map<String, Object> map = mapItem.getMap();

        field_user_avatar = (String) map.get("field_user_avatar");

        img_patient_avator.setContentData(map.get("field_user_avatar"));
        txt_doctor_name.setText((String) map.get("field_nickname"));

        field_nickname = (String) map.get("field_nickname");
        doctor_uid = (String) map.get("field_doctor_uid");

        // There are three modes. Users who are neither doctor nor manager see read-only totals and
        // three booking buttons. A doctor or manager viewing their own uid can toggle, edit and
        // save. Any other doctor or manager sees read-only totals with every control hidden.
        if ((!UserUtil.isDoctorLogin() && !UserUtil.isDoctorManager())) {
            sb_switch.setVisibility(View.GONE);
            btn_go_next.setVisibility(View.GONE);
            toolbar_right_txt.setVisibility(View.GONE);
            et_am_total.setFocusable(false);
            et_pm_total.setFocusable(false);
            et_night_total.setFocusable(false);
            bt_am.setVisibility(View.VISIBLE);
            bt_pm.setVisibility(View.VISIBLE);
            bt_night.setVisibility(View.VISIBLE);

            bt_am.setText("预约");
            bt_pm.setText("预约");
            bt_night.setText("预约");

        } else {
            // Editing is allowed only when the schedule belongs to the logged-in user. A doctor or
            // manager opening someone else's day falls to the read-only branch.
            if (doctor_uid.equals(EzAuthHelper.getUid())) {
                btn_go_next.setVisibility(View.VISIBLE);
                toolbar_right_txt.setVisibility(View.VISIBLE);
                toolbar_right_txt.setText("完成");

                sb_switch.setVisibility(View.VISIBLE);
                et_am_total.setFocusable(true);
                et_pm_total.setFocusable(true);
                et_night_total.setFocusable(true);

                bt_am.setVisibility(View.VISIBLE);
                bt_pm.setVisibility(View.VISIBLE);
                bt_night.setVisibility(View.VISIBLE);
            } else {
                sb_switch.setVisibility(View.GONE);
                et_am_total.setFocusable(false);
                et_pm_total.setFocusable(false);
                et_night_total.setFocusable(false);
                bt_am.setVisibility(View.GONE);
                bt_pm.setVisibility(View.GONE);
                bt_night.setVisibility(View.GONE);
                btn_go_next.setVisibility(View.GONE);
                toolbar_right_txt.setVisibility(View.GONE);
            }
        }
        // subInfo is used only when no stored entry matches date, but then it must be present or
        // the fill below cannot run.
        subInfo = (SubInfo) intent.getSerializableExtra("subinfo"); // 获取选中日历view传递的状态，设置上下午场的状态;
        date = intent.getStringExtra("date"); // 时间;

        // With no date, the week and date labels keep their layout text. No entry can match
        // either, so the SubInfo values are used.
        if (date != null) {
            // 周几
            String weekString  = DateUtils.getWeekDayString(date);
            txt_week.setText(weekString);
            txt_date.setText(date);
        }

        /**
         *先把出诊列表中的数据与当前日期对比，相同的显示出来。
         */
        for (ChuZhenEntity chuZhenEntity : OutVisitPlanActivity.chuZhenEntityList) {
            // The list is a static shared with OutVisitPlanActivity, so it must be loaded before
            // this screen opens. If several entries share date, the last one wins, because each
            // match overwrites id and chuZhenEntity.
            if (chuZhenEntity.field_cz_date.equals(date)) {
                isExist = true;
                id = chuZhenEntity.field_cz_id;
                this.chuZhenEntity = chuZhenEntity;
            }
        }
        // The chosen source, stored entry or SubInfo, is also the baseline the watchers below
        // compare against. That way the colour reflects changes relative to what was first shown.
        if (isExist) {
            et_am_total.setText(this.chuZhenEntity.field_cz_am_total);
            et_am_num.setText(this.chuZhenEntity.field_cz_am_num);
            et_pm_total.setText(this.chuZhenEntity.field_cz_pm_total);
            et_pm_num.setText(this.chuZhenEntity.field_cz_pm_num);
            et_night_total.setText(this.chuZhenEntity.field_cz_night_total);
            et_night_num.setText(this.chuZhenEntity.field_cz_night_num);
        } else {
            et_am_total.setText(subInfo.amTotal);
            et_am_num.setText(subInfo.amNum);

            et_pm_total.setText(subInfo.pmTotal);
            et_pm_num.setText(subInfo.pmNum);

            et_night_total.setText(subInfo.nightTotal);
            et_night_num.setText(subInfo.nightNum);
        }

        // Empty totals count as 0. For example, texts "10", "0" and "" give amTotal 10, pmTotal 0
        // and nightTotal 0. The sum is 10, so the switch starts checked. Text that is not a plain
        // integer makes parseInt throw.
        if (et_am_total.getText().toString() != null && !et_am_total.getText().toString().isEmpty()) {
            amTotal = Integer.parseInt(et_am_total.getText().toString());
        }
        if (et_pm_total.getText().toString() != null && !et_pm_total.getText().toString().isEmpty()) {
            pmTotal = Integer.parseInt(et_pm_total.getText().toString());
        }
        if (et_night_total.getText().toString() != null && !et_night_total.getText().toString().isEmpty()) {
            nightTotal = Integer.parseInt(et_night_total.getText().toString());
        }

        // The switch is set before its listener is attached, so this initial state does not fire
        // the side effects below (the default "10" or the zeroing).
        if (amTotal + pmTotal + nightTotal > 0) {
            sb_switch.setChecked(true);
        } else {
            sb_switch.setChecked(false);
        }

        sb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on makes the three totals editable by touch and seeds the morning total
                // with "10". The afternoon and night totals keep their text.
                if (isChecked) {
                    et_am_total.setFocusableInTouchMode(true);
                    et_am_total.setFocusable(true);

                    et_pm_total.setFocusableInTouchMode(true);
                    et_pm_total.setFocusable(true);

                    et_night_total.setFocusableInTouchMode(true);
                    et_night_total.setFocusable(true);

                    et_am_total.setText("10");
                } else {
                    // Turning off locks all three totals and writes "0" into each. A save after
                    // that records zero capacity for every session.
                    et_am_total.setFocusable(false);
                    et_am_total.setFocusableInTouchMode(false);

                    et_pm_total.setFocusable(false);
                    et_pm_total.setFocusableInTouchMode(false);

                    et_night_total.setFocusable(false);
                    et_night_total.setFocusableInTouchMode(false);

                    et_am_total.setText("0");
                    et_pm_total.setText("0");
                    et_night_total.setText("0");
                }
            }
        });

        // The watchers are added only after the initial setText calls, so filling the fields in
        // onCreate does not trigger them. They react only to later changes, such as typing, the
        // switch or the session buttons.
        et_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field turns red whenever its text differs from the baseline, and black again
                // when it matches exactly. For example, with a baseline of "8", typing "10" turns
                // it red and typing "8" back turns it black. The comparison is on strings, so "08"
                // also counts as changed.
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_am_total)) {
                        et_am_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_am_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.amTotal)) {
                        et_am_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_am_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }
        });

        // Same red/black rule as the morning total, compared with the stored or SubInfo morning
        // count.
        et_am_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_am_num)) {
                        et_am_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_am_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.amNum)) {
                        et_am_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_am_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }
        });

        // Afternoon total, checked against its own baseline with the same rule.
        et_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_pm_total)) {
                        et_pm_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_pm_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.pmTotal)) {
                        et_pm_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_pm_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }
        });

        et_pm_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_pm_num)) {
                        et_pm_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_pm_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.pmNum)) {
                        et_pm_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_pm_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }
        });

        // Night total, same rule against the night baseline.
        et_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_night_total)) {
                        et_night_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_night_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.nightTotal)) {
                        et_night_total.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_night_total.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }

            }
        });

        et_night_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isExist) {
                    if(!s.toString().equals(chuZhenEntity.field_cz_night_num)) {
                        et_night_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_night_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                } else {
                    if(!s.toString().equals(subInfo.nightNum)) {
                        et_night_num.setTextColor(getResources().getColor(R.color.red));
                    }else {
                        et_night_num.setTextColor(getResources().getColor(R.color.colorBlack));
                    }
                }
            }
        });
    }

    /**
     * The switch is listed here but has no case below, so its clicks do nothing in this method.
     * Only the save button and the three session buttons act.
     */
    @OnClick({R.id.btn_go_next, R.id.bt_am, R.id.bt_pm, R.id.bt_night, R.id.sb_switch})
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.btn_go_next:
                // The busy dialog is dismissed only in the success callbacks below. The failure
                // path hands the error to ErrorUtil instead.
                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                // Update only when a matching stored entry with a non-empty id was found in
                // onCreate. Otherwise a new record is created for date.
                if (isExist && !id.isEmpty()) {
                    EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    ezDrupalEntity.setUrl("entity_doctor_out_visit");
                    ezDrupalEntity.setIDName("id");
                    ezDrupalEntity.setId(id);

                    // The doctor field is a nested entity holding only the current user's uid, not
                    // doctor_uid from the intent. Saving is offered only when the two are equal.
                    HashMap<String, Object> fileds = new HashMap<String, Object>();
                    fileds.put("type", "doctor_out_visit");

                    EZDrupalEntity nidEntity = new EZDrupalEntity();
                    nidEntity.setId(EzAuthHelper.getUid());
                    fileds.put("field_cz_doctor", nidEntity);
                    fileds.put("field_cz_date", date);

                    // Each count goes out as its field text, and an empty field is sent as "0".
                    // The update and create branches build the same six count fields this way.
                    if (et_am_total.getText().toString() != null && !et_am_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_am_total", et_am_total.getText().toString());
                    } else {
                        fileds.put("field_cz_am_total", "0");
                    }
                    if (et_am_num.getText().toString() != null && !et_am_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_am_num", et_am_num.getText().toString());
                    } else {
                        fileds.put("field_cz_am_num", "0");
                    }
                    if (et_pm_total.getText().toString() != null && !et_pm_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_pm_total", et_pm_total.getText().toString());
                    } else {
                        fileds.put("field_cz_pm_total", "0");
                    }
                    if (et_pm_num.getText().toString() != null && !et_pm_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_pm_num", et_pm_num.getText().toString());
                    } else {
                        fileds.put("field_cz_pm_num", "0");
                    }
                    if (et_night_total.getText().toString() != null && !et_night_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_night_total", et_night_total.getText().toString());
                    } else {
                        fileds.put("field_cz_night_total", "0");
                    }
                    if (et_night_num.getText().toString() != null && !et_night_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_night_num", et_night_num.getText().toString());
                    } else {
                        fileds.put("field_cz_night_num", "0");
                    }

                    ezDrupalEntity.setFields(fileds);

                    // The update is sent under the existing record's id. Unlike the create branch,
                    // it does not send a title.
                    ezDrupalEntity.updateNode(new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            // On success, ChuZhenEvent is posted before finishing so that
                            // subscribers can refresh the plan; then this screen closes.
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            ToastUtil.show("完成");
                            EventBus.getDefault().post(new ChuZhenEvent());
                            EditOutVisitActivity.this.finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditOutVisitActivity.this, error);
                        }
                    });


                } else {
                    // There is no stored entry for this date, so a new record is built with the
                    // same type, doctor, date and counts, plus a title.
                    EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    ezDrupalEntity.setUrl("entity_doctor_out_visit");

                    HashMap<String, Object> fileds = new HashMap<>();
                    fileds.put("type", "doctor_out_visit");
                    // The title is the current user's nickname, a single space, and the date
                    // string. A null date would appear as the text "null".
                    fileds.put("title", EzAuthHelper.getNickName() + " " + date);

                    EZDrupalEntity nidEntity = new EZDrupalEntity();
                    nidEntity.setId(EzAuthHelper.getUid());
                    fileds.put("field_cz_doctor", nidEntity);
                    fileds.put("field_cz_date", date);

                    if (et_am_total.getText().toString() != null && !et_am_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_am_total", et_am_total.getText().toString());
                    } else {
                        fileds.put("field_cz_am_total", "0");
                    }
                    if (et_am_num.getText().toString() != null && !et_am_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_am_num", et_am_num.getText().toString());
                    } else {
                        fileds.put("field_cz_am_num", "0");
                    }
                    if (et_pm_total.getText().toString() != null && !et_pm_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_pm_total", et_pm_total.getText().toString());
                    } else {
                        fileds.put("field_cz_pm_total", "0");
                    }
                    if (et_pm_num.getText().toString() != null && !et_pm_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_pm_num", et_pm_num.getText().toString());
                    } else {
                        fileds.put("field_cz_pm_num", "0");
                    }
                    if (et_night_total.getText().toString() != null && !et_night_total.getText().toString().isEmpty()) {
                        fileds.put("field_cz_night_total", et_night_total.getText().toString());
                    } else {
                        fileds.put("field_cz_night_total", "0");
                    }
                    if (et_night_num.getText().toString() != null && !et_night_num.getText().toString().isEmpty()) {
                        fileds.put("field_cz_night_num", et_night_num.getText().toString());
                    } else {
                        fileds.put("field_cz_night_num", "0");
                    }

                    ezDrupalEntity.setFields(fileds);

                    // The create request shares the update branch's success handling: dismiss the
                    // dialog, show a toast, post ChuZhenEvent and finish.
                    ezDrupalEntity.createNode(new Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            ToastUtil.show("完成");
                            EventBus.getDefault().post(new ChuZhenEvent());
                            EditOutVisitActivity.this.finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(EditOutVisitActivity.this, error);
                        }
                    });
                }
                break;
            // The same button means different things by role. Users who are neither doctor nor
            // manager request the morning session by chat. Doctors and managers clear the morning
            // total to "0", which the watcher then marks red if the baseline differs.
            case R.id.bt_am:
                if ((!UserUtil.isDoctorLogin() && !UserUtil.isDoctorManager())) {
                    sendMessage(date + " " + "上午");
                } else {
                    et_am_total.setText("0");
                }
                break;
            // Afternoon counterpart: request the afternoon session, or clear pm total.
            case R.id.bt_pm:
                if ((!UserUtil.isDoctorLogin() && !UserUtil.isDoctorManager())) {
                    sendMessage(date + " " + "下午");
                } else {
                    et_pm_total.setText("0");
                }
                break;
            // Night counterpart: request the night session, or clear night total.
            case R.id.bt_night:
                if ((!UserUtil.isDoctorLogin() && !UserUtil.isDoctorManager())) {
                    sendMessage(date + " " + "晚上");
                } else {
                    et_night_total.setText("0");
                }
                break;
        }

    }


    /**
     * The request is dropped silently when the intent carried no doctor uid. Otherwise a chat is
     * opened with that doctor, using the avatar and nickname read in onCreate.
     */
    private void sendMessage(String msg) {
        if (doctor_uid != null && !doctor_uid.isEmpty()) {
            createPrivateChat(doctor_uid, field_user_avatar, field_nickname, msg);
        }
    }

    /**
     * 创建私聊
     */
    private void createPrivateChat(String targetUid, String targetAvatar, String targetName, final String msg) {

        // Without a network connection, only a toast is shown and no chat is created.
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            return;
        }

        // The chat is keyed on the current user's uid and the target's uid. The target avatar and
        // name go along with it, and the result arrives in the callback.
        EzChatInfo.createPrivateChat(
                EzAuthHelper.getUid(),
                targetUid,
                targetAvatar,
                targetName,
                new EzChatInfo.PrivateChatCallback() {
                    @Override
                    public void onPrivateChatCreated(EzChatInfo ezChatInfo) {
                        // The chat screen is opened first with the returned chat info. Then a
                        // templated request is sent on the same chat id, built from the current
                        // user's nickname and msg, for example date followed by a space and the
                        // session label.
                        Intent intent = new Intent(EditOutVisitActivity.this, TalkActivity1.class);
                        intent.putExtra("ezChatInfo", (Parcelable) ezChatInfo);
                        startActivity(intent);
                        EzChatHelper.sendMessageByChatId(ezChatInfo.getChatId(), "您好，想为" + EzAuthHelper.getNickName() + "患者预约" + msg + "的门诊进行复诊,谢谢！", null);
                    }
                },
                this // because of context
        );
    }

}
