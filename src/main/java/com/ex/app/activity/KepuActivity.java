/*
 * Static science-content screen: it only inflates its layout and sets its title.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;

public class KepuActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kepu);
        setCustomTitle("科普");
    }
}
