/*
 * Hosts the registration flow in the same container layout as login. On a fresh start it adds the
 * first-step fragment. add2 hides that step and adds the next fragment over it.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.fragment.RegisterStep1Fragment;
import com.umeng.analytics.MobclickAgent;

import ez08.com.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener{
	RelativeLayout goback ;
	TextView toolbar_title;
	Fragment step1;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login1);
		goback=(RelativeLayout)findViewById(R.id.btn_go_back);
		toolbar_title=(TextView)findViewById(R.id.toolbar_title);
		toolbar_title.setText("注册");
		goback.setVisibility(View.VISIBLE);
		goback.setOnClickListener(this);
		// After recreation the fragment manager has already restored the fragments, so adding
		// again would duplicate them. The first restored fragment is taken as step1 instead.
		if (savedInstanceState == null) {
			step1=new RegisterStep1Fragment();
			addFragment(step1,R.id.container);
		} else {
			step1=getSupportFragmentManager().getFragments().get(0);
		}
	}

	public void addFragment(Fragment newFragment,int layoutId) {
		//Fragment添加到Activity。
		this.getSupportFragmentManager().beginTransaction().add(layoutId, newFragment).commit();
	}
	/**
	 * Hiding and adding are two separate commits. step1 stays in the manager, only hidden, so it
	 * is not removed.
	 */
	public void add2(Fragment newFragment,int layoutId) {
		if(step1!=null){
			this.getSupportFragmentManager().beginTransaction().hide(step1).commit();
		}
		this.getSupportFragmentManager().beginTransaction().add(layoutId, newFragment).commit();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_go_back){
			finish();
		}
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
}
