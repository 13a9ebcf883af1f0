/*
 * Shows a user list screen: the launching intent supplies a base uri, a username and a properties
 * MapItem, and onCreate hosts a PraiseFragment whose request address is the uri with the username
 * added as a query parameter. The toolbar title is picked from the uri, and both the back button
 * and the back key finish the activity.
 */
package com.ez08.module.qz17.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.qz17.fragment.PraiseFragment;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class EzListActivity extends AppCompatActivity implements View.OnClickListener{
    private String uri;
    private String username;
    PraiseFragment fragment;
    private MapItem plist;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezlist);

        Intent intent = getIntent();
        uri = intent.getStringExtra("uri");
        // The extra key is spelled "propreties" here, in newIntent and in MyMainActivity1, so
        // every side must change together.
        plist = (MapItem) intent.getSerializableExtra("propreties");
        username = intent.getStringExtra("name");

        findViewById();

        // With uri "a/b" and username "tom" the fragment receives "a/b?username=tom"; a missing
        // name extra concatenates as the text "null".
        fragment = PraiseFragment.getInstance("", plist,uri+"?username="+username);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
    private void findViewById(){
        RelativeLayout btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        TextView toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Only an exact "followList" uri gets the first title; every other uri, null included,
        // gets the second.
        if ("followList".equals(uri)) {
            toolBarTitle.setText("关注者列表");
        } else {
            toolBarTitle.setText("粉丝列表");
        }
        btnGoBack.setVisibility(View.VISIBLE);
        btnGoBack.setOnClickListener(this);
    }

    public static Intent newIntent(Context context, String uri, String uid,MapItem plist) {
        Intent intent = new Intent(context, EzListActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("name", uid);
        intent.putExtra("propreties", plist);
        return intent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.btn_go_back){
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing here closes the screen in one press instead of letting back first pop the
        // fragment transaction that was added with addToBackStack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
