/*
 * Shows a follow-related user list inside one hosted PraiseFragment. onCreate reads a list uri, a
 * MapItem of properties and a user name from the intent that newIntent builds. It then sets the
 * toolbar title from the uri and adds the fragment with a query url built from the uri and the
 * name. The toolbar back button and the hardware back key both finish the activity.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.zone.fragment.PraiseFragment;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class EzListActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    private String uri;
    PraiseFragment fragment;
    private String username;
    private MapItem plist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezlist);
        Intent intent = getIntent();
        uri = intent.getStringExtra("uri");
        plist = (MapItem) intent.getSerializableExtra("propreties");
        username = intent.getStringExtra("name");
        // Must run after uri is read, because the title choice depends on it.
        findViewById();
        // The name is appended as a query, so uri "followList" and name "42" give
        // "followList?username=42"; a missing name becomes the text "null".
        fragment = PraiseFragment.getInstance("", plist, uri + "?username=" + username);
        // The fragment goes into the container and onto the back stack; commitAllowingStateLoss
        // does not throw if the state was already saved.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void findViewById() {
        RelativeLayout btnGoBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        TextView toolBarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Only the exact uri "followList" gets the first title; any other value, including null,
        // gets the second.
        if ("followList".equals(uri)) {
            toolBarTitle.setText("关注者列表");
        } else {
            toolBarTitle.setText("粉丝列表");
        }
        btnGoBack.setVisibility(View.VISIBLE);
        btnGoBack.setOnClickListener(this);
    }


    /**
     * The url goes under "uri" and uid under "name", the keys onCreate reads back.
     */
    public static Intent newIntent(Context context, String url, String uid, MapItem plist) {
        Intent mIntent = new Intent(context, EzListActivity.class);
        mIntent.putExtra("uri", url);
        mIntent.putExtra("name", uid);
        mIntent.putExtra("propreties", plist);
        return mIntent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back){
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key finishes the activity. The event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
