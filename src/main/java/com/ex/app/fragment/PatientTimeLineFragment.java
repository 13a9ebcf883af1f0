/*
 * Shows a patient's timeline items in an EzTableView and opens other screens from the bottom
 * buttons. getInstance stores the patient nid and tag in the arguments. onCreateView turns them
 * into a doctor or patient item URL, loads that URL into the table and decides which buttons are
 * visible. From onCreateView to onDestroyView the fragment is registered on the EventBus. Node,
 * delete and patient events refresh the list, and a send failure slides in a bar whose buttons
 * retry or cancel the send.
 */
package com.ex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.activity.AddChineseMedicineActivity;
import com.ex.app.activity.AddWesternMedicineActivity;
import com.ex.app.activity.AddZcyMedicineActivity;
import com.ex.app.activity.DiagnoseActivity;
import com.ex.app.activity.PatientInfoActivity;
import com.ex.app.activity.PublishCaseActivity;
import com.ex.app.activity.SuiFangPatientActivity;
import com.ex.app.event.PatientEvent;
import com.ex.app.utils.UserUtil;
import com.ex.app.view.BottomMenuDialog;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.CancleSend;
import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SaveNodeBus;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class PatientTimeLineFragment extends Fragment implements View.OnClickListener {
    /*
    时间线 fragment
     */
    public static String mTag;
    /**
     * Fallback that onCreateView uses only when the fragment has no arguments.
     */
    private static String patientNid;
    private String url;
    private EzTableView tableView;
    private static int position;
    private RelativeLayout view;
    /**
     * The failure bar from the latest SendNodeFailure; each failure inflates a new one, and
     * onClick hides only the one held here.
     */
    private View send;
    /**
     * Menu built in the txt_kaiyao branch; each of its three actions starts an activity and then
     * dismisses the menu through this field.
     */
    private BottomMenuDialog dialog;
    private TextView txt_zhenduan;

    /**
     * patientNid and mTag are static and hold the latest getInstance values; each instance keeps
     * its own in its arguments. A null tag becomes "".
     */
    public static PatientTimeLineFragment getInstance(String id, String tag) {
        PatientTimeLineFragment shareFragment = new PatientTimeLineFragment();
        patientNid = id;
        if (tag == null) {
            mTag = "";
        } else {
            mTag = tag;
        }
        Bundle args = new Bundle();
        args.putString("patientNid", id);
        args.putString("tag", mTag);
        shareFragment.setArguments(args);
        return shareFragment;
    }
    private TextView body;
    private MapItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        // Arguments take precedence over the static fallback, and the "" default for a missing tag
        // keeps the isEmpty check below from seeing null.
        String patientNid = args != null ? args.getString("patientNid") : PatientTimeLineFragment.patientNid;
        String mTag = args != null ? args.getString("tag", "") : PatientTimeLineFragment.mTag;
        // Doctor and manager logins use qz-items-doctor and all others use qz-items-patient; for
        // example, nid 12 and tag 5 give USER_URL +
        // "/userapi/qz-items-doctor?rtype=3&rid=12&tid=5".
        if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager())
            url = EZGlobalProperties.USER_URL + "/userapi/qz-items-doctor?rtype=3&rid="+patientNid+"&tid=" + mTag;
        else
            url = EZGlobalProperties.USER_URL + "/userapi/qz-items-patient?rtype=3&rid=" + patientNid + "&tid=" + mTag;
        view = (RelativeLayout) inflater.inflate(R.layout.activity_patient_time_line, container, false);
        tableView = (EzTableView) view.findViewById(R.id.recyclerview);
        txt_zhenduan = (TextView) view.findViewById(R.id.txt_zhenduan);
        // A null tableView fails this instanceof check, so the URL is loaded only when the view
        // was found.
        if (tableView instanceof EzCustomView) {
            tableView.setContentData(url);
        }
        // ButterKnife binds only the five click handlers here; tableView and txt_zhenduan are
        // looked up by hand above.
        ButterKnife.bind(this, view);
        LinearLayout ll_buttom_bt = (LinearLayout) view.findViewById(R.id.ll_buttom_bt);
        // The diagnose button is hidden only for a patient login when hide_diagnose is "0"; every
        // other login sees it.
        if (UserUtil.isPatientLogin() && WindowsActivity.field_teamconfig_hide_diagnose.equals("0")) {
            txt_zhenduan.setVisibility(View.GONE);
        }else
        {
            txt_zhenduan.setVisibility(View.VISIBLE);
        }
        // Bottom buttons can show only on an untagged timeline. They are hidden when
        // PatientInfoActivity has no entity. Doctors and managers see them only when
        // field_bd_isagree is "1", and patients always see them. A login that is neither keeps the
        // layout's default, and a tagged timeline always hides them.
        if (mTag.isEmpty()) {
            if (PatientInfoActivity.bdEzDrupalEntity != null) {
                String field_bd_isagree = (String) PatientInfoActivity.bdEzDrupalEntity.getSingleFieldValue("field_bd_isagree");
                if (UserUtil.isDoctorLogin() || UserUtil.isDoctorManager()) {
                    if (field_bd_isagree.equals("1")) {
                        ll_buttom_bt.setVisibility(View.VISIBLE);
                    } else {
                        ll_buttom_bt.setVisibility(View.GONE);
                    }
                } else if (UserUtil.isPatientLogin()) {
                    ll_buttom_bt.setVisibility(View.VISIBLE);
                }
            } else {
                ll_buttom_bt.setVisibility(View.GONE);
            }
        }else
        {
            ll_buttom_bt.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The cancel branch of onClick posts CancleSend, so this registered fragment receives it too
     * and removes row 0.
     */
    public void onEvent(CancleSend event){

        tableView.removeItem(0);
    }


    /**
     * Each failure inflates a new bar and adds it to the root. It shows the failed body after
     * EditTextUtils.getEmotion and slides the bar down from 45 dp above its place over 1500 ms.
     * setFillAfter keeps the bar at its end position.
     */
    public void onEvent(SendNodeFailure event) {
        send = LayoutInflater.from(getActivity()).inflate(R.layout.layout_send_failure, null);
        view.addView(send);
        send.findViewById(R.id.aglean).setOnClickListener(this);
        send.findViewById(R.id.cancle).setOnClickListener(this);
        body = (TextView) send.findViewById(R.id.body);

        body.setText(EditTextUtils.getEmotion(getActivity(),event.body));
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f,-(SystemUtils.convertDpToPixel(getContext(),45)), 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(1500);
        send.startAnimation(animation);
    }

    public void onEvent(DeleteNodeEvent event) {
        tableView.onRefresh();
    }

    public void onEvent(PatientEvent event) {
        tableView.onRefresh();
    }

    /**
     * Shows the refresh indicator and then refreshes; the "send" action and every other action are
     * handled the same way.
     */
    public void onEvent(NodeEvent event) {
        tableView.setRefreshing(true);
        if (TextUtils.equals("send", event.action)) {
            tableView.onRefresh();
        } else {
            tableView.onRefresh();
        }
    }

    /**
     * Turns a saved node into a PatientEvent, which this fragment also receives and answers with a
     * refresh.
     */
    public void onEvent(SaveNodeBus event) {
        EventBus.getDefault().post(new PatientEvent());
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so a recreated view can
     * register again; greenrobot EventBus throws when a subscriber is registered twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry posts AgleanSendNode and hides the current bar; the bar stays in the layout
            // and is only set to GONE.
            case R.id.aglean:
                EventBus.getDefault().post(new AgleanSendNode());
                send.clearAnimation();
                send.setVisibility(View.GONE);
                break;
            case R.id.cancle:
                // Cancel posts CancleSend and deletes node.text from the external storage root if
                // that file exists, then hides the bar.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/node.text");
                EventBus.getDefault().post(new CancleSend());
                if (file.exists()) file.delete();
                send.clearAnimation();
                send.setVisibility(View.GONE);
                break;
        }
    }

    @OnClick({R.id.txt_check, R.id.txt_scale, R.id.txt_kaiyao, R.id.txt_zhenduan, R.id.txt_add_record})
    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add_record:
                Intent intent = new Intent(getActivity(), PublishCaseActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_check:
                Intent intent1 = new Intent(getActivity(), SuiFangPatientActivity.class);
                // txt_check passes type 0 and txt_scale passes type 1 to the same
                // SuiFangPatientActivity screen.
                intent1.putExtra("type", 0);
                startActivity(intent1);
                break;
            case R.id.txt_scale:
                Intent intent2 = new Intent(getActivity(), SuiFangPatientActivity.class);
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            case R.id.txt_kaiyao:


                BottomMenuDialog.Builder builder = new BottomMenuDialog.Builder(getActivity());
                // When hide_chinesemed is "0", AddWesternMedicineActivity opens directly.
                // Otherwise a three-entry bottom menu is built and shown so the user can choose
                // which screen to open.
                if ("0".equals(WindowsActivity.field_teamconfig_hide_chinesemed))
                    {
                        Intent intent3 = new Intent(getActivity(), AddWesternMedicineActivity.class);
                        startActivity(intent3);
                    }
                    else {
                        builder.addMenu("中成药", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent2 = new Intent(getActivity(), AddZcyMedicineActivity.class);
                                startActivity(intent2);
                                dialog.dismiss();
                            }
                        });
                        builder.addMenu("中药", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent3 = new Intent(getActivity(), AddChineseMedicineActivity.class);
                                startActivity(intent3);
                                dialog.dismiss();
                            }
                        });
                        builder.addMenu("西药", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent3 = new Intent(getActivity(), AddWesternMedicineActivity.class);
                                startActivity(intent3);
                                dialog.dismiss();
                            }
                        });
                        dialog = builder.create();
                        dialog.show();
                    }
                break;
            case R.id.txt_zhenduan:
                Intent intent4 = new Intent(getActivity(), DiagnoseActivity.class);
                startActivity(intent4);

                break;
        }
    }
}
