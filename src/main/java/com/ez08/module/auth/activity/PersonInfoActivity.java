/*
 * An activity that adds PersonInfoFragment to container once and forwards every activity result to
 * it through Photo.handToFragment.
 */
package com.ez08.module.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.fragment.PersonInfoFragment;
import com.ez08.module.zone.tools.Photo;

import ez08.com.R;

/**
 * 个人详情：承载 PersonInfoFragment（标题栏、头像、昵称、二维码、黑名单都在 fragment 里）
 */
public class PersonInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // Only on first creation; after recreation the restored fragment is kept, not doubled.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new PersonInfoFragment()).commit();
        }
    }

    /**
     * 拍照、图库和剪切的结果交给 fragment 处理（它用 Activity 启动了剪切）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Photo.handToFragment(this, R.id.container, requestCode, resultCode, data);
    }
}
