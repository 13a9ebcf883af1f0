/*
 * Runs the second step of password recovery: it collects a new password, checks it locally and
 * sends it to EzAuthHelper.reset with the number and SMS code from step one. getInstance stores
 * both values in fields and in the arguments Bundle, and onCreateView reads them back from the
 * arguments. A successful reply finishes the host activity, and so does a failure whenever the
 * activity still exists.
 */
package com.ez08.module.auth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgetStep2Fragment extends Fragment implements View.OnClickListener {

    MyDelEditetext mPassword;
    Button lSubmit;
    Context mContext;
    String mobile;
    String smsCode;

    /**
     * Values go into plain fields and the arguments Bundle, so they are restored if the
     * system recreates the fragment.
     */
    public static ForgetStep2Fragment getInstance(String mobile, String smsCode)
    {

        ForgetStep2Fragment fragment = new ForgetStep2Fragment();
        fragment.mobile = mobile;
        fragment.smsCode = smsCode;
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("smsCode", smsCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_step_2, container, false);
        mPassword = (MyDelEditetext) view.findViewById(R.id.et_password);
        lSubmit = (Button) view.findViewById(R.id.txt_submit);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        // Reads the values again from the arguments because a fragment restored by the system is
        // created without getInstance, which would leave the fields null.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            smsCode = getArguments().getString("smsCode");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Runs the checks in order and stops at the first that fails: empty, then the UtilTools
     * special-character test, then more than 18 bytes, then fewer than 6 bytes. Only a password
     * that passes all four reaches the server.
     */
    private void uploadUserInfo() {
        String pass = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(pass.trim())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (UtilTools.isSpecialCharerPassword(pass.trim())) {
            Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            return;
        }
        //字数长度大于18位字符
        if (pass.getBytes().length > 18) {
            Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
            return;
        }
        //小于6位
        if (pass.getBytes().length < 6) {
            Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
            return;
        }
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("type", "finish");
        MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forgetFinish, map, 8);
        EzAuthHelper.reset(mobile, pass, smsCode, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // If the user left during the request the activity is gone and there is nothing to
                // finish.
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
                if (s != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                String errormsgs = error.getMessage();
                try {
                    // Uses the same parsing as step one: the text after the first ':' is shown,
                    // and a missing ':' or null message is caught and logged.
                    SystemUtils.show_msg(getActivity(), errormsgs.toString().split(":")[1]);
                } catch (Exception e) {
                    Log.e("", e.toString());
                }
                // The activity is finished even after a failure, so the user leaves the reset flow
                // either way.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_submit) {
            uploadUserInfo();
        }
    }
}
