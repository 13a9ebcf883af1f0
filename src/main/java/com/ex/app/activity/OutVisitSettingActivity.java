/*
 * Loads the visit counts of the doctor given by the stored auth uid for each weekday and each of
 * three daily slots, and shows them in a grid of 21 boxes. Each box is coloured by whether its
 * text still matches the loaded value, and the grid can be saved back to the doctor profile.
 * onCreate starts the asynchronous load and registers the watchers; the load callback runs
 * initDate, which sets each baseline string before it writes the box. The watchers read only those
 * 21 baselines. myClick reads only the boxes, sends blanks as "0", and on success posts a
 * PatientListEvent and closes.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.PatientListEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.mycalendar.SubInfo;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * btn_go_next, toolbar_right_txt and setCustomTitle are not declared here; onCreate uses them from
 * BaseActivity.
 */
public class OutVisitSettingActivity extends BaseActivity {
    /**
     * Seven-by-three grid of input boxes, Sunday first, each holding one slot's count as text. The
     * binder sets all 21 when the view is bound and nulls them on unbind, so they are usable only
     * in between.
     */
    @Bind(R.id.et_sun_am_total)
    EditText et_sun_am_total;
    @Bind(R.id.et_sun_pm_total)
    EditText et_sun_pm_total;
    @Bind(R.id.et_sun_night_total)
    EditText et_sun_night_total;
    @Bind(R.id.et_mon_am_total)
    EditText et_mon_am_total;
    @Bind(R.id.et_mon_pm_total)
    EditText et_mon_pm_total;
    @Bind(R.id.et_mon_night_total)
    EditText et_mon_night_total;
    @Bind(R.id.et_tue_am_total)
    EditText et_tue_am_total;
    @Bind(R.id.et_tue_pm_total)
    EditText et_tue_pm_total;
    @Bind(R.id.et_tue_night_total)
    EditText et_tue_night_total;
    @Bind(R.id.et_wed_am_total)
    EditText et_wed_am_total;
    @Bind(R.id.et_wed_pm_total)
    EditText et_wed_pm_total;
    @Bind(R.id.et_wed_night_total)
    EditText et_wed_night_total;
    @Bind(R.id.et_thu_am_total)
    EditText et_thu_am_total;
    @Bind(R.id.et_thu_pm_total)
    EditText et_thu_pm_total;
    @Bind(R.id.et_thu_night_total)
    EditText et_thu_night_total;
    @Bind(R.id.et_fri_am_total)
    EditText et_fri_am_total;
    @Bind(R.id.et_fri_pm_total)
    EditText et_fri_pm_total;
    @Bind(R.id.et_fri_night_total)
    EditText et_fri_night_total;
    @Bind(R.id.et_sat_am_total)
    EditText et_sat_am_total;
    @Bind(R.id.et_sat_pm_total)
    EditText et_sat_pm_total;
    @Bind(R.id.et_sat_night_total)
    EditText et_sat_night_total;

    /**
     * Raw list that initDate rebuilds with one SubInfo per day, weekDay running from "0" for
     * Sunday to "6" for Saturday. It holds the values as loaded, not later edits.
     */
    private List subInfoList;
    /**
     * First entry of the doctor-info response. It stays null until a load returns a non-empty
     * array, and initDate reads it without a null check, so initDate must run only after this is
     * set.
     */
    private MapItem doctorMapItem;

