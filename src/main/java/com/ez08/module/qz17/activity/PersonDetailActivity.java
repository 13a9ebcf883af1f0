package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.fragment.PersonDetailFragment;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class PersonDetailActivity extends AppCompatActivity implements View.OnClickListener{
    Intent intent;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem)getIntent().getSerializableExtra("propreties");
        if(plist!=null&&plist.getMap().containsKey("ezPersonLayout")){
            int layout = getResources().getIdentifier(plist.getMap().get("ezPersonLayout").toString(),"layout",this.getPackageName());
            setContentView(layout);
        }else{
            setContentView(R.layout.activity_login1);
        }
        intent = getIntent();
        findViewById();
        // replace, not add: a restored fragment has lost its fields and gives way to a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                PersonDetailFragment.getInstance(intent.getStringExtra("name"),
                                                 intent.getStringExtra("headimage"),
                                                 intent.getStringExtra("uid"),plist)).addToBackStack(null)
                                                                                     .commitAllowingStateLoss();
    }

    private void findViewById() {
        RelativeLayout mTitleGroup = (RelativeLayout) findViewById(R.id.btn_go_back);
        mTitleGroup.setVisibility(View.VISIBLE);
        mTitleGroup.setOnClickListener(this);

        TextView  mTitltText = (TextView) findViewById(R.id.toolbar_title);
        mTitltText.setText("详情");

    }

    public static Intent newIntent(Context context,String name,String headimage,String uid){
        Intent intent = new Intent(context,PersonDetailActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("headimage",headimage);
        intent.putExtra("uid",uid);
        return intent;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
