/*
 * Opens the follow-up screen, setting the activity_suifang layout and a "follow-up" title on top
 * of BaseActivity's setup.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;

/**
 * 随访的Activity
 */
public class SuiFangActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang);
        setCustomTitle("随访");
    }
}
