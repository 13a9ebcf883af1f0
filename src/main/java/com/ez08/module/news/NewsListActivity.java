/*
 * Hosts a NewsListFragment in the root container under a toolbar with a fixed title. The visible
 * back button finishes the activity.
 */
package com.ez08.module.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ez08.com.R;

public class NewsListActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_news);

        findViewById(R.id.btn_go_back).setOnClickListener(this);
        findViewById(R.id.btn_go_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.toolbar_title)).setText("新闻列表");

        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new NewsListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.root, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
