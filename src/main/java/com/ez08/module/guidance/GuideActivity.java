/*
 * Shows a one-page first-launch guide whose start button moves on to either the login screen or
 * the main screen. It then finishes itself, so Back does not return to the guide.
 */
package com.ez08.module.guidance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ez08.activity.ControllerHelper;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;

import ez08.com.R;

/**
 * 首次启动的引导页：一页说明加一个“开始使用”按钮。
 * 点击后按 SplashActivity 的规则继续：已有缓存用户进主页；必须登录且没有用户进登录页；否则进主页。
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start) {
            moveOn();
        }
    }

    private void moveOn() {
        // The login screen is opened only when no uid is cached and login is required; every other
        // case goes to the main screen.
        if (EzAuthHelper.getUid() == null && EZGlobalProperties.mustLogin) {
            ControllerHelper.startActivity(this, new Intent(), ControllerHelper.LOGIN);
        } else {
            ControllerHelper.startActivity(this, new Intent(), ControllerHelper.MAIN);
        }
        finish();
    }
}
