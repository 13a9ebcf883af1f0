/*
 * Change-password host screen that picks one of two password fragments from the logged-in user's
 * set-password flag and adds it to the container. The back button finishes the screen. Umeng
 * analytics pause and resume are reported from the matching lifecycle methods.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.auth.fragment.UpdatePassFragment1;
import com.ez08.module.auth.fragment.UpdatePassFragment2;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

@SuppressWarnings("ALL")
public class UpdateNewActivity extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout goback;
    TextView toolbar_title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login1);
        // Sets the analytics scenario type before the onResume and onPause reports are sent.
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        goback= (RelativeLayout) findViewById(R.id.btn_go_back);
        goback.setOnClickListener(this);
        toolbar_title= (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("修改密码");
        goback.setVisibility(View.VISIBLE);
        // A flag of "0" selects UpdatePassFragment2; any other value selects UpdatePassFragment1.
        if (EzAuthHelper.getEZDrupalUser().getSetPassFlag().equals("0")) {

            addFragment(new UpdatePassFragment2(), R.id.container);
        } else {

            addFragment(new UpdatePassFragment1(), R.id.container);
        }

        }

        /**
         * Adds rather than replaces, so each call places another fragment in the container. The
         * commit is applied asynchronously by the fragment manager.
         */
        public void addFragment(Fragment newFragment, int layoutId){

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(layoutId, newFragment);
            transaction.commit();
        }



    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_go_back){
            finish();
        }
    }
}
