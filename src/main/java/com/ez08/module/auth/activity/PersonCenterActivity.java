/*
 * An activity that holds PersonCenterFragment1 in fl_person_center under a titled toolbar with a
 * back button. It shows the account rows on every start and passes activity results to the
 * fragment through Photo.handToFragment.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.auth.fragment.PersonCenterFragment1;
import com.ez08.module.zone.tools.Photo;

import ez08.com.R;

/**
 * 个人中心（activityMap 的 "person"）：承载 PersonCenterFragment1
 */
public class PersonCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        ((TextView) findViewById(R.id.toolbar_title)).setText("个人中心");
        findViewById(R.id.btn_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the fragment itself. Replacing it again
        // would throw away the restored fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_person_center, new PersonCenterFragment1())
                    .commit();
        }
    }

    /**
     * 账号的行（绑定、二维码、扫一扫、黑名单、地址、芝麻信用）：布局与 app 的个人中心共用，只在这里显示
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart, so the committed fragment's views are in place. It runs on
        // every start, so the rows stay visible.
        findViewById(R.id.account_rows).setVisibility(View.VISIBLE);
    }

    /**
     * 剪切（Photo.zoomPhoto 由 Activity 启动）的结果交给 fragment 处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop was started from the activity, so its result arrives here first and is then
        // handed to the fragment.
        Photo.handToFragment(this, R.id.fl_person_center, requestCode, resultCode, data);
    }
}
