package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;
import com.ex.app.fragment.PersonCenterFragment1;

/**
 * Personal centre, opened from the main window's setting icon: the toolbar and
 * PersonCenterFragment1 (profile, avatar, settings, logout).
 */
public class PersonCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        setCustomTitle("个人中心");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_person_center, new PersonCenterFragment1())
                    .commit();
        }
    }
}