    /**
     * Baselines for the watchers, one per box. They start as "" and are replaced by the loaded
     * value, or by "0" when the server sends an empty string. Each replacement happens before
     * initDate writes the box, so a box just filled from the server compares equal to its
     * baseline.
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
        // The superclass runs first so the base activity is set up before the layout and its views
        // are used below.
        super.onCreate(savedInstanceState);
        // The layout must be set before any bound box or inherited view is touched in the rest of
        // this method.
        setContentView(R.layout.activity_out_visit_settting);
        setCustomTitle("出诊设置");

        // Both the go-next button and the right toolbar text are made visible. Only the button
        // gets a click handler in this class.
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");

        // The busy dialog is shown before the request starts, and success dismisses it whether or
        // not any item was parsed.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
        // Authenticates with the stored uid, token and cookie, and receives the body as a raw JSON
        // string through Callback<String>. Retrofit delivers this callback on the main thread
        // after onCreate returns, so the watchers registered below are already attached when
        // initDate runs.
        ApiUtil.userApi.getDoctorInfo("", EzAuthHelper.getUid(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                // Parses the body as a JSON array of MapItem entries.
                List<MapItem> mapItems = EzParseJson2Map.paresJsonFromArray(s);
                // A null or empty result skips initDate and leaves every box blank and every
                // baseline at "". Any digit typed afterward then shows red.
                if (mapItems != null && mapItems.size() > 0) {

                    // Only the first entry is used, even if the array holds more than one.
                    doctorMapItem = mapItems.get(0);
                    // Runs on the main thread, so initDate can write the boxes directly.
                    initDate();
                }
                // Reached on both the parsed and the empty path, after initDate has finished
                // filling the boxes.
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                // The activity is passed to ErrorUtil together with the error. The boxes and
                // baselines stay as they were before the request.
                ErrorUtil.init(OutVisitSettingActivity.this, error);
            }
        });
        // Called once per creation, so each box gets exactly one watcher for its lifetime.
        initEdittextChanged();
    }

    // Red while a value differs from the loaded one, title bar colour for an unchanged non-zero value, white otherwise.
    private void initEdittextChanged() {
        // Every watcher runs the same three-way test against its own baseline and fires for both
        // typing and setText. Worked case after a load where Sunday morning came back empty: the
        // baseline is "0" and the box is blank. Typing "0" is equal and zero, so white; typing "5"
        // differs, so red. Clearing back to blank compares "" with "0", so red again, because only
        // the exact baseline string counts as unchanged.
        et_sun_am_total.addTextChangedListener(new TextWatcher() {
            // Only afterTextChanged does any work; this and onTextChanged are empty because the
            // interface requires them.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The test is exact string equality, so "05" against a baseline of "5" counts as
                // changed.
                if (!s.toString().equals(sun_am_num)) {
                    et_sun_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sun_am_num.equals("0")) {
                    et_sun_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sun_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        // Same rule for Sunday afternoon, tied to sun_pm_num. Each watcher must name its own box
        // and its own baseline, or one box would be coloured by another's value.
        et_sun_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(sun_pm_num)) {
                    et_sun_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sun_pm_num.equals("0")) {
                    et_sun_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sun_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        // Sunday night, compared with sun_night_num as initDate leaves it after its first block.
        et_sun_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(sun_night_num)) {
                    et_sun_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sun_night_num.equals("0")) {
                    et_sun_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sun_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        // Monday's watchers compare against the mon_* baselines that initDate sets in its second
        // block.
        et_mon_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with a loaded value of "3", text "3" gives the title-bar colour and "4"
                // gives red. Typing "3" again restores the title-bar colour, so undoing an edit
                // clears the highlight.
                if (!s.toString().equals(mon_am_num)) {
                    et_mon_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!mon_am_num.equals("0")) {
                    et_mon_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_mon_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        et_mon_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(mon_pm_num)) {
                    et_mon_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!mon_pm_num.equals("0")) {
                    et_mon_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_mon_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        // The three colours come from the red, title_bar_color and color_white resources and are
        // looked up again on every change.
        et_mon_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(mon_night_num)) {
                    et_mon_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!mon_night_num.equals("0")) {
                    et_mon_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_mon_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        // Tuesday's three watchers follow Monday's pattern with the tue_* baselines from
        // initDate's third block.
        et_tue_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(tue_am_num)) {
                    et_tue_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!tue_am_num.equals("0")) {
                    et_tue_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_tue_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        et_tue_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Red covers any difference, including a blank box whose loaded value was
                // non-zero.
                if (!s.toString().equals(tue_pm_num)) {
                    et_tue_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!tue_pm_num.equals("0")) {
                    et_tue_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_tue_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }

            }
        });

        et_tue_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(tue_night_num)) {
                    et_tue_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!tue_night_num.equals("0")) {
                    et_tue_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_tue_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        // Wednesday's watchers use the wed_* baselines from initDate's fourth block.
        et_wed_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A value typed here and then saved is not copied into wed_am_num, so until the
                // screen reloads the baseline stays the value that was loaded.
                if (!s.toString().equals(wed_am_num)) {
                    et_wed_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!wed_am_num.equals("0")) {
                    et_wed_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_wed_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_wed_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(wed_pm_num)) {
                    et_wed_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!wed_pm_num.equals("0")) {
                    et_wed_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_wed_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_wed_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(wed_night_num)) {
                    et_wed_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!wed_night_num.equals("0")) {
                    et_wed_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_wed_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        // Thursday's watchers use the thu_* baselines from initDate's fifth block.
        et_thu_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(thu_am_num)) {
                    et_thu_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!thu_am_num.equals("0")) {
                    et_thu_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_thu_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_thu_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(thu_pm_num)) {
                    et_thu_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!thu_pm_num.equals("0")) {
                    et_thu_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_thu_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_thu_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(thu_night_num)) {
                    et_thu_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!thu_night_num.equals("0")) {
                    et_thu_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_thu_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        // Friday's watchers use the fri_* baselines from initDate's sixth block.
        et_fri_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(fri_am_num)) {
                    et_fri_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!fri_am_num.equals("0")) {
                    et_fri_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_fri_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_fri_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(fri_pm_num)) {
                    et_fri_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!fri_pm_num.equals("0")) {
                    et_fri_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_fri_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_fri_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(fri_night_num)) {
                    et_fri_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!fri_night_num.equals("0")) {
                    et_fri_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_fri_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        // Saturday's watchers use the sat_* baselines from initDate's last block.
        et_sat_am_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(sat_am_num)) {
                    et_sat_am_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sat_am_num.equals("0")) {
                    et_sat_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sat_am_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_sat_pm_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(sat_pm_num)) {
                    et_sat_pm_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sat_pm_num.equals("0")) {
                    et_sat_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sat_pm_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

        et_sat_night_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Last of the 21 watchers. A new slot needs a box, a baseline, a watcher here, a
                // block entry in initDate and a map entry in myClick, all using the same day and
                // slot.
                if (!s.toString().equals(sat_night_num)) {
                    et_sat_night_total.setBackgroundColor(getResources().getColor(R.color.red));
                } else if (!sat_night_num.equals("0")) {
                    et_sat_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
                } else {
                    et_sat_night_total.setBackgroundColor(getResources().getColor(R.color.color_white));
                }
            }
        });

    }

    /**
     * Reached through the binder's debounced listener. The switch handles btn_go_next only; any
     * other id does nothing.
     */
    @OnClick({R.id.btn_go_next})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_next:
                // The profile is addressed as entity_profile2, with id field pid and the value
                // from UserUtil.getPid(). That differs from the EzAuthHelper uid used to load the
                // data.
                EzDrupalProfile ezDrupalProfile = new EzDrupalProfile();
                ezDrupalProfile.setUrl("entity_profile2");
                ezDrupalProfile.setIDName("pid");
                ezDrupalProfile.setId(UserUtil.getPid());
                Map<String, Object> fields = new HashMap<>();
                // Every request carries type doctor_profile alongside the 21 count keys, so the
                // map holds 22 entries.
                fields.put("type", "doctor_profile");

