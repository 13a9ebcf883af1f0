/*
 * First screen of the forgotten-password flow: it titles the toolbar, shows the back button and
 * puts ForgetStep1Fragment into R.id.container. addFragment and changeTitle are public, letting
 * other code push further fragments into a container and retitle the toolbar.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.fragment.ForgetStep1Fragment;

import ez08.com.R;

public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout goback;
    TextView toolbar_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        goback= (RelativeLayout) findViewById(R.id.btn_go_back);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("忘记密码");
        goback.setVisibility(View.VISIBLE);
        goback.setOnClickListener(this);
        // Skipped after recreation, when the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            addFragment(new ForgetStep1Fragment(),R.id.container);
        }
    }

    public void addFragment(Fragment newFragment, int layoutId){
        // add, not replace, with no back stack entry: the new fragment is layered over any already
        // in the container, and back finishes the activity instead of popping it.
        getSupportFragmentManager().beginTransaction().add(layoutId,newFragment).commit();
    }

    public void changeTitle(String str){
        toolbar_title.setText(str);
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_go_back){
            finish();
        }
    }
}
