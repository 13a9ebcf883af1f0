/*
 * Shows one patient's record screen and drives the report workflow between a patient and a medical
 * team, using entities fetched and updated through Retrofit callbacks. onCreate resolves the
 * patient id from the launching intent. initPatientinfo then loads the patient_info_pack entity,
 * and setPatientinfo renders the avatar, header, diagnosis, visits, medicines, check attachments
 * and contacts, and picks the bottom action bar from the login role and the report record's
 * field_bd_isagree value. Click handlers and bottom menus create, update or delete that report
 * record, add or remove its id in the doctor profile's field_doctor_patients list, open or create
 * the care-group chat, or launch editor screens; several successful writes end in
 * refreshLayout.startRefresh(), which reloads through initPatientinfo. The patient id, the loaded
 * entity and the report record live in public static fields, so they outlive this instance, and
 * EventBus events and local IM broadcasts also trigger reloads.
 */
package com.ex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.PatientEvent;
import com.ex.app.event.PatientListEvent;
import com.ex.app.somenew.BlockModel;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.DateUtils;
import com.ex.app.utils.MyDialogUtil;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.AgeTextView;
import com.ex.app.view.BottomMenuDialog;
import com.ex.app.view.ItemPatientContacts;
import com.ez08.attachemen.EzAttachement;
import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EzDrupalProfile;
import com.ez08.drupal.EzEntityManager;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzProfileManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.activity.UserListActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.tools.DownloadImage;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.EzSinglePickerEvent;
import com.ez08.module.zone.model.UpNodeSuc;
import com.ez08.module.zone.tools.BitmapZoom;
import com.ez08.module.zone.tools.Photo;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.NetworkUtils;
import com.ez08.view.EzViewRootFrame;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.Footer.LoadingView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class PatientInfoActivity extends BaseActivity {

    /**
     * Label is set by initSubVisit, depending on the role and on whether a visit subscription
     * exists.
     */
    @Bind(R.id.bt_add_visit)
    TextView bt_add_visit;
    @Bind(R.id.divide_line)
    View divide_line;
    @Bind(R.id.txt_bd_register_id)
    TextView txt_bd_register_id;
    @Bind(R.id.ll_bd_register)
    LinearLayout ll_bd_register;
    /**
     * Toggle that adds this report id to, or removes it from, the doctor's home list; its text
     * comes from the button field.
     */
    @Bind(R.id.txt_isshow_home)
    TextView txt_isshow_home;
    /**
     * Label for txt_isshow_home, kept in step with add: "置于首页" (place on home page) while add is
     * true, "从首页移除" (remove from home page) once the report id is on the doctor's list.
     */
    String button;
    @Bind(R.id.txt_patient_team_setting)
    TextView txt_patient_team_setting;
    @Bind(R.id.txt_edit_attend_doctor)
    TextView txt_edit_attend_doctor;
    private BottomMenuDialog dialog;
    //密友是否可见
    boolean isShowEditContacts = false;
    /**
     * Fields of the short_info sub-entity from the last render. It is recreated on every
     * setPatientinfo call and left empty when that sub-entity is missing; being static, other
     * classes can read it after this screen is gone.
     */
    public static MapItem itempatientMapitem;
    /**
     * Visit subscription sub-entity from the last load, or null when the patient has none; only
     * initSubVisit sets it.
     */
    private EZDrupalEntity vistEntity;
    @Bind(R.id.ll_container_table)
    LinearLayout ll_container_table;
    /**
     * Sent as the "type" extra to the visit screens opened from ll_sub_info. initSubVisit sets "0"
     * when a subscription exists, and the non-manager branches of myClick overwrite it with "1".
     */
    String visitType;
    /**
     * Serves both as the request code for the record-adding screens and as the result code
     * onActivityResult tests; only when both equal 10001 does the record list open.
     */
    public final static int RECORD_RESULT_CODE = 10001;
    /**
     * The patient_info_pack entity last passed to setPatientinfo, carrying the bd_info,
     * short_info, medcheck and medicine sub-entities.
     */
    public static EZDrupalEntity mainEntity;
    /**
     * Holds the intent payload first; onCreate reads field_patient_nid from it, and each render
     * then replaces its map with the loaded entity's fields.
     */
    MapItem mapItem;
    /**
     * Patient entity id used for every load, for report creation and for the avatar update. When
     * the intent carries neither a cell nor an ezAction extra, onCreate keeps the value left by an
     * earlier instance.
     */
    public static String patientNid;
    /**
     * Id of the current report record, used by AgreeReport, updateBd, deletion, the home-list
     * toggle and the care-group member URL. It is set only when the loaded entity has a bd_info
     * record.
     */
    public static String field_bd_id;
    /**
     * The bd_info report record of the loaded patient, or null when there is none. Null makes
     * myClick prompt the user to report first, and it removes the register entry from showEdit.
     */
    public static EZDrupalEntity bdEzDrupalEntity;
    /**
     * Shown register value: field_bd_register_num when non-empty, otherwise field_bd_register_id.
     */
    private String field_bd_register_id;
    /**
     * Shown case value: field_bd_case_num when non-empty, otherwise field_bd_case_id.
     */
    private String field_bd_case_id;
    /**
     * Report state string. The code treats "1" as agreed, "2" as rejected, "3" as ignored and "4"
     * as pending (a new report is created with "4"); any other value hides the doctor-side bars.
     */
    private String field_bd_isagree;
    /**
     * Kept when the intent's cell extra is a BlockModel; only its map is copied into mapItem.
     */
    private BlockModel blockModel;
    /**
     * Report ids on the doctor's home list, taken from WindowsActivity at creation. It is read for
     * the toggle label and to rebuild field_doctor_patients.
     */
    private List<String> bdIds;
    /**
     * True while this report id is not on bdIds, meaning the next toggle adds it; the toggle's
     * success handler flips it.
     */
    private boolean add = true;
    /**
     * File Uri of the compressed pick, passed to the crop step; case 153 of onActivityResult
     * uploads from it when it is set.
     */
    private Uri outUri;
    /**
     * Patient name from short_info; it prefixes the care-group chat title.
     */
    private String field_patient_name;

    /**
     * Single click dispatcher bound by Butter Knife for all the listed ids. Several branches
     * depend on state left by setPatientinfo (bdEzDrupalEntity, field_bd_isagree, field_bd_id, add
     * and the ll_sub_info visibility), so they act on the most recent load.
     */
    @OnClick({R.id.txt_report, R.id.txt_edit_report, R.id.txt_add_record, R.id.txt_isshow_home, R.id.ll_doctor_report_agree, R.id.ll_doctor_report_reject, R.id.ll_doctor_report_neglect, R.id.ll_patient_record, R.id.ll_medical_team, R.id.ll_patient_ziliao, R.id.ll_patient_add_visit, R.id.ll_sub_info, R.id.txt_edit, R.id.txt_add_case})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.txt_report:
                Report();
                break;
            case R.id.txt_edit_report:
            case R.id.txt_edit:
                showEdit();
                break;
            case R.id.txt_add_record:
                showRecordMenu();
                break;
            // Replaces the doctor profile's field_doctor_patients with bdIds minus this report id,
            // then appends this id only when add is true. Example: bdIds a,b,c with field_bd_id b
            // gives a,c,b when add is true and a,c when it is false. bdIds itself is not edited,
            // so each toggle rebuilds from the same base and only this id changes. The branch is
            // skipped when the user has no profile pid.
            case R.id.txt_isshow_home:
                if (!UserUtil.getPid().isEmpty()) {
                    DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(PatientInfoActivity.this);
                    EzDrupalProfile ezDrupalProfile = new EzDrupalProfile();
                    ezDrupalProfile.setUrl("entity_profile2");
                    ezDrupalProfile.setIDName("pid");
                    ezDrupalProfile.setId(UserUtil.getPid());
                    Map<String, Object> fields = new HashMap<>();
                    fields.put("type", "doctor_profile");
                    List<EZDrupalEntity> list = new ArrayList<>();
                    for (String bdid : bdIds) {
                        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                        ezDrupalEntity.setId(bdid);
                        if (!bdid.equals(field_bd_id)) {
                            list.add(ezDrupalEntity);
                        }
                    }
                    EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
                    ezDrupalEntity.setId(field_bd_id);
                    if (add) {
                        list.add(ezDrupalEntity);
                    }
                    fields.put("field_doctor_patients", list);
                    ezDrupalProfile.setFields(fields);
                    // On success, PatientListEvent tells list screens to reload, and add and the
                    // label flip so the next click reverses the change.
                    EzProfileManager.updateProfileInfo("entity_profile2", ezDrupalProfile, null, new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                            PatientListEvent patientListEvent = new PatientListEvent();
                            EventBus.getDefault().post(patientListEvent);
                            ToastUtil.show("完成");
                            if (add) {
                                add = false;
                                button = "从首页移除";
                            } else {
                                add = true;
                                button = "置于首页";
                            }
                            txt_isshow_home.setText(button);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            ErrorUtil.init(PatientInfoActivity.this, error);
                            Log.e("", error.toString());
                        }
                    });
                }
                break;
            // Started for result with RECORD_RESULT_CODE, so onActivityResult can open the record
            // list when the publish screen returns that code.
            case R.id.txt_add_case: {
                Intent intent3 = new Intent(this, PublishCaseActivity.class);
                startActivityForResult(intent3, RECORD_RESULT_CODE);
                break;
            }
            case R.id.ll_doctor_report_agree:
                AgreeReport();
                break;
            // Reject and ignore differ only in the state value written; updateBd then reloads,
            // which redraws the bottom bar.
            case R.id.ll_doctor_report_reject:
                updateBd("2");
                break;
            case R.id.ll_doctor_report_neglect:
                updateBd("3");
                break;
            case R.id.ll_patient_record: {
                Intent intent = new Intent(this, PatientRecordActivity.class);
                startActivity(intent);
                break;
            }
            // Without a report record no care group can exist, so the user is offered the chance
            // to report first.
            case R.id.ll_medical_team:
                if (bdEzDrupalEntity == null) {
                    new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("您还没有报到，报到后才能使用医疗小组").setPositive("立即报到", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Report();
                        }
                    }).setNegative("取消", null).show();
                    break;
                } else {
                    // field_bd_cure_group holds the group chat id after createGroupChat writes it
                    // back. A locally cached chat opens at once; otherwise the chat info is
                    // fetched from the server and opened in its callback.
                    String chatid = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_cure_group");
                    if (chatid != null && !chatid.isEmpty()) {
                        EzChatInfo ezChatInfo = IMDao.getInstance(this).getChatInfo(chatid);
                        if (ezChatInfo == null) {
                            ezChatInfo = new EzChatInfo(chatid, this);
                            ezChatInfo.getChatInfoFromServer(chatid, this, new EzChatInfo.EzChatInfoCallback() {
                                @Override
                                public void onReceive(EzChatInfo ezChatInfo) {
                                    Intent intent = TalkActivity1.getIntent(PatientInfoActivity.this, ezChatInfo);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            Intent intent = TalkActivity1.getIntent(PatientInfoActivity.this, ezChatInfo);
                            startActivity(intent);
                        }
                    } else {
                        // No group yet. A manager on an agreed report picks members, and the pick
                        // returns under KEY_GROUP_CHAT_USERS to onActivityResult, which builds the
                        // member arrays and calls createGroupChat; before agreement, the manager
                        // is offered AgreeReport instead. Other roles only get a notice, whose
                        // wording depends on the package-name check.
                        if (UserUtil.isDoctorManager()) {
                            if (field_bd_isagree.equals("1")) {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("患者尚未创建医疗小组，点击创建医疗小组。").setPositive("创建医疗小组", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent9 = UserListActivity.getGroupChatIntent(PatientInfoActivity.this);
                                        String url = "curegroupmembers/" + field_bd_id;
                                        intent9.putExtra("user_url", url);
                                        startActivityForResult(intent9, KEY_GROUP_CHAT_USERS);
                                    }
                                }).setNegative("取消", null).show();
                            } else {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("您尚未通过患者的请求，请同意患者报到并创建“医疗小组”。").setPositive("同意", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AgreeReport();
                                    }
                                }).show();
                            }
                        } else if (UserUtil.isDoctorLogin() || UserUtil.isOutsideDoctor()) {
                            if (getPackageName().equals("com.dorvitro.app")) {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系医助创建。").setPositive("确定", null).show();
                            } else {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系管理员创建。").setPositive("确定", null).show();
                            }
                        } else if (UserUtil.isPatientLogin()) {
                            if (field_bd_isagree.equals("1")) {
                                if (getPackageName().equals("com.dorvitro.app")) {
                                    new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系医助创建。").setPositive("确定", null).show();
                                } else {
                                    new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("该患者尚未创建医疗小组，请联系管理员创建。").setPositive("确定", null).show();
                                }
                            } else {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("医生尚未通过你的请求，请耐心等候...").setPositive("确定", null).show();
                            }
                        } else {
                            ToastUtil.show("出现异常...");
                        }
                    }

                }
                break;
            // The package-name check chooses which of the two profile screens opens.
            case R.id.ll_patient_ziliao:
                if (getPackageName().equals("com.dorvitro.app")) {
                    Intent intent0 = new Intent(this, PatientBaseInfoActivity.class);
                    startActivity(intent0);
                } else {
                    Intent intent2 = new Intent(this, PatientZiliaoActivity.class);
                    startActivity(intent2);
                }
                break;
            // Booking needs a report record. Non-doctor users also need an agreed report and a
            // visible ll_sub_info, which initSubVisit shows only when a subscription exists.
            // Doctors and managers need only agreement, or can agree from the dialog.
            case R.id.ll_patient_add_visit:
                if (bdEzDrupalEntity == null) {
                    new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("您还没有报到，报到后才能预约复诊/服务").setPositive("立即报到", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Report();
                        }
                    }).setNegative("取消", null).show();
                    break;
                } else {
                    getResources().getString(R.string.appId);
                    if (!UserUtil.isDoctorLogin() && !UserUtil.isDoctorManager()) {
                        if (field_bd_isagree.equals("1")) {
                            if (ll_sub_info.getVisibility() == View.VISIBLE) {
                                visitType = "1";
                                Intent intent4 = new Intent(this, ServiceListActivity.class);
                                intent4.putExtra("type", 1);
                                startActivity(intent4);
                            } else {
                                new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("暂无预约安排，请联系管理员。").setPositive("确定", null).show();
                            }
                        } else {
                            new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("医生尚未通过你的请求，请耐心等候...").setPositive("确定", null).show();
                        }
                    } else {
                        if (field_bd_isagree.equals("1")) {
                            Intent intent4 = new Intent(this, ServiceListActivity.class);
                            intent4.putExtra("type", 1);
                            startActivity(intent4);
                        } else {
                            new MyDialogUtil.Builder(this).setTitle("温馨提示").setText("您尚未通过患者的报到请求，同意患者报到后才能使用。").setPositive("同意", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AgreeReport();
                                }
                            }).show();
                        }
                    }
                }
                break;
            // Managers open the service editor with the visitType that initSubVisit left; everyone
            // else gets the read-only screen with type "1".
            case R.id.ll_sub_info:
                if (UserUtil.isDoctorManager()) {
                    Intent intent4 = new Intent(this, EditServiceActivity.class);
                    intent4.putExtra("type", visitType);
                    startActivity(intent4);

                } else {
                    visitType = "1";
                    Intent intent4 = new Intent(this, SubsequentVisitNoEditActivity.class);
                    intent4.putExtra("type", visitType);
                    startActivity(intent4);
                }
                break;
        }
    }

    /**
     * Asks the server to agree to report record field_bd_id, using the session token and cookie.
     * It then starts a refresh so that field_bd_isagree and the bottom bar update; no busy dialog
     * is shown for this call.
     */
    private void AgreeReport() {
        ApiUtil.userApi.AgreeReport(field_bd_id, EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                ToastUtil.show("完成");
                refreshLayout.startRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });
    }

    /**
     * Chooses create, delete or re-report from the current txt_report label, which setPatientinfo
     * set from the report state. The labels are "报到" (report) when there is no record, "取消报到"
     * (cancel report) for states 3 and 4, and "重新报到" (report again) for state 2. Because the busy
     * dialog is shown first, each branch's callbacks, or updateBd's, dismiss it.
     */
    private void Report() {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(PatientInfoActivity.this);
        if (txt_report.getText().toString().equals("报到")) {
            // A new record starts in state "4". It is linked to the team in
            // WindowsActivity.currentTeamId and to this patient, and stamped with the current
            // date.
            EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
            Map<String, Object> mFields = new HashMap<>();
            mFields.put("type", "team_report_info");
            mFields.put("field_bd_isagree", "4");

            EZDrupalEntity ezDrupalEntity1 = new EZDrupalEntity();
            ezDrupalEntity1.setId(WindowsActivity.currentTeamId);
            mFields.put("field_bd_team", ezDrupalEntity1);
            EZDrupalEntity ezDrupalEntity2 = new EZDrupalEntity();
            ezDrupalEntity2.setId(patientNid);
            mFields.put("field_bd_patient", ezDrupalEntity2);
            mFields.put("field_bd_request_date", DateUtils.getCurrentDate());
            ezDrupalEntity.setFields(mFields);
            EzEntityManager.createEntity("entity", "id", "entity_team_report_info", ezDrupalEntity, null, new retrofit.Callback<EZDrupalEntity>() {
                @Override
                public void success(EZDrupalEntity o, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    refreshLayout.startRefresh();
                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(PatientInfoActivity.this, error);
                }
            });
        } else if (txt_report.getText().toString().equals("取消报到")) {
            // Deleting removes the record, so the reload finds no bd_info and the report button
            // returns.
            EzEntityManager.deleteEntity("entity", "entity_team_report_info", field_bd_id, new retrofit.Callback<String>() {
                @Override
                public void success(String o, Response response) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    refreshLayout.startRefresh();
                }

                @Override
                public void failure(RetrofitError error) {
                    DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                    ErrorUtil.init(PatientInfoActivity.this, error);
                }
            });
        } else if (txt_report.getText().toString().equals("重新报到")) {
            // updateBd dismisses the busy dialog shown above in both of its callbacks.
            updateBd("4");
        }


    }

    /**
     * Writes a new report state ("2" reject, "3" ignore, "4" report again) to this report record,
     * then reloads so the new state picks the bottom bar.
     */
    private void updateBd(String isagree) {
        // Only type and field_bd_isagree are sent, addressed to entity_team_report_info with id
        // field_bd_id.
        EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
        ezDrupalEntity.setUrl("entity_team_report_info");
        ezDrupalEntity.setIDName("id");
        ezDrupalEntity.setId(field_bd_id);
        Map<String, Object> mFields = new HashMap<>();
        mFields.put("type", "team_report_info");
        mFields.put("field_bd_isagree", isagree);
        ezDrupalEntity.setFields(mFields);
        ezDrupalEntity.updateNode(new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ToastUtil.show("完成");
                refreshLayout.startRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });
    }

    /**
     * Builds the add-record menu. Each entry starts its screen for result with RECORD_RESULT_CODE
     * and then dismisses the dialog field, which is assigned from builder.create() below before
     * any entry can be tapped. The package-name check picks either a short menu (consultation
     * record and photo) or the full one.
     */
    private void showRecordMenu() {
        BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
        if (getPackageName().equals("com.dorvitro.app")) {
            // The diagnosis entry is left out only for a patient login when the team config's
            // hide-diagnose value is "0".
            if (UserUtil.isPatientLogin() && WindowsActivity.field_teamconfig_hide_diagnose.equals("0")) {

            } else {
                builder.addMenu("会诊记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, DiagnoseActivity.class);
                        startActivityForResult(intent, RECORD_RESULT_CODE);
                        dialog.dismiss();
                    }
                });
            }
            builder.addMenu("拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, PublishCaseActivity.class);
                    startActivityForResult(intent, RECORD_RESULT_CODE);
                    dialog.dismiss();
                }
            });
        } else {
            // The two Chinese-medicine entries appear unless the team config's chinesemed value
            // equals "0".
            if (!WindowsActivity.field_teamconfig_hide_chinesemed.equals("0")) {
                builder.addMenu("中药", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, AddChineseMedicineActivity.class);
                        startActivityForResult(intent, RECORD_RESULT_CODE);
                        dialog.dismiss();
                    }
                });
                builder.addMenu("中成药", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, AddZcyMedicineActivity.class);
                        startActivityForResult(intent, RECORD_RESULT_CODE);
                        dialog.dismiss();
                    }
                });
            }
            builder.addMenu("西药", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, AddWesternMedicineActivity.class);
                    startActivityForResult(intent, RECORD_RESULT_CODE);
                    dialog.dismiss();
                }
            });
            builder.addMenu("检查", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent0 = new Intent(PatientInfoActivity.this, SuiFangPatientActivity.class);
                    intent0.putExtra("type", 0);
                    startActivityForResult(intent0, RECORD_RESULT_CODE);
                    dialog.dismiss();
                }
            });
            if (UserUtil.isPatientLogin() && WindowsActivity.field_teamconfig_hide_diagnose.equals("0")) {

            } else {
                builder.addMenu("就诊记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, DiagnoseActivity.class);
                        startActivityForResult(intent, RECORD_RESULT_CODE);
                        dialog.dismiss();
                    }
                });
            }
            builder.addMenu("量表", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, SuiFangPatientActivity.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, RECORD_RESULT_CODE);
                    dialog.dismiss();
                }
            });
            builder.addMenu("拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, PublishCaseActivity.class);
                    startActivityForResult(intent, RECORD_RESULT_CODE);
                    dialog.dismiss();
                }
            });
        }


        dialog = builder.create();
        dialog.show();
    }

    /**
     * Reloads the screen when an IM message arrives or chat info changes, so the care-group state
     * stays current. onCreate registers it with LocalBroadcastManager, and onDestroy unregisters
     * it.
     */
    protected BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("im.action.message.received") || intent.getAction().equals("ez08.im.service.chatinfo_modified")) {
                if (refreshLayout != null) {
                    refreshLayout.startRefresh();
                }
            }
        }
    };

    /**
     * Order matters here. The receiver and EventBus are registered before the first load, and
     * setupView installs the refresh listener before startRefresh. startRefresh only schedules a
     * delayed load, while initPatientinfo below loads at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);
        setCustomTitle("患者信息");
        //接收消息监听广播
        LocalBroadcastManager mLocalBMgr = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.action.message.received");
        filter.addAction("ez08.im.service.chatinfo_modified");
        mLocalBMgr.registerReceiver(notifyUIReceiver, filter);
        divide_line.setVisibility(View.GONE);
        Intent intent = getIntent();
        // The cell extra may be a MapItem or a BlockModel; either way, mapItem ends up holding a
        // field map.
        if (intent.getSerializableExtra("cell") instanceof MapItem) {
            mapItem = (MapItem) intent.getSerializableExtra("cell");
        } else if (intent.getSerializableExtra("cell") instanceof BlockModel) {
            blockModel = (BlockModel) intent.getSerializableExtra("cell");
            mapItem = new MapItem();
            mapItem.setMap(blockModel.getMap());
        }
        // Without a cell, the id comes from the ezAction extra's patientid, or falls back to the
        // static patientNid left by an earlier instance.
        if (mapItem == null) {
            mapItem = new MapItem();
            Map<String, Object> map = new HashMap<>();
            MapItem cell = (MapItem) intent.getSerializableExtra("ezAction");
            if (cell != null) {
                String id = (String) cell.getMap().get("patientid");
                map.put("field_patient_nid", id);
            } else {
                map.put("field_patient_nid", patientNid);
            }
            mapItem.setMap(map);
        }
        // The two action keys are set to null so the stored map no longer carries the launching
        // actions.
        Map<String, Object> map = mapItem.getMap();
        map.put("ezAction", null);
        map.put("ezDefaultCellAction", null);
        mapItem.setMap(map);
        patientNid = (String) mapItem.getMap().get("field_patient_nid");
        EventBus.getDefault().register(this);
        setupView();
        refreshLayout.startRefresh();
        // Assigned before initPatientinfo, because an entity returned synchronously renders at
        // once and setPatientinfo iterates bdIds for non-patient logins.
        bdIds = WindowsActivity.bdIds;
        // The avatar picker's add control stays off until the server callback has rendered the
        // patient.
        ez_img_patient_avator.setEzShowAdd(false);
        initPatientinfo();
        ez_img_patient_avator.initActivity(this);
        ez_img_patient_avator.setCircle();
        initButtomView();
        // Under the package-name check, a patient login cannot add records.
        if (getPackageName().equals("com.dorvitro.app") && UserUtil.isPatientLogin()) {
            txt_add_record.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the role-based header actions once, at creation. Doctors and managers see the home
     * toggle only when their team role equals ROLE_DOCTOR; outside doctors always see it, and
     * other users see add-case instead. Only managers get the attending-doctor editor.
     */
    private void initButtomView() {
        if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
            if (UserUtil.getDoctorRole(WindowsActivity.teamCell).equals(UserUtil.ROLE_DOCTOR)) {
                txt_isshow_home.setVisibility(View.VISIBLE);
            } else {
                txt_isshow_home.setVisibility(View.GONE);
            }
            txt_patient_team_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, EditPatientLabelActivity.class);
                    startActivity(intent);
                }
            });
            txt_isshow_home.setText(button);
            txt_add_case.setVisibility(View.GONE);
        } else {
            if (UserUtil.isOutsideDoctor()) {
                txt_patient_team_setting.setVisibility(View.GONE);
                txt_isshow_home.setVisibility(View.VISIBLE);
                txt_edit.setVisibility(View.GONE);
                txt_add_case.setVisibility(View.GONE);
            } else {
                txt_patient_team_setting.setVisibility(View.GONE);
                txt_isshow_home.setVisibility(View.GONE);
                txt_add_case.setVisibility(View.VISIBLE);
            }
        }
        if (UserUtil.isDoctorManager()) {
            txt_edit_attend_doctor.setVisibility(View.VISIBLE);
            txt_edit_attend_doctor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, EditAttendingDoctorActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            txt_edit_attend_doctor.setVisibility(View.GONE);
        }

    }

    /**
     * Loads patient_info_pack for patientNid. The call's return value is rendered at once when it
     * is not null, and the callback also renders the entity it receives, so one load can render
     * twice. The ezViewRootFrame and avatar null checks skip rendering when those views are
     * missing.
     */
    private void initPatientinfo() {
        if (ezViewRootFrame != null) {
            EZDrupalEntity ezDrupalEntity = EzEntityManager.getEntity("patient_info_pack", "id", patientNid, "entity_patient_info_pack", 0L, new retrofit.Callback<EZDrupalEntity>() {
                @Override
                public void success(EZDrupalEntity entity, Response response) {
                    if (ez_img_patient_avator != null) {
                        setPatientinfo(entity);

                        // The add control is enabled only after a server copy has been rendered.
                        ez_img_patient_avator.setEzShowAdd(true);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ErrorUtil.init(PatientInfoActivity.this, error);
                }
            });
            if (ezDrupalEntity != null) {
                setPatientinfo(ezDrupalEntity);
            }

        }
    }

    /**
     * Renders a loaded patient entity into the whole screen; it is the one place that finishes a
     * refresh. The steps run in order: avatar, bottom bar from bd_info, short_info header,
     * diagnosis and attending doctor, check attachments, visit subscription, medicines, contacts.
     * The static mainEntity and bdEzDrupalEntity are replaced on each call.
     */
    private void setPatientinfo(EZDrupalEntity entity) {
        if (ezViewRootFrame != null) {
            mainEntity = entity;
            JSONObject jsonObject;
            try {
                // The avatar is read from the raw JSON under field_patient_avator.und. A uri
                // containing "http" is used as is. A uri containing "public" has its first nine
                // characters dropped and IMAGE_URL prefixed, and any other uri leaves the
                // attachment without a URL. A bad entry is skipped; a missing or mistyped field
                // skips only the avatar, because execution resumes after the catch.
                jsonObject = new JSONObject(mainEntity.getJson());
                JSONObject jsonObject1 = (JSONObject) jsonObject.get("field_patient_avator");
                JSONArray jsonArray = (JSONArray) jsonObject1.get("und");
                List<EZDrupalAttachment> datas = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        EZDrupalAttachment attachment = new EZDrupalAttachment();

                        JSONObject object = jsonArray.getJSONObject(i);
                        String url = object.getString("uri");
                        if (url.contains("http")) {
                            attachment.setUrl(url);
                        } else {
                            if (url.contains("public")) {
                                attachment.setUrl(EZGlobalProperties.IMAGE_URL + url.substring(9));
                                Log.e("PUBLIC", EZGlobalProperties.IMAGE_URL + url.substring(9));
                            }
                        }
                        attachment.setFid(object.getString("fid"));
                        datas.add(attachment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ez_img_patient_avator.setImages(datas,1,true);
            } catch (ClassCastException  e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, Object> map = entity.getFields();
            mapItem.setMap(map);
            ll_buttom.setVisibility(View.VISIBLE);
            // No bd_info means no report record. Doctors and managers lose the bottom area
            // entirely, while other users get the "报到" (report) button that Report() dispatches
            // on.
            bdEzDrupalEntity = mainEntity.getFieldEntity("bd_info");
            if (bdEzDrupalEntity == null) {
                if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
                    ll_buttom.setVisibility(View.GONE);
                    ll_buttom_bt_report.setVisibility(View.GONE);
                    ll_buttom_bt.setVisibility(View.GONE);
                    ll_doctor_report_buttom.setVisibility(View.GONE);
                } else {
                    ll_buttom_bt_report.setVisibility(View.VISIBLE);
                    ll_buttom_bt.setVisibility(View.GONE);
                    ll_doctor_report_buttom.setVisibility(View.GONE);
                    txt_report.setText("报到");
                    txt_report.setTextColor(getResources().getColor(R.color.color_white));
                    txt_report.setBackgroundColor(getResources().getColor(R.color.color_repart));

                }
                ll_short_right_info.setVisibility(View.GONE);
            } else {
                // Number fields override id fields when they are non-empty; for example, case id
                // "12" with case num "A7" displays "A7". The short-info block is visible when
                // either shown value is non-empty.
                field_bd_isagree = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
                field_bd_id = (String) bdEzDrupalEntity.getSingleFieldValue("id");
                field_bd_case_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_id");
                field_bd_register_id = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_id");
                String field_bd_case_num = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_case_num");
                String field_bd_register_num = (String) bdEzDrupalEntity.getSingleFieldValue("field_bd_register_num");
                if (field_bd_case_num != null && !field_bd_case_num.isEmpty()) {
                    field_bd_case_id = field_bd_case_num;
                }
                if (field_bd_register_num != null && !field_bd_register_num.isEmpty()) {
                    field_bd_register_id = field_bd_register_num;
                }
                if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                    txt_bd_case_id.setText(field_bd_case_id);
                    ll_short_right_info.setVisibility(View.VISIBLE);
                    ll_bd_case.setVisibility(View.VISIBLE);
                } else {
                    ll_bd_case.setVisibility(View.GONE);

                }
                if (field_bd_register_id != null && !field_bd_register_id.isEmpty()) {
                    txt_bd_register_id.setText(field_bd_register_id);
                    ll_short_right_info.setVisibility(View.VISIBLE);
                    ll_bd_register.setVisibility(View.VISIBLE);
                } else {
                    ll_bd_register.setVisibility(View.GONE);
                    if (field_bd_case_id != null && !field_bd_case_id.isEmpty()) {
                        ll_short_right_info.setVisibility(View.VISIBLE);
                    } else {
                        ll_short_right_info.setVisibility(View.GONE);
                    }
                }
                // Under the package-name check, a patient login never sees the register row,
                // whatever its value.
                if (getPackageName().equals("com.dorvitro.app")) {
                    if (UserUtil.isPatientLogin()) {
                        ll_bd_register.setVisibility(View.GONE);
                    }
                }
                // Patients get no home toggle. For other users, add is cleared when this report id
                // is already on bdIds, and the label follows add.
                if (!UserUtil.isPatientLogin()) {
                    for (String bdid : bdIds) {
                        if (bdid.equals(field_bd_id)) {
                            add = false;
                        }
                    }
                    if (add) {
                        button = "置于首页";
                    } else {
                        button = "从首页移除";
                    }
                    txt_isshow_home.setText(button);
                }
                // Doctor-side bar by state: "4" shows the agree/reject/ignore bar, "1" shows the
                // normal action buttons, and anything else hides the whole bottom area.
                if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager() || UserUtil.isOutsideDoctor()) {
                    if (field_bd_isagree.equals("4")) {
                        ll_buttom_bt_report.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        ll_doctor_report_buttom.setVisibility(View.VISIBLE);
                    } else if (field_bd_isagree.equals("1")) {
                        ll_buttom_bt_report.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.VISIBLE);
                        ll_doctor_report_buttom.setVisibility(View.GONE);
                    } else {
                        ll_buttom_bt_report.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        ll_doctor_report_buttom.setVisibility(View.GONE);
                        ll_buttom.setVisibility(View.GONE);
                    }

                } else if (UserUtil.isPatientLogin()) {

                    // Patient-side bar by state: "4" and "3" offer "取消报到" (cancel report), "1"
                    // shows the normal buttons, and "2" offers "重新报到" (report again). Other states
                    // leave the bars as they were set before.
                    if (field_bd_isagree.equals("4") || field_bd_isagree.equals("3")) {
                        ll_buttom_bt_report.setVisibility(View.VISIBLE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        txt_report.setText("取消报到");
                        txt_report.setTextColor(getResources().getColor(R.color.colorBlack));
                        txt_report.setBackgroundColor(getResources().getColor(R.color.color_repart_cancel));
                    } else if (field_bd_isagree.equals("1")) {
                        ll_buttom_bt_report.setVisibility(View.GONE);
                        ll_buttom_bt.setVisibility(View.VISIBLE);
                    } else if (field_bd_isagree.equals("2")) {
                        ll_buttom_bt_report.setVisibility(View.VISIBLE);
                        ll_buttom_bt.setVisibility(View.GONE);
                        txt_report.setText("重新报到");
                        txt_report.setTextColor(getResources().getColor(R.color.color_white));
                        txt_report.setBackgroundColor(getResources().getColor(R.color.color_repart));
                    }
                }
            }
            // short_info supplies the header. When it is missing, an empty map is used, so name,
            // birthday and gender are all set to null.
            EZDrupalEntity ezDrupalEntity1 = entity.getFieldEntity("short_info");
            itempatientMapitem = new MapItem();
            if (ezDrupalEntity1 != null) {
                itempatientMapitem.setMap(ezDrupalEntity1.getFields());
            }
            Map<String, Object> map1 = ezDrupalEntity1 != null ? ezDrupalEntity1.getFields() : new HashMap<String, Object>();
            String field_bd_identify = (String) map1.get("field_bd_identify");
            // Severity "轻", "中" and "重" (mild, moderate, severe) map to level icons 1 to 3. Any
            // other non-empty value keeps the image visible with its previous background.
            if (field_bd_identify != null && !field_bd_identify.isEmpty()) {
                txt_dise_level.setVisibility(View.VISIBLE);
                if (field_bd_identify.equals("轻")) {
                    txt_dise_level.setBackgroundResource(R.drawable.icon_level_1);
                } else if (field_bd_identify.equals("中")) {
                    txt_dise_level.setBackgroundResource(R.drawable.icon_level_2);
                } else if (field_bd_identify.equals("重")) {
                    txt_dise_level.setBackgroundResource(R.drawable.icon_level_3);
                }
            } else {
                txt_dise_level.setVisibility(View.GONE);
            }
            field_patient_name = (String) map1.get("field_patient_name");
            txt_patient_name.setText(field_patient_name);
            String field_patient_birthday = (String) map1.get("field_patient_birthday");
            age.setText(field_patient_birthday);
            String field_patient_gender = (String) map1.get("field_patient_gender");
            family_member_sex.setText(field_patient_gender);
            // Diagnosis names come from short_info's field_bd_diagnose array, trimmed and
            // comma-joined; the description is the first entry of the report record's
            // field_bd_diagnose_des. Example: names " A" and "B" with description "x" give
            // "诊断：[A,B]x", and names alone give "诊断：[A,B]". With neither, the line and its divider
            // are hidden.
            if (bdEzDrupalEntity != null) {
                Map<String, Object> bdMap = bdEzDrupalEntity.getFields();
                String field_bd_diagnose = "";
                JSONArray diaJsonArray = (JSONArray) map1.get("field_bd_diagnose");
                if (diaJsonArray != null && diaJsonArray.length() > 0) {
                    for (int i = 0; i < diaJsonArray.length(); i++) {
                        try {
                            if (i == diaJsonArray.length() - 1) {
                                field_bd_diagnose = field_bd_diagnose + diaJsonArray.get(i).toString().trim();
                            } else {
                                field_bd_diagnose = field_bd_diagnose + diaJsonArray.get(i).toString().trim() + ",";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                ArrayList list0 = (ArrayList) bdMap.get("field_bd_diagnose_des");
                String field_bd_diagnose_des = "";
                if (list0 != null && list0.size() > 0) {
                    field_bd_diagnose_des = (String) list0.get(0);
                }
                txt_bd_diagnose.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                if (!field_bd_diagnose.isEmpty()) {
                    if (!field_bd_diagnose_des.isEmpty()) {
                        txt_bd_diagnose.setText("诊断：[" + field_bd_diagnose + "]" + field_bd_diagnose_des);
                    } else {
                        txt_bd_diagnose.setText("诊断：[" + field_bd_diagnose + "]");
                    }
                } else {
                    if (!field_bd_diagnose_des.isEmpty()) {
                        txt_bd_diagnose.setText("诊断：" + field_bd_diagnose_des);
                    } else {
                        txt_bd_diagnose.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                    }
                }
                // With an attending doctor, the report record's fields are bound into
                // ezViewRootFrame. The grade is read either from a JSON array of objects with a
                // name or from a list of strings. Without one, the no-doctor text appears and the
                // editor label switches from reset to set.
                ArrayList doctorList = (ArrayList) bdMap.get("field_bd_attending_doctor");
                if (doctorList != null && doctorList.size() > 0) {
                    bdEzDrupalEntity.showFields(ezViewRootFrame);
                    Object o = bdMap.get("field_bd_attending_doctor_grade");
                    if (o instanceof JSONArray) {
                        JSONArray gradeList = (JSONArray) o;
                        if (gradeList != null && gradeList.length() > 0) {
                            JSONObject gradeObject = null;
                            try {
                                gradeObject = (JSONObject) gradeList.get(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String gradeName = null;
                            try {
                                gradeName = (String) gradeObject.get("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ll_attending_doctor.setVisibility(View.GONE);
                            }
                            if (gradeName != null) {
                                txt_doctor_grade.setText(gradeName);
                            }
                        }
                    } else if (o instanceof ArrayList) {
                        ArrayList gradeList = (ArrayList) o;
                        if (gradeList != null && gradeList.size() > 0) {
                            String gradeObject = (String) gradeList.get(0);
                            if (gradeObject != null) {
                                txt_doctor_grade.setText(gradeObject);
                            }
                        }
                    } else {
                        txt_doctor_grade.setText("");
                    }
                    txt_edit_attend_doctor.setText(getResources().getString(R.string.reset_attend_doctor));
                } else {
                    txt_doctor_grade.setText(getResources().getString(R.string.no_attend_doctor));
                    txt_edit_attend_doctor.setText(getResources().getString(R.string.set_attend_doctor));
                }
            } else {
                txt_doctor_grade.setText(getResources().getString(R.string.no_attend_doctor));
            }
            // Check attachments come from the medcheck list; the section is hidden when that list
            // is empty or absent.
            List<EZDrupalEntity> list = entity.getListFieldEntity("medcheck");
            if (list != null && list.size() > 0) {
                ll_checklist.setVisibility(View.VISIBLE);
                initAttachmentTanble(list);
            } else {
                ll_checklist.setVisibility(View.GONE);
            }
            initSubVisit(entity);
            initMedicineInfo(entity);
            initPatientContacts(entity);
            // Ends the pull-to-refresh begun by startRefresh; this is reached only when
            // ezViewRootFrame is non-null.
            refreshLayout.finishRefreshing();
        }
    }
    /**
     * Blocks filled by initMedicineInfo from medicine_chinese, medicine_west and
     * medicine_chinesepill respectively, with ll_near_medicine as their shared parent section.
     */
    @Bind(R.id.ll_zhongyao)
    LinearLayout ll_zhongyao;
    @Bind(R.id.ll_xiyao)
    LinearLayout ll_xiyao;
    @Bind(R.id.ll_zhongchengyao)
    LinearLayout ll_zhongchengyao;
    @Bind(R.id.ll_near_medicine)
    LinearLayout ll_near_medicine;
    @Bind(R.id.attachement_zhongyao)
    EzAttachement attachement_zhongyao;
    @Bind(R.id.attachement_xiyao)
    EzAttachement attachement_xiyao;
    @Bind(R.id.attachement_zhongchengyao)
    EzAttachement attachement_zhongchengyao;

    /**
     * Fills the three medicine blocks. Each block uses only the first entry of its sub-entity's
     * field_qz_attachment, Base64-decoded into the attachment view. A missing entity, map or list,
     * or an empty first entry, hides that block.
     */
    private void initMedicineInfo(EZDrupalEntity entity) {

        //获取中医
        EZDrupalEntity mdEntity = entity.getFieldEntity("medicine_chinese");
        if (mdEntity != null) {
            Map<String, Object> map = mdEntity.getFields();
            if (map != null) {
                List<String> zhongyaodata = (List<String>) map.get("field_qz_attachment");
                if (zhongyaodata != null && !zhongyaodata.isEmpty() && !TextUtils.isEmpty(zhongyaodata.get(0))) {
                    ll_zhongyao.setVisibility(View.VISIBLE);
                    attachement_zhongyao.setContentData(new String(Base64.decode(zhongyaodata.get(0), Base64.DEFAULT)));
                } else {
                    ll_zhongyao.setVisibility(View.GONE);
                }
            } else {
                ll_zhongyao.setVisibility(View.GONE);
            }
        } else {
            ll_zhongyao.setVisibility(View.GONE);
        }

        //获取西药
        EZDrupalEntity medicineWest = entity.getFieldEntity("medicine_west");
        if (medicineWest != null) {
            Map<String, Object> westmap = medicineWest.getFields();
            if (westmap != null) {
                List<String> xiyaodata = (List<String>) westmap.get("field_qz_attachment");
                if (xiyaodata != null && !xiyaodata.isEmpty() && !TextUtils.isEmpty(xiyaodata.get(0))) {
                    ll_xiyao.setVisibility(View.VISIBLE);
                    attachement_xiyao.setContentData(new String(Base64.decode(xiyaodata.get(0), Base64.DEFAULT)));
                } else {
                    ll_xiyao.setVisibility(View.GONE);
                }
            } else {
                ll_xiyao.setVisibility(View.GONE);
            }
        } else {
            ll_xiyao.setVisibility(View.GONE);
        }

        //获取中成药
        EZDrupalEntity medicine_chinesepill = entity.getFieldEntity("medicine_chinesepill");
        if (medicine_chinesepill != null) {
            Map<String, Object> chinesepillMap = medicine_chinesepill.getFields();

            if (chinesepillMap != null) {
                List<String> zhognchenyaodata = (List<String>) chinesepillMap.get("field_qz_attachment");
                if (zhognchenyaodata != null && !zhognchenyaodata.isEmpty() && !TextUtils.isEmpty(zhognchenyaodata.get(0))) {
                    ll_zhongchengyao.setVisibility(View.VISIBLE);
                    attachement_zhongchengyao.setContentData(new String(Base64.decode(zhognchenyaodata.get(0), Base64.DEFAULT)));
                } else {
                    ll_zhongchengyao.setVisibility(View.GONE);
                }
            } else {
                ll_zhongchengyao.setVisibility(View.GONE);
            }
        } else {
            ll_zhongchengyao.setVisibility(View.GONE);
        }

        // Reads back the visibilities just set, so this step must stay after the three blocks; the
        // parent hides only when all three are hidden.
        if (ll_xiyao.getVisibility() == View.GONE && ll_zhongyao.getVisibility() == View.GONE && ll_zhongchengyao.getVisibility() == View.GONE) {
            ll_near_medicine.setVisibility(View.GONE);
        } else {
            ll_near_medicine.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Request code for the member picker started from the medical-team dialog; onActivityResult
     * turns its result into a group chat.
     */
    public static final int KEY_GROUP_CHAT_USERS = 1000;
    public static final int KEY_PRIVATE_CHAT_USER = 1001;

    @Bind(R.id.txt_right_sub)
    TextView txt_right_sub;
    @Bind(R.id.txt_left_sub)
    TextView txt_left_sub;
    /**
     * Its visibility doubles as state, because myClick reads it to decide whether a non-doctor
     * user may book.
     */
    @Bind(R.id.ll_sub_info)
    LinearLayout ll_sub_info;

    /**
     * Shows the visit subscription summary and sets the add-visit label by role. Service type "1",
     * "2" and "3" map to text-and-image, voice and video; null, "0" or any other value maps to
     * clinic. For example, date d with type "2" shows d followed by <语音>. With a subscription,
     * visitType becomes "0" and ll_sub_info is shown, which myClick checks before booking.
     */
    private void initSubVisit(EZDrupalEntity entity) {
        vistEntity = entity.getFieldEntity("patient_vist_subscribe");
        if (vistEntity != null) {
            ll_sub_info.setVisibility(View.VISIBLE);
            if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
                bt_add_visit.setText(getResources().getString(R.string.edit_service));
            } else {
                bt_add_visit.setText(getResources().getString(R.string.service_info));
            }
            String date = (String) vistEntity.getSingleFieldValue("field_fzyy_date");
            String time = (String) vistEntity.getSingleFieldValue("field_fzyy_time");
            if (time != null) {
                if (time.equals("0")) {
                } else if (time.equals("1") || time.equals("1")) {
                } else if (time.equals("2")) {
                }

            }
            String field_fzyy_doctor_nickname = (String) vistEntity.getSingleFieldValue("field_fzyy_doctor_nickname");
            String field_fzyy_service_type = (String) vistEntity.getSingleFieldValue("field_fzyy_service_type");
            if (field_fzyy_service_type == null || field_fzyy_service_type.equals("0")) {
                field_fzyy_service_type = "门诊";
            } else if (field_fzyy_service_type.equals("1")) {
                field_fzyy_service_type = "图文";
            } else if (field_fzyy_service_type.equals("2")) {
                field_fzyy_service_type = "语音";
            } else if (field_fzyy_service_type.equals("3")) {
                field_fzyy_service_type = "视频";
            } else {
                field_fzyy_service_type = "门诊";
            }
            txt_left_sub.setText(date + "      有<" + field_fzyy_service_type + ">服务");
            visitType = "0";
            ll_sub_info.setVisibility(View.VISIBLE);
        } else {
            ll_sub_info.setVisibility(View.GONE);
            if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
                bt_add_visit.setText(getResources().getString(R.string.add_service));

            } else {
                bt_add_visit.setText(getResources().getString(R.string.sub_service));
            }
        }
    }

    /**
     * Row container rebuilt by initPatientContacts; ll_patient_contacts is the whole section,
     * hidden when there are no contacts.
     */
    @Bind(R.id.ll_contacts)
    LinearLayout ll_contacts;
    @Bind(R.id.ll_patient_contacts)
    LinearLayout ll_patient_contacts;

    /**
     * Rebuilds the contact rows from the contacts JSON array and sets isShowEditContacts, which
     * decides whether showEdit offers the contact editor. The flag ends true exactly when the
     * logged-in uid equals some contact's uid, because the loop stops at the first match. With no
     * contacts, the section is hidden and the flag keeps its previous value.
     */
    private void initPatientContacts(EZDrupalEntity entity) {
        Object contact = entity.getSingleFieldValue("contacts");
        if (contact != null) {
            JSONArray jsonArray = (JSONArray) contact;
            String json = jsonArray.toString();
            if (json != null && !json.equals("[]")) {
                // Existing rows are cleared first so that repeated loads do not stack duplicates.
                ll_contacts.removeAllViews();
                List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(json);
                for (MapItem mapItem : modelList) {
                    ItemPatientContacts view = (ItemPatientContacts) LayoutInflater.from(this).inflate(R.layout.item_patient_info_contacts, null);
                    view.setContentData(mapItem);
                    ll_contacts.addView(view);
                }
                for (MapItem mapItem : modelList) {
                    String uid = (String) mapItem.getMap().get("uid");
                    if (EzAuthHelper.getUid().equals(uid)) {
                        isShowEditContacts = true;
                        break;
                    } else {
                        isShowEditContacts = false;
                    }
                }
                ll_patient_contacts.setVisibility(View.VISIBLE);
            } else {
                ll_patient_contacts.setVisibility(View.GONE);
            }
        } else {
            ll_patient_contacts.setVisibility(View.GONE);
        }
    }


    /**
     * Configures the pull-to-refresh layout with load-more and overscroll turned off. A refresh
     * waits 1000 ms and then calls initPatientinfo, and setPatientinfo finishes it, so
     * startRefresh() is how the rest of the class reloads the screen.
     */
    private void setupView() {
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arrow);
        headerView.setTextColor(0xff745D5C);
        headerView.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        refreshLayout.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // new Handler() binds to the calling thread's looper, so initPatientinfo runs on
                // the thread that delivered onRefresh, one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initPatientinfo();
                    }
                }, 1000);
            }

            // Load-more is disabled above; this handler only closes the footer.
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        });
    }

    @Bind(R.id.refreshLayout)
    TwinklingRefreshLayout refreshLayout;

    /**
     * EventBus handler. createGroupChat posts PatientEvent after storing the chat id, and the
     * reload lets the next medical-team tap find the group.
     */
    public void onEvent(PatientEvent event) {
        refreshLayout.startRefresh();
    }

    /**
     * Unregisters the EventBus subscriber and the local receiver registered in onCreate, so
     * neither calls into this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyUIReceiver);
    }

    @Bind(R.id.ll_checklist)
    LinearLayout ll_checklist;
    /**
     * Avatar picker; it supplies the camera path, the preview images, and the attachments sent in
     * updateHeadPhoto and createGroupChat.
     */
    @Bind(R.id.ez_img_patient_avator)
    EzImagePicker ez_img_patient_avator;

    @Bind(R.id.age)
    AgeTextView age;
    @Bind(R.id.family_member_sex)
    TextView family_member_sex;
    @Bind(R.id.img_doctor_avator)
    SimpleDraweeView img_doctor_avator;

    /**
     * Its null check gates both loading and rendering, and bdEzDrupalEntity.showFields binds the
     * report fields into it.
     */
    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezViewRootFrame;
    @Bind(R.id.txt_patient_name)
    TextView txt_patient_name;
    @Bind(R.id.txt_dise_level)
    ImageView txt_dise_level;

    @Bind(R.id.txt_bd_diagnose)
    TextView txt_bd_diagnose;

    @Bind(R.id.txt_bd_case_id)
    TextView txt_bd_case_id;
    @Bind(R.id.txt_doctor_grade)
    TextView txt_doctor_grade;

    @Bind(R.id.ll_bd_case)
    LinearLayout ll_bd_case;
    @Bind(R.id.ll_short_right_info)
    LinearLayout ll_short_right_info;
    @Bind(R.id.ll_attending_doctor)
    LinearLayout ll_attending_doctor;
    /**
     * Bottom area and its alternative bars; setPatientinfo chooses which are visible from the role
     * and the report state.
     */
    @Bind(R.id.ll_buttom)
    LinearLayout ll_buttom;

    @Bind(R.id.ll_buttom_bt)
    LinearLayout ll_buttom_bt;
    @Bind(R.id.ll_buttom_bt_report)
    LinearLayout ll_buttom_bt_report;
    @Bind(R.id.view)
    View view;
    @Bind(R.id.ll_doctor_report_buttom)
    LinearLayout ll_doctor_report_buttom;
    @Bind(R.id.txt_add_record)
    TextView txt_add_record;
    @Bind(R.id.txt_add_case)
    TextView txt_add_case;
    @Bind(R.id.txt_edit)
    TextView txt_edit;
    /**
     * Its label is the state that Report() dispatches on, so the label texts here and in
     * setPatientinfo must match exactly.
     */
    @Bind(R.id.txt_report)
    TextView txt_report;
    @Bind(R.id.txt_case_text)
    TextView txt_case_text;
    @Bind(R.id.ll_medical_team)
    LinearLayout ll_medical_team;
    @Bind(R.id.ll_patient_add_visit)
    LinearLayout ll_patient_add_visit;

    /**
     * Renders one attachment view per distinct name from the medcheck entities. Each
     * field_qz_attachment value is taken in string form, skipped when it is empty or "[]", then
     * Base64-decoded and parsed as JSON. A decoded object without "mime" ends the whole loop, not
     * just that entry. Otherwise data.name is checked against tables so a repeated name appears
     * once; for example, names X, Y, X render two views.
     */
    private void initAttachmentTanble(List<EZDrupalEntity> list) {
        // tables is cleared together with the container, so each reload starts de-duplication
        // afresh.
        ll_container_table.removeAllViews();
        tables.clear();
        for (EZDrupalEntity ezDrupalEntity : list) {
            Map map = ezDrupalEntity.getFields();
            String data = "";
            if (map.containsKey("field_qz_attachment")) {
                if (map.get("field_qz_attachment").toString().equals("[]")) {
                    data = "";
                } else {
                    data = map.get("field_qz_attachment").toString();
                }
            }
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            byte[] datas = Base64.decode(data, Base64.DEFAULT);
            MapItem item = EzParseJson2Map.parseJsonFromObject(new String(datas));
            if (item.getMap().get("mime") == null) {
                break;
            } else {
                MapItem mapItem = (MapItem) item.getMap().get("data");
                String name = (String) mapItem.getMap().get("name");
                if (isExist(name)) {
                    continue;
                } else {
                    tables.add(name);
                }
                if (ll_container_table == null) {
                    break;
                } else {
                    EzAttachement attachement = new EzAttachement(this);
                    attachement.setContentData(new String(Base64.decode(data, Base64.DEFAULT)));
                    ll_container_table.addView(attachement);
                }
            }
        }
    }

    /**
     * Names already rendered by initAttachmentTanble; cleared at the start of each render.
     */
    List<String> tables = new ArrayList<String>();

    /**
     * Returns true when tables already holds an equal name, using a linear scan.
     */
    private boolean isExist(String name) {
        for (int i = 0; i < tables.size(); i++) {
            String str = tables.get(i);
            if (str.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the edit menu. Under the package-name check, managers with a report record get the
     * register number entry, followed by fixed history entries. Otherwise, register info needs a
     * report record, each history entry needs its team config vid to be non-empty, contacts need
     * isShowEditContacts, and the external experts entry needs a manager. dialog is assigned
     * before any entry can run, and each entry dismisses it.
     */
    private void showEdit() {
        BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(this);
        if (getPackageName().equals("com.dorvitro.app")) {
            if (bdEzDrupalEntity != null && UserUtil.isDoctorManager()){
                builder.addMenu("登记编号", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, EditPatientRegisterActivity.class);
                        startActivity(intent);
                        dialog.dismiss();

                    }
                });
            }
            builder.addMenu("基本信息", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, EditPatientInfoActivity.class);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });
            builder.addMenu("既往史", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(PatientInfoActivity.this, EditHistoryDiseaseActivity.class);
                    startActivity(intent2);
                    dialog.dismiss();
                }
            });
            builder.addMenu("个人史", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(PatientInfoActivity.this, EditPersionHistoryActivity.class);
                    startActivity(intent1);
                    dialog.dismiss();

                }
            });
            builder.addMenu("婚育史", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(PatientInfoActivity.this, EditContactHistoryActivity.class);
                    startActivity(intent2);
                    dialog.dismiss();

                }
            });
            builder.addMenu("家族史", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent3 = new Intent(PatientInfoActivity.this, EditIrritabilityActivity.class);
                    startActivity(intent3);
                    dialog.dismiss();

                }
            });
        } else {
            if (bdEzDrupalEntity != null) {
                builder.addMenu("登记信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PatientInfoActivity.this, EditPatientRegisterActivity.class);
                        startActivity(intent);
                        dialog.dismiss();

                    }
                });
            }
            builder.addMenu("基本信息", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PatientInfoActivity.this, EditPatientInfoActivity.class);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });
            if (WindowsActivity.field_teamconfig_allergy_vid != null && !WindowsActivity.field_teamconfig_allergy_vid.isEmpty()) {
                builder.addMenu("过敏史", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(PatientInfoActivity.this, EditIrritabilityActivity.class);
                        startActivity(intent1);
                        dialog.dismiss();

                    }
                });
            }
            if (WindowsActivity.field_teamconfig_history_vid != null && !WindowsActivity.field_teamconfig_history_vid.isEmpty()) {
                builder.addMenu("既往病史", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent2 = new Intent(PatientInfoActivity.this, EditHistoryDiseaseActivity.class);
                        startActivity(intent2);
                        dialog.dismiss();

                    }
                });
            }
            if (WindowsActivity.field_teamconfig_contact_vid != null && !WindowsActivity.field_teamconfig_contact_vid.isEmpty()) {
                builder.addMenu("接触史", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent3 = new Intent(PatientInfoActivity.this, EditContactHistoryActivity.class);
                        startActivity(intent3);
                        dialog.dismiss();
                    }
                });
            }
            if (isShowEditContacts) {
                builder.addMenu("联系人信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent4 = new Intent(PatientInfoActivity.this, EditContactTypeActivity.class);
                        startActivity(intent4);
                        dialog.dismiss();

                    }
                });
            }

            if (UserUtil.isDoctorManager()) {
                builder.addMenu("外聘专家", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent5 = new Intent(PatientInfoActivity.this, PatientTemporaryActivity.class);
                        startActivity(intent5);
                        dialog.dismiss();

                    }
                });
            }
        }

        dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the image at event.location from the avatar picker when the event's requestCode is
     * 0; other request codes are ignored.
     */
    public void onEvent(EzSinglePickerEvent event) {
        if (event.requestCode == 0) {
            int deletePath = event.location;
            ez_img_patient_avator.removeSingleImage(deletePath);
        }
    }

    /**
     * The first test is on resultCode, not requestCode: a child returning 10001 to a
     * RECORD_RESULT_CODE request opens the record list. All other results dispatch on requestCode:
     * 17 uploads the picker's camera path, 33 prepares a picked image for cropping, 153 uploads
     * the crop, and KEY_GROUP_CHAT_USERS creates the care group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RECORD_RESULT_CODE) {
            switch (requestCode) {
                case RECORD_RESULT_CODE:
                    Intent intent = new Intent(this, PatientRecordActivity.class);
                    startActivity(intent);
                    break;
            }
        } else {
            switch (requestCode) {
                case 17:
                    // Only RESULT_OK counts here; an empty camera path produces a toast instead of
                    // an upload.
                    if (resultCode == RESULT_OK && ez_img_patient_avator != null) {
                        String imgPath = ez_img_patient_avator.getCameraPath();
                        if (!TextUtils.isEmpty(imgPath)) {
                            sendImage(imgPath);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    }
                    break;
                case 33:
                    if (data != null) {
                        String imgPath;
                        List<String> single = data.getStringArrayListExtra("paths");
                        if (single == null || single.size() == 0) {
                            ToastUtil.show(this, "图片获取失败");
                            break;
                        }
                        imgPath = single.get(0);
                        // The degree read from the picked file is applied to the compressed copy
                        // when it is non-zero; either way, cameraPath is the compressed file
                        // handed to the crop step.
                        int a = BitmapZoom.readPictureDegree(imgPath);
                        final String cameraPath;
                        if (a != 0) {
                            cameraPath = BitmapZoom.toturn1(BitmapZoom.compress(this, imgPath), a);
                        } else {
                            cameraPath = BitmapZoom.compress(this, imgPath);
                        }
                        if (!TextUtils.isEmpty(imgPath)) {

                            // outUri is kept in a field because case 153 reads the crop result
                            // from it rather than from the returned intent.
                            outUri = Uri.fromFile(new File(cameraPath));
                            Photo.zoomPhoto(this, cameraPath, outUri, 153);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    }

                    break;
                // outUri takes precedence when set; the intent's imgUri extra is used only when
                // outUri is null.
                case 153:
                    if (data != null) {
                        if (outUri != null) {
                            sendImage(outUri.getPath());
                        } else {
                            Uri rawUri = data.getParcelableExtra("imgUri");
                            if (rawUri != null) {
                                sendImage(rawUri.getPath());
                            }
                        }
                    }
                    break;
                case KEY_GROUP_CHAT_USERS:
                    if (data != null) {
                        // Each picked entry is a comma-separated string whose first two parts are
                        // used as uid and name, and the creator's uid, nickname and icon are
                        // appended as the last entry. Example: entries "u1,A,i1" and "u2,B,i2"
                        // give uids u1, u2 and the own uid, with names A, B and the own nickname.
                        String[] users = data.getStringArrayExtra("result");
                        if (users != null && users.length > 0) {
                            String[] participators = new String[users.length + 1];
                            int i = 0;
                            for (; i < users.length; i++) {
                                participators[i] = users[i];
                            }
                            participators[participators.length - 1] = EzAuthHelper.getUid();
                            String temp, creator = EzAuthHelper.getUid() + "," + EzAuthHelper.getNickName() + "," + EzAuthHelper.getIcon();
                            participators[participators.length - 1] = creator;
                            String[] uids = new String[participators.length];
                            String[] names = new String[uids.length];
                            for (i = 0; i < participators.length; i++) {
                                temp = participators[i];
                                String[] res = temp.split(",");
                                uids[i] = res[0];
                                names[i] = res[1];
                            }
                            createGroupChat(uids, names);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Creates the group chat with its member URL pointing at this report's curegroupmembers list,
     * titled with the patient name plus "医疗小组" (medical group), and given "T" plus the current
     * millis. On success it opens the chat and writes the new chat id into the report record's
     * field_bd_cure_group. It then posts PatientEvent so this screen reloads and later taps open
     * the chat directly.
     */
    private void createGroupChat(String[] participators, String[] names, String targetAvatar) {
        final EzChatInfo i = new EzChatInfo(PatientInfoActivity.this, "curegroupmembers/" + field_bd_id, EzAuthHelper.getUid(), EzAuthHelper.getUid(), 1, participators, names, field_patient_name + "医疗小组", targetAvatar, "T" + System.currentTimeMillis());
        i.createGroupChat(new retrofit.Callback<String>() {
            @Override
            public void success(String o, Response response) {
                Intent chatIntent = new Intent(PatientInfoActivity.this, TalkActivity1.class);
                chatIntent.putExtra("ezChatInfo", (Parcelable) i);
                startActivity(chatIntent);
                final EZDrupalEntity ezdrupalentity = new EZDrupalEntity();
                ezdrupalentity.setUrl("entity_team_report_info");
                ezdrupalentity.setIDName("id");
                ezdrupalentity.setId(field_bd_id);
                Map<String, Object> mFields = new HashMap<>();
                mFields.put("type", "team_report_info");
                EZDrupalEntity ez = new EZDrupalEntity();
                ez.setId(i.getChatId());
                mFields.put("field_bd_cure_group", ez);
                ezdrupalentity.setFields(mFields);
                ezdrupalentity.updateNode(new retrofit.Callback() {
                    @Override
                    public void success(Object o, Response response) {
                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                        PatientEvent patientEvent = new PatientEvent();
                        EventBus.getDefault().post(patientEvent);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ErrorUtil.init(PatientInfoActivity.this, error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        }, PatientInfoActivity.this);

    }

    /**
     * Checks the network first, then takes the first avatar picker attachment as the group avatar.
     * An http or https URL is downloaded and the resulting file name passed on; otherwise the chat
     * is created with a null avatar. A failed download stops creation and shows a retry message.
     */
    private void createGroupChat(final String[] participators, final String[] names) {
        if (!NetworkUtils.isNetworkAvaliable(this)) {
            ToastUtil.show("无可用网络");
            return;
        }
        List<EZDrupalAttachment> lists = ez_img_patient_avator.getDrupalImagePickerAttachments();
        String field_patient_avator = null;
        if (lists != null && lists.size() > 0) {
            EZDrupalAttachment ezDrupalAttachment = lists.get(0);
            field_patient_avator = ezDrupalAttachment.getUrl();
        }
        if (field_patient_avator != null && (field_patient_avator.startsWith("http") || field_patient_avator.startsWith("https"))) {
            DownloadImage downloadImage = new DownloadImage(this);
            downloadImage.download(field_patient_avator, "groupAvatar.txt", new DownloadImage.Callback() {
                @Override
                public void onResult(boolean result, String fileName) {
                    if (result) {
                        createGroupChat(participators, names, fileName);
                    } else {
                        ToastUtil.show(PatientInfoActivity.this, "下载群头像失败，请重试");
                    }
                }
            });
        } else {
            createGroupChat(participators, names, null);
        }
    }

    /**
     * Shows the local file in the avatar picker at once, then uploads it; getFidPic later replaces
     * the preview with the server copy.
     */
    private void sendImage(String path) {
        List<EZDrupalAttachment> list = new LinkedList<EZDrupalAttachment>();
        EZDrupalAttachment attachment = new EZDrupalAttachment();
        attachment.setUrl(path);
        list.add(attachment);
        ez_img_patient_avator.setImages(list,1,true);
        upPhoto(path);
    }

    private void upPhoto(String path) {
        File file = new File(path);
        Log.e("File", file.length() + "");
        MultipartTypedOutput multipartTypedOutput
                = new MultipartTypedOutput();
        multipartTypedOutput.addPart("files[" + file.getName() + "]", new TypedFile("multipart/form-data", file));
        EzZoneHelper.updatePic(multipartTypedOutput, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                Gson gson = new Gson();
                List<UpNodeSuc> retList = gson.fromJson(s, new TypeToken<List<UpNodeSuc>>() {
                }.getType());
                updateHeadPhoto(retList);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });

    }

    /**
     * Uses the first upload result and starts two requests without waiting between them. One sets
     * the patient entity's field_patient_avator from the picker's current attachments; the other
     * calls EzAuthHelper.updatePic for the logged-in uid with the uploaded fid. Each success reads
     * the stored fid back from its response and calls getFidPic, so the picker can be re-rendered
     * twice.
     */
    private void updateHeadPhoto(List<UpNodeSuc> bean) {
        final UpNodeSuc upPicSuc = bean.get(0);
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(PatientInfoActivity.this);
        final EZDrupalEntity ezDrupalEntity = new EZDrupalEntity();
        ezDrupalEntity.setUrl("entity_patient_info");
        ezDrupalEntity.setIDName("id");
        ezDrupalEntity.setId(patientNid);
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("type", "patient_info");
        // At this point the picker holds what sendImage set, so the entity receives the list the
        // picker shows.
        if (ez_img_patient_avator.getDrupalImagePickerAttachments().size() != 0) {
            ArrayList<EZDrupalAttachment> list = new ArrayList<>();
            for (int i = 0; i < ez_img_patient_avator.getDrupalImagePickerAttachments().size(); i++) {
                list.add(ez_img_patient_avator.getDrupalImagePickerAttachments().get(i));
            }
            Map<String, ArrayList<EZDrupalAttachment>> map = new HashMap<>();
            map.put("field_patient_avator", list);
            ezDrupalEntity.setmAttachment(map);
        }
        ezDrupalEntity.setFields(fields);
        EzNodeManager.updateNodeInfo("entity_patient_info", ezDrupalEntity, null, new retrofit.Callback() {
            @Override
            public void success(Object o, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                PatientListEvent patientListEvent = new PatientListEvent();
                EventBus.getDefault().post(patientListEvent);
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    String fid = jsonObject.getJSONObject("field_patient_avator").getJSONArray("und").getJSONObject(0).getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });

        EzAuthHelper.updatePic(EzAuthHelper.getUid(), upPicSuc.fid, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String fid = jsonObject.getJSONObject("field_user_avatar").getJSONArray("und").getJSONObject(0).getString("fid");
                    getFidPic(fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });
    }

    /**
     * Fetches file info for a fid and shows it as the only avatar image. The URL is IMAGE_URL plus
     * the uri with its first nine characters dropped, the same rule setPatientinfo uses for
     * non-http uris; the last setImages argument is false here, unlike in the local preview.
     */
    private void getFidPic(String fid) {
        EzAuthHelper.getPicInfo(fid, "0", new retrofit.Callback<String>() {
            @Override
            public void success(String o, Response response) {
                Log.e("s", o);
                try {
                    JSONObject jo = new JSONObject(o);
                    ArrayList<EZDrupalAttachment> list = new ArrayList<>();
                    EZDrupalAttachment attachmentw = new EZDrupalAttachment();
                    attachmentw.setUrl(EZGlobalProperties.IMAGE_URL + jo.getString("uri").substring(9));
                    attachmentw.setFid(jo.getString("fid"));
                    attachmentw.setName(jo.getString("filename"));
                    list.add(attachmentw);
                    ez_img_patient_avator.setImages(list,1,false);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(PatientInfoActivity.this, error);
            }
        });
    }

}