                // Each box is read as its current text. A blank box is sent as "0"; any other text
                // is sent as it stands, with no numeric parsing here.
                if (et_mon_am_total.getText().toString() != null && !et_mon_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_mon_visitnum_am", et_mon_am_total.getText().toString());
                } else {
                    // Example: a blank Monday morning sends field_doctor_mon_visitnum_am as "0",
                    // and "12" would send "12".
                    fields.put("field_doctor_mon_visitnum_am", "0");
                }

                if (et_mon_pm_total.getText().toString() != null && !et_mon_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_mon_visitnum_pm", et_mon_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_mon_visitnum_pm", "0");
                }

                if (et_mon_night_total.getText().toString() != null && !et_mon_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_mon_visitnum_night", et_mon_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_mon_visitnum_night", "0");
                }
                // Keys follow field_doctor_<day>_visitnum_<am|pm|night>, the same names initDate
                // reads, so a saved value reloads into the same box.
                if (et_tue_am_total.getText().toString() != null && !et_tue_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_tue_visitnum_am", et_tue_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_tue_visitnum_am", "0");
                }
                if (et_tue_pm_total.getText().toString() != null && !et_tue_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_tue_visitnum_pm", et_tue_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_tue_visitnum_pm", "0");
                }
                if (et_tue_night_total.getText().toString() != null && !et_tue_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_tue_visitnum_night", et_tue_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_tue_visitnum_night", "0");
                }
                if (et_wed_am_total.getText().toString() != null && !et_wed_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_wed_visitnum_am", et_wed_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_wed_visitnum_am", "0");
                }
                if (et_wed_pm_total.getText().toString() != null && !et_wed_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_wed_visitnum_pm", et_wed_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_wed_visitnum_pm", "0");
                }
                if (et_wed_night_total.getText().toString() != null && !et_wed_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_wed_visitnum_night", et_wed_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_wed_visitnum_night", "0");
                }
                if (et_thu_am_total.getText().toString() != null && !et_thu_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_thu_visitnum_am", et_thu_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_thu_visitnum_am", "0");
                }
                if (et_thu_pm_total.getText().toString() != null && !et_thu_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_thu_visitnum_pm", et_thu_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_thu_visitnum_pm", "0");
                }
                if (et_thu_night_total.getText().toString() != null && !et_thu_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_thu_visitnum_night", et_thu_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_thu_visitnum_night", "0");
                }
                if (et_fri_am_total.getText().toString() != null && !et_fri_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_fri_visitnum_am", et_fri_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_fri_visitnum_am", "0");
                }
                if (et_fri_pm_total.getText().toString() != null && !et_fri_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_fri_visitnum_pm", et_fri_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_fri_visitnum_pm", "0");
                }
                if (et_fri_night_total.getText().toString() != null && !et_fri_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_fri_visitnum_night", et_fri_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_fri_visitnum_night", "0");
                }
                if (et_sat_am_total.getText().toString() != null && !et_sat_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sat_visitnum_am", et_sat_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_sat_visitnum_am", "0");
                }
                if (et_sat_pm_total.getText().toString() != null && !et_sat_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sat_visitnum_pm", et_sat_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_sat_visitnum_pm", "0");
                }
                if (et_sat_night_total.getText().toString() != null && !et_sat_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sat_visitnum_night", et_sat_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_sat_visitnum_night", "0");
                }
                // Sunday is put last here though it comes first on screen. The map is a HashMap,
                // so the order of these puts does not affect what is sent.
                if (et_sun_am_total.getText().toString() != null && !et_sun_am_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sun_visitnum_am", et_sun_am_total.getText().toString());
                } else {
                    fields.put("field_doctor_sun_visitnum_am", "0");
                }
                if (et_sun_pm_total.getText().toString() != null && !et_sun_pm_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sun_visitnum_pm", et_sun_pm_total.getText().toString());
                } else {
                    fields.put("field_doctor_sun_visitnum_pm", "0");
                }
                if (et_sun_night_total.getText().toString() != null && !et_sun_night_total.getText().toString().isEmpty()) {
                    fields.put("field_doctor_sun_visitnum_night", et_sun_night_total.getText().toString());
                } else {
                    fields.put("field_doctor_sun_visitnum_night", "0");
                }
                // The whole map is set, so every save sends every slot, including those the user
                // did not touch.
                ezDrupalProfile.setFields(fields);
                // updateNode is asynchronous, and the boxes stay editable until one of these
                // callbacks arrives.
                ezDrupalProfile.updateNode(new Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        // PatientListEvent goes to the default EventBus before finish, so
                        // subscribers learn of the save while this screen closes.
                        EventBus.getDefault().post(new PatientListEvent());
                        ToastUtil.show("设置完成");
                        // The screen closes only on success.
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the screen stays open with the edits intact. The error goes
                        // to ErrorUtil for the user and to the log under an empty tag.
                        ErrorUtil.init(OutVisitSettingActivity.this, error);
                        Log.e("", error.toString());
                    }
                });

                break;
        }
    }

    /**
     * Precondition: doctorMapItem is set, and its map holds all 21 field_doctor_* keys with String
     * values. A key with no entry gives null, and a non-String value fails the cast. Each day's
     * block reads three values, turns "" into "0", stores them as baselines, records a SubInfo and
     * fills the non-zero boxes.
     */
    private void initDate() {
        Map<String, Object> map = doctorMapItem.getMap();
        // A fresh list on each call, so running initDate again replaces the seven entries instead
        // of appending to them.
        subInfoList = new ArrayList();

        // Baselines are assigned before any setText below. The watchers are already attached, so
        // setText fires them, and they must see the new baseline to pick the title-bar colour over
        // red.
        sun_am_num = (String) map.get("field_doctor_sun_visitnum_am");
        sun_pm_num = (String) map.get("field_doctor_sun_visitnum_pm");
        sun_night_num = (String) map.get("field_doctor_sun_visitnum_night");

        // An empty string means no stored count. Mapping it to "0" lets the watchers and the zero
        // test below treat it as zero. Example: "" becomes "0", the box stays blank, and its
        // baseline is "0".
        if (sun_am_num.isEmpty()) {
            sun_am_num = "0";
        }

        if (sun_pm_num.isEmpty()) {
            sun_pm_num = "0";
        }

        if (sun_night_num.isEmpty()) {
            sun_night_num = "0";
        }
        // Each SubInfo copies the day's three normalised strings, so it never holds "".
        SubInfo sunInfo = new SubInfo();
        sunInfo.amTotal = sun_am_num;
        sunInfo.pmTotal = sun_pm_num;
        sunInfo.nightTotal = sun_night_num;
        // weekDay runs from "0" for Sunday to "6" for Saturday, matching the order of the blocks
        // and the Sunday-first boxes.
        sunInfo.weekDay = "0";
        subInfoList.add(sunInfo);
        // Zero counts are not written, so their boxes keep the layout's empty text. Example: for
        // "4" the text is set, the watcher finds "4" equal to the baseline and non-zero and picks
        // title_bar_color, and the explicit call then sets the same colour again.
        if (!sun_am_num.equals("0")) {
            et_sun_am_total.setText(sun_am_num);
            et_sun_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!sun_pm_num.equals("0")) {
            et_sun_pm_total.setText(sun_pm_num);
            et_sun_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!sun_night_num.equals("0")) {
            et_sun_night_total.setText(sun_night_num);
            et_sun_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }


        // Monday block: the same steps with the field_doctor_mon_* keys. The blocks follow weekDay
        // order but do not depend on one another.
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
        // A new SubInfo per day; reusing one object would leave all seven list entries pointing at
        // the same values.
        SubInfo monInfo = new SubInfo();
        monInfo.amTotal = mon_am_num;
        monInfo.pmTotal = mon_pm_num;
        monInfo.nightTotal = mon_night_num;
        monInfo.weekDay = "1";
        subInfoList.add(monInfo);

        if (!mon_am_num.equals("0")) {
            et_mon_am_total.setText(mon_am_num);
            et_mon_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!mon_pm_num.equals("0")) {
            et_mon_pm_total.setText(mon_pm_num);
            et_mon_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!mon_night_num.equals("0")) {
            et_mon_night_total.setText(mon_night_num);
            et_mon_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }

        // Tuesday block. A stored "00" does not equal "0", so it is written into the box and
        // coloured as non-zero.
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
        if (!tue_am_num.equals("0")) {
            et_tue_am_total.setText(tue_am_num);
            et_tue_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!tue_pm_num.equals("0")) {
            et_tue_pm_total.setText(tue_pm_num);
            et_tue_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!tue_night_num.equals("0")) {
            et_tue_night_total.setText(tue_night_num);
            et_tue_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }


        // Wednesday block. Values are used as stored strings with no trimming or parsing, so " 3"
        // and "3" are different baselines.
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

        if (!wed_am_num.equals("0")) {
            et_wed_am_total.setText(wed_am_num);
            et_wed_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!wed_pm_num.equals("0")) {
            et_wed_pm_total.setText(wed_pm_num);
            et_wed_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!wed_night_num.equals("0")) {
            et_wed_night_total.setText(wed_night_num);
            et_wed_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }


        // Thursday block, with weekDay "4".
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

        if (!thu_am_num.equals("0")) {
            et_thu_am_total.setText(thu_am_num);
            et_thu_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!thu_pm_num.equals("0")) {
            et_thu_pm_total.setText(thu_pm_num);
            et_thu_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!thu_night_num.equals("0")) {
            et_thu_night_total.setText(thu_night_num);
            et_thu_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));

        }


        // Friday block, with weekDay "5".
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
        if (!fri_am_num.equals("0")) {
            et_fri_am_total.setText(fri_am_num);
            et_fri_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!fri_pm_num.equals("0")) {
            et_fri_pm_total.setText(fri_pm_num);
            et_fri_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!fri_night_num.equals("0")) {
            et_fri_night_total.setText(fri_night_num);
            et_fri_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }

        // Saturday block. After it, subInfoList holds exactly seven entries in weekDay order.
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
        if (!sat_am_num.equals("0")) {
            et_sat_am_total.setText(sat_am_num);
            et_sat_am_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        if (!sat_pm_num.equals("0")) {
            et_sat_pm_total.setText(sat_pm_num);
            et_sat_pm_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
        // Last box filled. No flag marks the load as done, so myClick can run before this point
        // and then sends the boxes as they stand, with blanks sent as "0".
        if (!sat_night_num.equals("0")) {
            et_sat_night_total.setText(sat_night_num);
            et_sat_night_total.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
    }
}
