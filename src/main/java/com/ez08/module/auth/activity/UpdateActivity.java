/*
 * Change-password form: onClick validates the three fields in order, and if every check passes,
 * updatePass sends the change through EzAuthHelper.alterPass. A busy dialog is shown while the
 * request runs. On success the pass argument is written to shared preferences under password and
 * the screen closes; on failure the error message is shown.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.SharedPreferencesHelper;
import com.ez08.tools.SystemUtils;
import com.ez08.view.MyDelEditetext;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("ALL")
public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout goback;
    TextView toolbar_title;
    private DiaLogProgressUtils dialogUtils;
    Button update_finish;
    MyDelEditetext oldPassword,passWordEdit,alganPassword;
    RelativeLayout btnGoBack;
    private SharedPreferencesHelper preferencesHelper;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);
        dialogUtils = DiaLogProgressUtils.getDialogProgressUtils();
        btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        oldPassword = (MyDelEditetext) findViewById(R.id.old_password);
        passWordEdit = (MyDelEditetext) findViewById(R.id.passWord_edit);
        alganPassword = (MyDelEditetext) findViewById(R.id.algan_password);
        update_finish = (Button) findViewById(R.id.update_finish);
        update_finish.setOnClickListener(this);
        // This is the same view as btnGoBack, and this field is the one that gets the click
        // listener.
        goback= (RelativeLayout) findViewById(R.id.btn_go_back);
        toolbar_title= (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改密码");
        preferencesHelper = SharedPreferencesHelper.getInstance(this);
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
    }

    String previousPassword;

    /**
     * Both arguments go to alterPass along with the current uid, and pass is the value saved after
     * success. Both callbacks dismiss the busy dialog first.
     */
    public void updatePass(final String pass, String password) {
        dialogUtils.showBusyDialog(UpdateActivity.this);
        EzAuthHelper.alterPass(EzAuthHelper.getUid(), pass,password,new Callback<String>() {
            @Override
            public void success(String alterPassSuc, Response response) {

                dialogUtils.dismissBusyDialog();
                 preferencesHelper.setValue("password",pass);

                finish();


            }

            @Override
            public void failure(RetrofitError error) {

                dialogUtils.dismissBusyDialog();
                SystemUtils.show_msg(UpdateActivity.this,"修改失败"+ error.getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.update_finish) {


            // Inputs are trimmed, so leading or trailing spaces never become part of a password.
            String oldPass = oldPassword.getText().toString().trim();
            String upPass = passWordEdit.getText().toString().trim();
            String alganPass = alganPassword.getText().toString().trim();
            String password = EzAuthHelper.getPassword();
            // The checks stop at the first failure: old password empty, old password not equal to
            // the stored one, new password empty, new password shorter than 6 characters, then new
            // password and repeat differing. For example, a correct old password with new abc123
            // and repeat abc124 passes the length check and stops at the mismatch.
            if (TextUtils.isEmpty(oldPass)){

                SystemUtils.show_msg(this,"原密码不能为空!");
            }else if (!TextUtils.equals(oldPass,password)){

                SystemUtils.show_msg(this,"原密码输入错误!");
            }else if (TextUtils.isEmpty(upPass)){

                SystemUtils.show_msg(this,"新密码不能为空!");
            }else if (upPass.length()<6){

                SystemUtils.show_msg(this,"新密码长度不能少于6位!");
            }else if (!TextUtils.equals(upPass,alganPass)){

                SystemUtils.show_msg(this,"两次新密码输入不一致!");
            }else {

                // The new password goes into pass and the old one into password, in that order.
                updatePass(upPass,oldPass);
                previousPassword=password;

            }
        }else if (v.getId()==R.id.btn_go_back){

            finish();
        }

    }
}
