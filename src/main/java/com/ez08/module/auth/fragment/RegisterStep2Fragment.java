/*
 * Second step of registration: it collects a user name and a password typed twice, checks them
 * locally, and sends them with the mobile number, SMS code and invite code from getInstance
 * through EzAuthHelper.regist. The agreement checkbox turns the submit button on and off. The
 * agreement sentence holds two clickable titles; each one parses a plist from the app assets and
 * opens the activity that the plist names. onCreateView binds the views that the checkbox listener
 * in onViewCreated and the submit path in uploadUserInfo later use.
 */
package com.ez08.module.auth.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.AnalysisPonit;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzPlistHandler;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.UtilTools;
import com.ez08.view.MyDelEditetext;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterStep2Fragment extends Fragment implements View.OnClickListener {
    MyDelEditetext mName;
    MyDelEditetext mPassword;
    TextView protocol;
    Button lSubmit;
    CheckBox checkbox_btn;
    private EZApplication application;
    Context mContext;
    private MyDelEditetext mAgeanPassword;
    TextView txtAgree;
    ProgressDialog pDialog;
    /**
     * Set by getInstance and then read again from the arguments in onCreateView; regist receives
     * them as they are.
     */
    String mobile;
    String smsCode;
    String inviteCode;

    /**
     * Values go into plain fields and the arguments Bundle, so they are restored if the system
     * recreates the fragment; regist sends them unchanged with the form data.
     */
    public static RegisterStep2Fragment getInstance(String mobile, String smsCode, String inviteCode) {
        RegisterStep2Fragment fragment = new RegisterStep2Fragment();
        fragment.mobile = mobile;
        fragment.smsCode = smsCode;
        fragment.inviteCode = inviteCode;
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("smsCode", smsCode);
        args.putString("inviteCode", inviteCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so that the regist callbacks can hand the outcome to registSuccess or
        // registFailure.
        application = (EZApplication) getActivity().getApplication();
        View view = inflater.inflate(R.layout.fragment_register_step_2, container, false);
        mName = (MyDelEditetext) view.findViewById(R.id.et_full_name);
        mPassword = (MyDelEditetext) view.findViewById(R.id.et_password);
        lSubmit = (Button) view.findViewById(R.id.txt_submit);
        protocol = (TextView) view.findViewById(R.id.checkbox_text);
        checkbox_btn = (CheckBox)view.findViewById(R.id.checkbox_btn);
        txtAgree = (TextView) view.findViewById(R.id.txt_zc);
        mAgeanPassword = (MyDelEditetext)view.findViewById(R.id.et_agean_password);
        lSubmit.setOnClickListener(this);
        mContext = getActivity();
        // The argument values overwrite the fields, so the three values come back even after
        // recreation, when the plain fields start out null.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            smsCode = getArguments().getString("smsCode");
            inviteCode = getArguments().getString("inviteCode");
        }

        // The sentence is built from plain text plus two spans, so only the two agreement titles
        // react to taps.
        String one = "点击上面的【注册】按钮，意味着你同意软件许可和";
        final String service = "服务协议";
        String three = "和";
        final String secret = "隐私协议";
        SpannableString spanService = new SpannableString(service);
        SpannableString spanSecret = new SpannableString(secret);
        ClickableSpan clickService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Parses the asset plist, then uses ezDefaultCellAction.targetClass as a key into
                // EZGlobalProperties.activityMap to get an Activity class name; the parsed MapItem
                // goes along as the "cell" extra. A null parse result does nothing, and a class
                // that cannot be found is only logged.
                MapItem mapItem = pariseConfig("service.xml");
                if(mapItem!=null) {
                    String className = ((MapItem)mapItem.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                    Intent intent = new Intent();
                    try {
                        intent.setClass(getContext(), Class.forName(EZGlobalProperties.activityMap.get(className)));
                        intent.putExtra("cell", mapItem);
                        getContext().startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Overriding without calling super sets the blue color only, so the usual link
            // underline is not drawn.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        };

        ClickableSpan clickSecret = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same flow as the service link, with secret.xml as the plist.
                MapItem mapItem = pariseConfig("secret.xml");
                if(mapItem!=null){
                    String className = ((MapItem)mapItem.getMap().get("ezDefaultCellAction")).getMap().get("targetClass").toString();
                    Intent intent = new Intent();
                    try {
                        intent.setClass(getContext(), Class.forName(EZGlobalProperties.activityMap.get(className)));
                        intent.putExtra("cell", mapItem);
                        getContext().startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
            }
        };
        // The span covers the whole title, from index 0 to its length.
        spanService.setSpan(clickService, 0, spanService.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanSecret.setSpan(clickSecret, 0, spanSecret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtAgree.setText(one);
        txtAgree.append(spanService);
        txtAgree.append(three);
        txtAgree.append(spanSecret);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        txtAgree.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Parses an asset plist with SAX through EzPlistHandler. Any IO, parser setup or parse error
     * is logged and null is returned, and both link handlers check for that null.
     */
    private MapItem pariseConfig(String pathname) {
        MapItem plistResult=null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            SAXParser saxparser = factory.newSAXParser();
            EzPlistHandler plistHandler = new EzPlistHandler();
            saxparser.parse(getActivity().getAssets().open(pathname), plistHandler);
            plistResult = plistHandler.getMapResult();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return plistResult;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The submit button follows the agreement box: red and enabled when checked, gray and
        // disabled when unchecked.
        checkbox_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("-1", isChecked + "");
                if (isChecked) {
                    lSubmit.setBackgroundResource(R.color.red);
                    lSubmit.setEnabled(true);
                } else {
                    lSubmit.setBackgroundResource(R.color.gray);
                    lSubmit.setEnabled(false);
                }
            }
        });
    }


    /**
     * The checks run in a fixed order and stop at the first failure with a message: the passwords
     * match, the name is present, the name is 4 to 20 bytes, the password is present, UtilTools
     * finds no disallowed characters, and the password is 6 to 18 bytes. Only after all of them
     * pass are the busy dialog and the request started.
     */
    private void uploadUserInfo() {
        String name = mName.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        String ageanPassword = mAgeanPassword.getText().toString().trim();

        // This runs before the emptiness checks, so two empty passwords pass here and are stopped
        // later by the empty-password check.
        if(!TextUtils.equals(password, ageanPassword)){
            SystemUtils.show_msg(mContext, "两次输入密码不一致!");
            return;

        }

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_LONG).show();
            return;
        }

        // Length is counted in bytes of the default charset, which is UTF-8 on Android. A
        // two-character Chinese name is 6 bytes and passes the minimum of 4, while seven Chinese
        // characters are 21 bytes and go over 20.
        if (name.getBytes().length > 20) {
            Toast.makeText(mContext, "请输入长度不超过20位的用户名", Toast.LENGTH_LONG).show();
            return;
        }

        if (name.getBytes().length < 4) {
            Toast.makeText(mContext, "请输入长度不少于4位的用户名", Toast.LENGTH_LONG).show();
            return;
        }



        if (TextUtils.isEmpty(password.trim())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
            return;
        }
        if (UtilTools.isSpecialCharerPassword(password.trim())) {
            Toast.makeText(mContext, "密码不包括中文,请重新输入!", Toast.LENGTH_LONG).show();
            return;
        }
        // Bytes are counted the same way for the password, so a valid one is 6 to 18 bytes
        // inclusive.
        if (password.getBytes().length > 18) {
            Toast.makeText(mContext, "请输入长度不超过18位的密码", Toast.LENGTH_LONG).show();
            return;
        }

        if (password.getBytes().length < 6) {
            Toast.makeText(mContext, "请输入长度不少于6位的密码", Toast.LENGTH_LONG).show();
            return;
        }

        // Both callbacks below dismiss this dialog first.
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
        Map<String, String> map = new HashMap<>();
        map.put("type", "finish");
        // The analytics event is recorded before the request, whether or not registration then
        // succeeds.
        MobclickAgent.onEventValue(getActivity(), AnalysisPonit.registerFinish, map, 5);
        EzAuthHelper.regist(mobile, password, smsCode, name, inviteCode, new Callback<String>() {
            @Override
            public void success(String loginSuc, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // This fragment opens main_page and closes the activity only when registSuccess
                // returns false and the screen is still open.
                boolean result = application.registSuccess(mContext, loginSuc, response);
                if (!result && getActivity() != null) {
                    ControllerHelper.startActivity(getContext(), new Intent(), "main_page");
                    getActivity().finish();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                // Shows the second colon-separated piece of the message, so "400: bad code" shows
                // " bad code". A null message or one without a colon throws, is logged, and
                // registFailure still runs.
                String msg = error.getMessage();
                try {
                    SystemUtils.show_msg(getActivity(), msg.toString().split(":")[1]);
                } catch (Exception e) {
                    Log.e("", e.toString());
                }
                application.registFailure(mContext, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is given this listener, so every click starts the
        // validate-and-register path.
        uploadUserInfo();
    }


    /**
     * Builds a cancelable spinner in pDialog and shows it on the main thread; when called from
     * another thread, it posts the show call through the activity.
     */
    protected void showBusyDialog() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("请稍候...");
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            pDialog.show();
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.show();
                }
            });
        }
    }

    /**
     * Does nothing if showBusyDialog has never created pDialog.
     */
    protected void dismissBusyDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

}
