/*
 * Shows whether the current user has a phone number, a WeChat account and a Weibo account bound,
 * and starts binding for each through a PlatformTool. init() reads the user from EzAuthHelper and
 * writes "已绑定" or "未绑定" into the three labels. It runs on create, whenever the tool's UpdateState
 * callback fires, and after any activity result, so the labels follow binding done in other
 * screens. Taps on the three rows go to the matching PlatformTool method.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.bind.PlatformTool;

import ez08.com.R;

public class BindAccountActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout goback;
    PlatformTool tool;
    TextView toolbar_title, phone_num, weixin_name, weibo_name;
    LinearLayout phone, weixin, weibo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        goback= (RelativeLayout) findViewById(R.id.btn_go_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("绑定账号");
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        // notification() refreshes the labels through init(), so it relies on the label fields
        // that are assigned a few lines below.
        tool = new PlatformTool(BindAccountActivity.this, new PlatformTool.UpdateState() {
            @Override
            public void notification() {
                init();
            }
        });
        phone = (LinearLayout) findViewById(R.id.phone);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weibo = (LinearLayout) findViewById(R.id.weibo);
        phone_num = (TextView) findViewById(R.id.phone_num);
        weixin_name = (TextView) findViewById(R.id.weixin_name);
        weibo_name = (TextView) findViewById(R.id.weibo_name);
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tool.phonePerformClick();
            }
        });
        weixin.setOnClickListener(this);
        weibo.setOnClickListener(this);

        init();
    }

    private void init(){
        // An empty phone string means unbound, so getPhoneNum() must not return null here; WeChat
        // and Weibo instead count as unbound when null.
        if (!EzAuthHelper.getEZDrupalUser().getPhoneNum().equals("")) {
            phone_num.setText("已绑定");
        } else {
            phone_num.setText("未绑定");
        }
        if ( EzAuthHelper.getEZDrupalUser().getWeChat() != null) {
            weixin_name.setText("已绑定");
        } else {
            weixin_name.setText("未绑定");
        }
        if ( EzAuthHelper.getEZDrupalUser().getWeibo() != null) {
            weibo_name.setText("已绑定");
        } else {
            weibo_name.setText("未绑定");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_go_back) {
            finish();
        } else if (v.getId() == R.id.weixin) {
            tool.weixinPerformClick();
        } else if (v.getId() == R.id.weibo) {
            tool.weiboPerformClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        init();
    }
}
