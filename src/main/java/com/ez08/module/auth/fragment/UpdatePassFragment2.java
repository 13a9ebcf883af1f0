/*
 * Collects a new password, checks it locally and submits it through EzAuthHelper.modifyPass. A
 * busy dialog is shown before the request and dismissed in either callback. On success a toast is
 * shown, the personal data for the current uid is fetched and cached in shared preferences, and
 * the hosting activity is finished; on failure the server's message is shown.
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
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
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

/**
 * Handles its own button clicks; mContext is only set once onCreateView has run, so the toasts and
 * busy dialog rely on the view having been created.
 */
public class UpdatePassFragment2 extends Fragment implements View.OnClickListener{
    Button lSubmit;
    MyDelEditetext mPassword;
    Context mContext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_updatenew_step_2,container,false);
        mPassword= (MyDelEditetext) view.findViewById(R.id.sphone_num);
        lSubmit= (Button) view.findViewById(R.id.setpass_next);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Validation stops at the first failed check, in this order: empty, then the UtilTools
     * special-character check, then the upper and lower length limits. Only a password that passes
     * all four reaches the analytics event and the network call.
     */
    private void uploadUserInfo() {
        String password=mPassword.getText().toString().trim();

        if(TextUtils.isEmpty(password.trim())) {
            Toast.makeText(mContext,"请输入密码",Toast.LENGTH_LONG).show();
            return;
        }
        else if(UtilTools.isSpecialCharerPassword(password.trim())){
            Toast.makeText(mContext,"密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            return;
        }else if(password.getBytes().length>18){
            Toast.makeText(mContext,"请输入长度不超过18位的密码",Toast.LENGTH_LONG).show();
            return;
        }else if(password.getBytes().length<6){
            Toast.makeText(mContext,"请输入长度不少于6位的密码",Toast.LENGTH_LONG).show();
            return ;
        }
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
        Map<String,String> map =new HashMap<String, String>();
        map.put("type","finish");
        // The analytics event is recorded before the request is sent, so it is counted whether or
        // not the change succeeds.
        MobclickAgent.onEventValue(getActivity(), AnalysisPonit.forgetFinish, map,8);
        EzAuthHelper.modifyPass(null,password,"0", new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                SystemUtils.show_msg(getActivity(), "修改成功");
                // The profile refresh runs asynchronously; finishing the activity does not wait
                // for it.
                getPersonInfo();
                getActivity().finish();
                if(result!=null) {
                    getActivity().finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                String msg= error.getMessage();
                try{
                    // Shows only the text after the first colon. A message with no colon, or a
                    // null message, throws here; that is caught, logged, and a generic failure
                    // message is shown instead.
                    SystemUtils.show_msg(getActivity(),msg.toString().split(":")[1]);
                }catch (Exception e){
                    Log.e("",e.toString());
                    SystemUtils.show_msg(getActivity(), "修改失败");
                }
            }
        });

    }

    /**
     * Loads the personal data for the current uid. On success it stores the raw JSON under appid +
     * "_user_json" before calling EzAuthHelper.updateMyInfo, so that call sees the new value.
     * Failures are ignored and the previously stored JSON stays.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String userJson, Response response) {
                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", userJson);

                EzAuthHelper.updateMyInfo();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; any other view id is ignored.
        if (v.getId() == R.id.setpass_next) {
            uploadUserInfo();
        }
    }
}
