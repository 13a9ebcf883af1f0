/*
 * Shows a list of consultation services in an EzTableView, choosing the request URL from the
 * optional "type" intent extra and from the logged-in user's role. With no extra, getList picks
 * the URL by role, and it runs again whenever a ServiceEvent arrives on the default EventBus. The
 * activity registers with the bus in onCreate and unregisters in onDestroy. The right toolbar text
 * opens EditServiceActivity.
 */
package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.event.ServiceEvent;
import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

public class ServiceListActivity extends BaseActivity {

   

    public static final int SERVICE_DISPLAY_ALL = 0;//所有人均可见
    public static final int SERVICE_DISPLAY_PATIENT = 1;//只有患者本人可见
    public static final int SERVICE_DISPLAY_DOCTOR = 2;//只有会诊医生可见
    private EzTableView ezTableView;

    /**
     * Set only by initPatientinfo, from the first patient entity's field_patient_nid.
     */
    String field_patient_nid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_list);
        ezTableView=(EzTableView)findViewById(R.id.recyclerview_info);

        // Registers here so that any later ServiceEvent calls onEvent. The onDestroy unregister
        // must stay paired with this call.
        EventBus.getDefault().register(this);

        // Defaults to -1 when the intent has no extra. Values 0 and 2 match neither branch, so
        // nothing is loaded and no title is set.
        int type=getIntent().getIntExtra("type",-1);

        if(type==-1){//医生管理或患者
            getList();
        }else if(type==SERVICE_DISPLAY_PATIENT){
            if(UserUtil.isDoctorManager()||UserUtil.isDoctorLogin()){//当管理员或在职医生才可以编辑安排
                toolbar_right_txt.setVisibility(View.VISIBLE);
                toolbar_right_txt.setText("安排会诊");
            }
            setCustomTitle("会诊安排");
            // The patient id comes from PatientInfoActivity's static patientNid field, not from
            // this intent.
            ezTableView.setContentData(EZGlobalProperties.USER_URL +"userapi/getservicelist?patientnid=" + PatientInfoActivity.patientNid);
        }


        toolbar_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到编辑页面
                Intent intent=new Intent(ServiceListActivity.this,EditServiceActivity.class);
                // The type is passed as the String "2", so EditServiceActivity has to read it as a
                // String extra.
                intent.putExtra("type","2");
                startActivity(intent);
            }
        });
    }

    /**
     * Every ServiceEvent reloads through getList, whatever type the screen was opened with.
     */
    public void onEvent(ServiceEvent event){
        getList();
    }

    /**
     * The role checks run in order. Manager gets the unfiltered list, outside doctor gets a list
     * filtered by their uid, and patient gets a list filtered by patient id. A user matching none
     * of them gets no data.
     */
    public void getList(){
        if(UserUtil.isDoctorManager()){
            setCustomTitle("会诊日程安排");
            ezTableView.setContentData(EZGlobalProperties.USER_URL +"userapi/getservicelist");
        }else if(UserUtil.isOutsideDoctor()){//外聘医生
            setCustomTitle("会诊日程安排");
            // Adds pay_status=1 to the query, so only entries with that status are listed for this
            // doctor's uid.
            ezTableView.setContentData(EZGlobalProperties.USER_URL +"userapi/getservicelist?uid=" + EzAuthHelper.getUid()+"&pay_status=1");
        }else if(UserUtil.isPatientLogin()){

            setCustomTitle("会诊服务安排");

            initPatientinfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPatientinfo() {
        // With an empty list the field keeps its previous value. While it is null, string
        // concatenation writes the text "null" into the query.
        if (WindowsActivity.patientDrupalEntities.size() > 0) {//取第一个患者
            field_patient_nid=(String) WindowsActivity.patientDrupalEntities.get(0).getFields().get("field_patient_nid");
        }

        // Replaces the title that getList set just before this call.
        setCustomTitle("服务列表");
        ezTableView.setContentData(EZGlobalProperties.USER_URL +"userapi/getservicelist?patientnid=" + field_patient_nid);
    }
}
