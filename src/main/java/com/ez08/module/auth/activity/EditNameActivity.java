/*
 * Lets the user change their nickname. The field is prefilled with the current nickname and the
 * keyboard is opened shortly after creation; the bottom button and the toolbar's "完成" entry both
 * submit. A submit rejects empty text and names over 9 characters, shows a busy dialog, calls
 * EzAuthHelper.updateNickName, and on success chains into getPersonInfo(), which fetches the
 * profile again, caches its JSON and calls updateMyInfo before closing. The busy dialog is
 * dismissed on each failure path and on the final success.
 */
package com.ez08.module.auth.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditNameActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView toolbar_title;
    private MyDelEditetext edit;
    private DiaLogProgressUtils dialogUtils;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        Button btn = (Button) findViewById(R.id.feed_back_btn);
        edit = (MyDelEditetext) findViewById(R.id.feed_back_editetext);
        btn.setOnClickListener(this);
        back = (RelativeLayout) findViewById(R.id.btn_go_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改昵称");
        toolbar_title.setVisibility(View.VISIBLE);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
        edit.setText(EzAuthHelper.getNickName());
        // Puts the cursor after the last character of the prefilled name.
        edit.setSelection(EzAuthHelper.getNickName().length());

        /*****************设置+ACTIONBAR右上角的完成***************/
        final View newChat = findViewById(R.id.btn_new_chat);
        newChat.setVisibility(View.VISIBLE);
        TextView mRight = (TextView) findViewById(R.id.txt_right);
        mRight.setText("完成");
        mRight.setVisibility(View.VISIBLE);
        mRight.setTextColor(getResources().getColor(R.color.color_white));
        findViewById(R.id.img_add).setVisibility(View.GONE);
        newChat.setOnClickListener(this);
        /******************end**********************/

        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(edit);
            }
        }, 100);
    }

	@Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_new_chat || v.getId() == R.id.feed_back_btn){
            String text = edit.getText().toString();
            if(TextUtils.isEmpty(text)){
                SystemUtils.show_msg(this,"昵称不能为空!");
            }else{
                String nickName=text;
                if (nickName == null || nickName.length() == 0) {
                    return;
                }

                // length() counts UTF-16 chars, so nine Chinese characters pass while a
                // ten-character name only shows the message and sends nothing.
                if (nickName.length() > 9) {
                    SystemUtils.show_msg(this,"最多支持9个字符");
                } else {
                    dialogUtils.showBusyDialog(this);
                    EzAuthHelper.updateNickName(EzAuthHelper.getUid(), nickName, new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            getPersonInfo();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dialogUtils.dismissBusyDialog();
                            SystemUtils.show_msg(EditNameActivity.this,"修改失败");
                        }
                    });
                }
            }
        }else if(v.getId() == R.id.btn_go_back){
            finish();
        }
    }


    /**
     * Reloads the profile after a rename so the cached user JSON carries the new nickname.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(),new Callback<String>() {
            @Override
            public void success(String string, Response response) {
                SharedPreferencesHelper preferencesHelper =SharedPreferencesHelper.getInstance(EditNameActivity.this);
                // The JSON is stored under appid + "_user_json" before updateMyInfo() is called.
                preferencesHelper.setValue(EZGlobalProperties.appid+"_user_json", string);
                EzAuthHelper.updateMyInfo();
                dialogUtils.dismissBusyDialog();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // The rename itself succeeded, so only the message differs; the activity stays
                // open with the dialog closed.
                SystemUtils.show_msg(EditNameActivity.this,"修改成功，更新个人信息失败");
                dialogUtils.dismissBusyDialog();
            }
        });
    }


    /**
     * 显示软键盘
     * @param view
     */
    public void showSoftInput(View view){
        InputMethodManager inputManager =(InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra options.
        inputManager.showSoftInput(view, 0);
    }

}
