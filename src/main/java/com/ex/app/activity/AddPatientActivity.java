/*
 * Collects a new patient's details and submits them for the current team. onCreate inflates the
 * layout, shows the toolbar's completion text and records each gender spinner choice in a field.
 * myClick either opens a bottom menu that writes the chosen relationship into its text box, or
 * validates the form and posts it through the user API. On success it announces a patient-list
 * change on the EventBus, opens the patient info screen for the returned id and closes itself. On
 * failure it hands the error to ErrorUtil.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.PatientListEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UtilTools;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 添加患者
 */
public class AddPatientActivity extends BaseActivity {

    @Bind(R.id.btn_go_next)
    RelativeLayout btn_go_next;
    @Bind(R.id.toolbar_right_txt)
    TextView toolbar_right_txt;
    @Bind(R.id.txt_relationship)
    EditText txt_relationship;
    @Bind(R.id.et_name)
    EditText et_name;
    @Bind(R.id.et_phone)
    EditText et_phone;
    @Bind(R.id.et_js_name)
    EditText et_js_name;
    @Bind(R.id.et_js_phone)
    EditText et_js_phone;
    @Bind(R.id.sp_gender)
    Spinner sp_gender;

    /**
     * Label last picked in the gender spinner, set by the selection listener and read only at
     * submission, where it is turned into a code.
     */
    private String gender;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);
        setCustomTitle("添加患者");
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");

        //性别选择
        sp_gender.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's text is stored rather than its position, so the code chosen at submit
                // time depends on the spinner's labels.
                gender = (String) sp_gender.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Kept as a field so that each menu item's listener, created before the dialog is built, can
     * dismiss it once it exists.
     */
    private BottomMenuDialog dialog;

    @OnClick({R.id.toolbar_right_txt, R.id.img_right_icon})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.img_right_icon: //选择关系
                // Each of the ten entries (self, father, mother, brother, sister, husband, wife,
                // son, daughter, other) writes its own label into the relationship box and closes
                // the menu.
                BottomMenuDialog.Builder mBuilder = new BottomMenuDialog.Builder(this);
                mBuilder.addMenu("本人", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("本人");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("父亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("父亲");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("母亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("母亲");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("兄弟", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("兄弟");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("姐妹", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("姐妹");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("丈夫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("丈夫");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("妻子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("妻子");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("儿子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("儿子");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("女儿", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("女儿");
                        dialog.dismiss();
                    }
                });
                mBuilder.addMenu("其他", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("其他");
                        dialog.dismiss();
                    }
                });
                // Assigned before show, so by the time any entry is tapped the listeners above see
                // a built dialog to dismiss.
                dialog = mBuilder.create();
                dialog.show();
                break;
            case R.id.toolbar_right_txt:
                // The checks run in order and only the first failure shows a toast. The name is
                // required, and at least one phone must be given. The family name and family phone
                // must be filled together or left empty together, and each filled phone must pass
                // UtilTools.isPhoneLegal. Example: name set, patient phone empty, family phone
                // filled, family name empty passes the first three checks and stops at the fourth.
                if (et_name.getText().toString() == null || et_name.getText().toString().isEmpty()) {
                    ToastUtil.show("必须填写患者姓名");
                } else if ((et_phone.getText().toString() == null ||
                        et_phone.getText().toString().isEmpty()) &&
                        (et_js_phone.getText().toString() == null ||
                                et_js_phone.getText().toString().isEmpty())) {
                    ToastUtil.show("患者本人手机号或家属手机号至少填写一个");
                } else if ((et_js_phone.getText().toString() == null ||
                        et_js_phone.getText().toString().isEmpty())
                        && (et_js_name.getText().toString() != null &&
                        !et_js_name.getText().toString().isEmpty())) {
                    ToastUtil.show("如果填写了家属姓名，必须填写家属手机号码");
                } else if ((et_js_phone.getText().toString() != null &&
                        !et_js_phone.getText().toString().isEmpty())
                        && (et_js_name.getText().toString() == null ||
                        et_js_name.getText().toString().isEmpty())) {
                    ToastUtil.show("如果填写了家属手机号码，必须填写家属姓名");
                } else if (et_phone.getText() != null &&
                        !et_phone.getText().toString().isEmpty() &&
                        !UtilTools.isPhoneLegal(et_phone.getText().toString())) {
                    ToastUtil.show("请填写正确的患者手机号");
                } else if (et_js_phone.getText() != null &&
                        !et_js_phone.getText().toString().isEmpty() &&
                        !UtilTools.isPhoneLegal(et_js_phone.getText().toString())) {
                    ToastUtil.show("请填写正确的家属手机号");
                } else {
                    //提交添加
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    String mgender;
                    // The label 男 maps to code "0" and any other label to "1".
                    if (gender.equals("男")) {
                        mgender = "0";
                    } else {
                        mgender = "1";
                    }
                    String p_phone = et_phone.getText().toString();
                    String p_name = et_name.getText().toString();
                    String c_phone = et_js_phone.getText().toString();
                    String c_name = et_js_name.getText().toString();
                    // The relationship is sent as typed or picked; no check above covers it, so it
                    // may be empty.
                    String relationship = txt_relationship.getText().toString();
                    // The team id is read from the static WindowsActivity.currentTeamId, and the
                    // token and cookie from EzAuthHelper when the request is built. The outcome
                    // arrives in the callback below.
                    ApiUtil.userApi.AddPatient(WindowsActivity.currentTeamId
                            , p_phone, p_name, mgender, c_phone, c_name, relationship
                            , EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    // id stays empty if the body is not JSON or has no "id" key,
                                    // because the JSONException is caught. The info screen is
                                    // still opened, with that empty id.
                                    String id = "";
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        id = (String) jsonObject.get("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    // Any subscriber to PatientListEvent is notified that a
                                    // patient was added before this screen closes.
                                    EventBus.getDefault().post(new PatientListEvent());
                                    ToastUtil.show("添加完成");
                                    // The new record's id goes into a MapItem under
                                    // field_patient_nid, which is passed to PatientInfoActivity as
                                    // the "cell" extra.
                                    MapItem mapItem = new MapItem();
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("field_patient_nid", id);
                                    mapItem.setMap(map);
                                    Intent intent = new Intent(AddPatientActivity.this, PatientInfoActivity.class);
                                    intent.putExtra("cell", mapItem);
                                    startActivity(intent);
                                    // Finishing after starting the info screen removes this form,
                                    // so going back does not return to it.
                                    finish();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Nothing else happens on failure here: no toast or
                                    // navigation, only the ErrorUtil call with this activity and
                                    // the error.
                                    ErrorUtil.init(AddPatientActivity.this,error);
                                }
                            });
                }
                break;
        }
    }
}
