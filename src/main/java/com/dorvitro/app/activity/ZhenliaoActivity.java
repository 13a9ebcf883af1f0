package com.dorvitro.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvitro.app.R;

/**
 * Consultation list screen (activityMap "ZhenliaoActivity"): hosts ZhenliaoFragment, which has
 * its own toolbar and back button.
 */
public class ZhenliaoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_center);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_chat_center, new ZhenliaoFragment())
                    .commit();
        }
    }
}
