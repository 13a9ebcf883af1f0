package com.ex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;
import com.ex.app.fragment.PersonCenterFragment1;
import com.ez08.module.zone.tools.Photo;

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

    /** The crop (Photo.zoomPhoto, started from this activity) hands its result to the fragment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Photo.handToFragment(this, R.id.fl_person_center, requestCode, resultCode, data);
    }
}
