/*
 * Hosts PersonDetailFragment for one user. onCreate picks either the default layout or one named
 * in the "propreties" MapItem, shows a back button and a fixed title, and places a fragment built
 * from the name, head image and uid extras, plus the MapItem, in the container. The back button
 * and the system back key both finish the activity.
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

import com.ez08.module.zone.fragment.PersonDetailFragment;
import com.ez08.tools.MapItem;

import ez08.com.R;

public class PersonDetailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The launching Intent, stored in onCreate before the fragment is built from its extras.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapItem plist = (MapItem) getIntent().getSerializableExtra("propreties");
        // Whichever layout is chosen must contain container, btn_go_back and toolbar_title, since
        // findViewById and the transaction below look them up.
        if (plist == null || !plist.getMap().containsKey("ezPersonLayout")) {
            setContentView(R.layout.activity_login1);
        } else {
            int layoutid = getResources().getIdentifier(plist.getMap().get("ezPersonLayout").toString(), "layout",
                    getPackageName());
            this.setContentView(layoutid);
        }
        this.intent = getIntent();
        findViewById();
        // The fragment is pushed on the back stack, but onBackPressed finishes the activity. Back
        // therefore closes the screen instead of popping the fragment to an empty container.
        // replace, not add: a restored fragment has lost its fields and gives way to a new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.container,
                        PersonDetailFragment.getInstance(intent.getStringExtra("name"),
                                intent.getStringExtra("headimage"),
                                intent.getStringExtra("uid"),
                                plist)).addToBackStack(null).commitAllowingStateLoss();
    }

    private void findViewById() {
        // The back button is forced visible and routed to onClick, which finishes the screen.
        RelativeLayout goBack = (RelativeLayout) findViewById(R.id.btn_go_back);
        goBack.setVisibility(View.VISIBLE);
        goBack.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("详情");
    }

    /**
     * Puts no "propreties" extra, so the default layout is used and the fragment receives a null
     * MapItem unless the caller adds one.
     */
    public static Intent newIntent(Context context, String name, String headimage, String uid) {
        Intent intent = new Intent(context, PersonDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("headimage", headimage);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * Only the back button registers this listener, so any click here finishes.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
