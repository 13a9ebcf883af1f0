/*
 * Shows one doctor's details from a MapItem passed in the intent under "cell", drawn under a
 * translucent, transparent status bar, with a back button that just finishes the activity.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.utils.StatusBarUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzViewRootFrame;

public class DoctorDetailActivity extends BaseActivity {
    @Bind(R.id.ezviewrootframe)
    EzViewRootFrame ezviewrootframe;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        StatusBarUtils.setTranslucentStatus(this,true);
        StatusBarUtils.setStatusBarColor(this,R.color.transparent);
        setStatusTranspLight();
        // The extra goes straight to the frame; it must be a MapItem or the cast fails.
        MapItem item= (MapItem) getIntent().getSerializableExtra("cell");
        ezviewrootframe.setContentData(item);

    }
    @OnClick({R.id.btn_go_back})
    public void click(View v){
        switch (v.getId()){
            case R.id.btn_go_back:
                finish();
                break;
        }
    }
}
