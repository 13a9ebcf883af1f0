/*
 * Shows a user's detail page: a follow control and a tabbed content view fed from a per-user url.
 * onCreate picks the layout, optionally by name from the MapItem properties. It then reads the
 * uid, image url and name from the intent and wires the views. The follow control is hidden when
 * the shown uid is the signed-in user's own.
 */
package com.ez08.module.zone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.zone.view.EzFollowView;
import com.ez08.module.zone.view.EzMainTabView;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class MyMainActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    private EzMainTabView ezTableView;
    private RelativeLayout goBack;
    RelativeLayout toolbar;
    TextView toolbarTitle;
    EzFollowView mFollow;
    private String uid;
    private String imageurl;
    private String names;
    private MapItem plist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist = (MapItem) getIntent().getSerializableExtra("propreties");
        // When the properties hold "ezGoMyMainLayout", its value is looked up by name as a layout
        // in this package; that layout must contain the same view ids as the default one.
        // newIntent puts no properties, so an intent built by it always gets the default layout.
        if (plist != null && plist.getMap().containsKey("ezGoMyMainLayout")) {
            int resource = getResources().getIdentifier(plist.getMap().get("ezGoMyMainLayout").toString(), "layout", getPackageName());
            setContentView(resource);
        } else {
            setContentView(R.layout.activity_my_main);
        }
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        imageurl = intent.getStringExtra("headimage");
        names = intent.getStringExtra("name");
        findViewById();
    }

    private void findViewById() {
        mFollow = (EzFollowView) findViewById(R.id.follow);
        goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        // The uid from EzAuthHelper.getUid is compared with the shown uid; when they are equal
        // this is the user's own page, so the follow view is hidden instead of bound.
        if (!EzAuthHelper.getUid().equals(uid)) {
            mFollow.setUid(uid);
        } else {
            mFollow.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_go_back).setOnClickListener(this);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("详情");
        // A uid of "42" gives USER_URL + "/userapi/personalquanzi?uid_raw=42".
        String url = EZGlobalProperties.USER_URL + "/userapi/personalquanzi?uid_raw=" + uid;
        toolbar = (RelativeLayout) findViewById(R.id.title_bar);
        ezTableView = (EzMainTabView) findViewById(R.id.recyclerview);
        ezTableView.setUid(uid);
        // plist is null when the activity was started through newIntent.
        ezTableView.setPlist(plist);
        ezTableView.setTabUrl(url);
        goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_go_back) {
            finish();
        }
    }

    /**
     * Puts the values under "uid", "headimage" and "name", the keys onCreate reads; no
     * "propreties" extra is set.
     */
    public static Intent newIntent(Context context, String uid, String headimage, String names) {
        Intent mIntent = new Intent(context, MyMainActivity.class);
        mIntent.putExtra("uid", uid);
        mIntent.putExtra("headimage", headimage);
        mIntent.putExtra("name", names);
        return mIntent;
    }
}
