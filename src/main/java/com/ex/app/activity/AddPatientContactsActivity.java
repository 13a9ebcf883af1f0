/*
 * Collects a family contact's name, phone number and relationship for the patient whose id arrives
 * in the "patientnid" extra. On submit it checks that each field is filled and that the phone
 * number is valid, then sends two chained requests. The first sends the phone and name through
 * registerAccount and reads a uid from the reply. The second, made only after that succeeds,
 * creates a contacts node that links the patient id and that uid with the relationship label.
 * Success posts a ContactsEvent and closes the screen.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.event.ContactsEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UtilTools;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.tools.DiaLogProgressUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddPatientContactsActivity extends BaseActivity {
    /**
     * Read once from the launching intent and used as the patient reference in the contacts node;
     * it is null if the extra was not supplied.
     */
    private String patientNid;
    private BottomMenuDialog dialog;
    /**
     * Written in the first request's success callback and read straight after to build the user
     * reference, so it is meaningful only inside that chain.
     */
    private String patientFamilyMemberUid;


    /**
     * The view fields are filled by the generated binder and cleared by its unbind.
     */
    @Bind(R.id.txt_mem_relationship)
    TextView txt_mem_relationship;

    @Bind(R.id.et_js_name)
    EditText et_js_name;

    @Bind(R.id.et_js_phone)
    EditText et_js_phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient_contacts);
        setCustomTitle("添加家属联系人");
        // toolbar_right_txt is not declared in this class, so it comes from BaseActivity.
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");

        final Intent intent = getIntent();
        patientNid = intent.getStringExtra("patientnid");

    }

    /**
     * Dispatches on the tapped view's id; the binder routes both ids here.
     */
    @OnClick({R.id.txt_mem_relationship, R.id.toolbar_right_txt})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.txt_mem_relationship:
                // Offers the same ten fixed relationship labels as the patient form, and the
                // chosen label is sent verbatim as field_contacts_relationship.
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.addMenu("本人", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("本人");
                        // dialog is assigned at the end of this case, before show, so it is set by
                        // the time any item is tapped.
                        dialog.dismiss();
                    }
                });
                builder.addMenu("父亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("父亲");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("母亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("母亲");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("兄弟", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("兄弟");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("姐妹", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("姐妹");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("丈夫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("丈夫");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("妻子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("妻子");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("儿子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("儿子");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("女儿", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("女儿");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("其他", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_mem_relationship.setText("其他");
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.toolbar_right_txt:
                // The checks run in the order name, phone, relationship, then phone format, and
                // the first failure shows its own toast. For example, a filled name with an empty
                // phone shows the phone-number toast and sends nothing.
                if (et_js_name.getText().toString() != null && !et_js_name.getText().toString().isEmpty()) {
                    if (et_js_phone.getText().toString() != null && !et_js_phone.getText().toString().isEmpty()) {
                        if (txt_mem_relationship.getText().toString() != null && !txt_mem_relationship.getText().toString().isEmpty()) {
                            // This break leaves the switch, so an invalid phone number stops the
                            // submit before any request or busy dialog.
                            if (!UtilTools.isPhoneLegal(et_js_phone.getText().toString())) {
                                ToastUtil.show("请填写正确的手机号");
                                break;
                            }
                            // Dismissed once the contacts node has been created or a request fails.
                            DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                            // The first request sends the phone, then the name, then the token and
                            // cookie. Its reply must be JSON with a String "uid" for the chain to
                            // continue.
                            ApiUtil.userApi.registerAccount(et_js_phone.getText().toString(), et_js_name.getText().toString(), EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(s);
                                        // If parsing fails, no contacts node is created.
                                        patientFamilyMemberUid = (String) jsonObject.get("uid");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.show("添加失败，出现异常");
                                        // The busy dialog is dismissed here because this return
                                        // ends the chain.
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                        return;
                                    }
                                    // create the contacts node linking the patient and the family member
                                    EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                                    // Both the url and the "type" field name the contacts entity
                                    // that the node is created as.
                                    ezDrupalEntity.setUrl("entity_contacts");
                                    Map<String, Object> mFields = new HashMap<>();
                                    mFields.put("type", "contacts");
                                    // field_contacts_patient
                                    EZDrupalEntity patientEntity = new EZDrupalEntity();
                                    // Reference fields are nested entities that carry only an id:
                                    // the patient nid here and the member's uid below.
                                    patientEntity.setId(patientNid);
                                    mFields.put("field_contacts_patient", patientEntity);
                                    // field_contacts_user
                                    EZDrupalEntity userEntity = new EZDrupalEntity();
                                    userEntity.setId(patientFamilyMemberUid);
                                    mFields.put("field_contacts_user", userEntity);
                                    // field_contacts_relationship
                                    mFields.put("field_contacts_relationship", txt_mem_relationship.getText().toString());

                                    ezDrupalEntity.setFields(mFields);
                                    // The raw Callback ignores the created node; success only
                                    // needs to know that the request finished.
                                    ezDrupalEntity.createNode(new retrofit.Callback() {
                                        @Override
                                        public void success(Object o, Response response) {
                                            ToastUtil.show("添加完成");
                                            // The contacts event is posted before finish so
                                            // subscribers can reload the contact list.
                                            EventBus.getDefault().post(new ContactsEvent());
                                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                            finish();

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // Both failure paths show the same toast and then hand
                                            // the error to ErrorUtil with this activity.
                                            ToastUtil.show("添加失败，出现异常");
                                            ErrorUtil.init(AddPatientContactsActivity.this, error);
                                        }
                                    });

                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    ToastUtil.show("添加失败，出现异常");
                                    ErrorUtil.init(AddPatientContactsActivity.this, error);
                                }
                            });
                        } else {
                            // The else branches report, from the inside out, a missing
                            // relationship, phone and name.
                            ToastUtil.show("必须填写与患者关系");
                        }
                    } else {
                        ToastUtil.show("必须填写家属手机号码");
                    }
                } else {
                    ToastUtil.show("必须填写家属姓名");
                }
                break;
            default:
                break;
        }

    }
}
