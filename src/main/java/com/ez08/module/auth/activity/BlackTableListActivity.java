/*
 * Hosts a BlackTableListFragment in R.id.container and has no other behaviour of its own.
 */
package com.ez08.module.auth.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ez08.module.auth.fragment.BlackTableListFragment;

import ez08.com.R;

public class BlackTableListActivity extends AppCompatActivity {

    private BlackTableListFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_table_list);
        // Adds a new list fragment into R.id.container on first creation and keeps it in the
        // field.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment=new BlackTableListFragment()).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up rather than added a second time.
            fragment = (BlackTableListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
}
