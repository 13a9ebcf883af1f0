/*
 * Shows the consultation screen: it inflates the layout and sets the title, with no data loading
 * or listeners of its own.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ex.app.R;

public class ConsultationActivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation);
        setCustomTitle("会诊");
    }
}
