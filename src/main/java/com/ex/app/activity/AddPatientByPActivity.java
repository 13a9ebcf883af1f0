/*
 * Shows a form for creating a patient record with a name, a gender taken from a spinner, and a
 * relationship label picked from a bottom menu. Tapping the toolbar action sends these fields to
 * AddPatientInfo, together with the current team id and the auth token and cookie. On success it
 * reads the new record's id from the JSON reply and posts a PatientListEvent so listeners can
 * refresh. It then opens PatientInfoActivity for that id and closes the form. The spinner
 * listener, the menu and the submit handler share their state only through the gender and dialog
 * fields and the bound views.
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

public class AddPatientByPActivity extends BaseActivity {


    /**
     * The bound view fields are assigned by the generated ViewBinder and set back to null by its
     * unbind.
     */
    @Bind(R.id.btn_go_next)
    RelativeLayout btn_go_next;

    @Bind(R.id.txt_relationship)
    TextView txt_relationship;

    @Bind(R.id.et_name)
    EditText et_name;

    @Bind(R.id.sp_gender)
    Spinner sp_gender;

    /**
     * Tapping this toolbar text submits the form; onCreate shows it and sets its label.
     */
    @Bind(R.id.toolbar_right_txt)
    TextView toolbar_right_txt;

    /**
     * Holds the spinner's selected item as text and is written only by the selection listener; the
     * submit handler maps it to the gender code it sends.
     */
    private String gender;
    /**
     * Assigned in myClick just before the menu is shown, so the menu item listeners that dismiss
     * it always see the current instance.
     */
    private BottomMenuDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient_byp);
        setCustomTitle("新建档案");
        btn_go_next.setVisibility(View.VISIBLE);
        toolbar_right_txt.setVisibility(View.VISIBLE);
        toolbar_right_txt.setText("完成");
        // Each selection overwrites gender, so submit uses whatever item is selected last.
        sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the spinner's adapter supplies String items.
                gender = (String) sp_gender.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Both ids are also wired by the generated binder through a debouncing listener, and the
     * switch on the tapped view's id chooses between opening the menu and submitting.
     */
    @OnClick({R.id.txt_relationship, R.id.toolbar_right_txt})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.txt_relationship:
                // Builds a fresh menu of ten fixed relationship labels on each tap. Choosing one
                // copies that exact label into txt_relationship, and that label is what gets sent
                // as the relation.
                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
                builder.addMenu("本人", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("本人");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("父亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("父亲");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("母亲", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("母亲");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("兄弟", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("兄弟");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("姐妹", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("姐妹");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("丈夫", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("丈夫");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("妻子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("妻子");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("儿子", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("儿子");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("女儿", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("女儿");
                        dialog.dismiss();
                    }
                });
                builder.addMenu("其他", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        txt_relationship.setText("其他");
                        dialog.dismiss();
                    }
                });
                // dialog must be assigned before any menu item can be tapped, and show comes after
                // it.
                dialog = builder.create();
                dialog.show();
                break;
            case R.id.toolbar_right_txt:
                // Only the name is required here; the relationship is sent as whatever text the
                // label holds, even if nothing was picked.
                if (et_name.getText().toString() != null && !et_name.getText().toString().isEmpty()) {
                    // The busy dialog stays up until the success callback dismisses it.
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(this);
                    // "0" for male, "1" for anything else
                    String p_gender;
                    if (gender.equals("男")) {
                        p_gender = "0";
                    } else {
                        p_gender = "1";
                    }
                    String p_name = et_name.getText().toString();
                    String p_relation = txt_relationship.getText().toString();
                    // The parameters go in this order: team id (a static field on
                    // WindowsActivity), name, gender code, relation label, token, cookie. For
                    // example, with 男 selected and a name entered, p_gender is "0".
                    ApiUtil.userApi.AddPatientInfo(WindowsActivity.currentTeamId, p_name, p_gender, p_relation, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // id stays empty if the reply is not JSON or lacks "id", and the flow
                            // still continues with that empty id.
                            String id = "";
                            try {
                                id = (String) new JSONObject(s).get("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            // The list event goes out before navigation, so a screen that
                            // subscribes to it can reload while this one closes.
                            EventBus.getDefault().post(new PatientListEvent());
                            ToastUtil.show("添加完成");
                            // Wraps the new id in a single-entry map under field_patient_nid,
                            // which is passed to PatientInfoActivity as the "cell" extra.
                            MapItem mapItem = new MapItem();
                            Map<String, Object> map = new HashMap<>();
                            map.put("field_patient_nid", id);
                            mapItem.setMap(map);
                            Intent intent = new Intent(AddPatientByPActivity.this, PatientInfoActivity.class);
                            intent.putExtra("cell", mapItem);
                            startActivity(intent);
                            // Closing the form means Back from the patient screen skips this
                            // finished form.
                            finish();
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // Failures are passed to ErrorUtil with this activity as context; the
                            // form stays open so the user can retry.
                            ErrorUtil.init(AddPatientByPActivity.this, error);
                        }
                    });
                } else {
                    // With an empty name, nothing is sent and only this toast appears.
                    ToastUtil.show("必须填写患者姓名");
                }
                break;
            default:
                break;
        }
    }

}
