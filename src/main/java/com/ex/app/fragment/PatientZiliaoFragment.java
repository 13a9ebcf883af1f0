/*
 * Shows a patient's data menu whose layout holds four tappable rows. The generated binder fills
 * the three text fields and routes every row click to myClick. The base-info row opens its own
 * screen with no extras. Each of the other three rows opens the same record screen, passing a type
 * id read from string resources and the label currently shown in that row's TextView.
 */
package com.ex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.activity.PatientBaseInfoActivity;
import com.ex.app.activity.PatientRecordActivity;
import com.ez08.tools.MapItem;

/**
 * Suppresses the lint warning caused by declaring a fragment constructor that takes arguments.
 */
@SuppressLint("ValidFragment")
public class PatientZiliaoFragment extends BaseFragment {
    @Bind(R.id.txt_checklist)
    TextView txt_checklist;
    @Bind(R.id.txt_medicine)
    TextView txt_medicine;
    @Bind(R.id.txt_scale)
    TextView txt_scale;

    public PatientZiliaoFragment() {
        super();
    }

    public PatientZiliaoFragment(MapItem mapItem) {
        super();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_patient_ziliao;
    }

    @Override
    protected void setData() {

    }

    @OnClick({R.id.ll_base_info,R.id.ll_checklist,R.id.ll_medicine,R.id.ll_scale})
    public void myClick(View view){
        // The rows share one handler, so the clicked view's id decides which screen opens, and an
        // id not listed here does nothing.
        switch (view.getId()){
            case R.id.ll_base_info:
                Intent intent=new Intent(getActivity(),PatientBaseInfoActivity.class);

                startActivity(intent);
                break;
            case R.id.ll_checklist:
                Intent intent1=new Intent(getActivity(),PatientRecordActivity.class);
                // The record screen tells record kinds apart only by this "type" extra, and "name"
                // carries whatever text the checklist row displays when it is tapped.
                intent1.putExtra("type",getResources().getString(R.string.jianchadan_tid));
                intent1.putExtra("name",txt_checklist.getText().toString());

                startActivity(intent1);
                break;
            case R.id.ll_medicine:
                Intent intent2=new Intent(getActivity(),PatientRecordActivity.class);
                // Same pattern as the checklist row, but with the medication type id and the
                // medicine row's displayed text.
                intent2.putExtra("type",getResources().getString(R.string.yongyao_tid));
                intent2.putExtra("name",txt_medicine.getText().toString());

                startActivity(intent2);
                break;
            case R.id.ll_scale:
                Intent intent3=new Intent(getActivity(),PatientRecordActivity.class);
                // Same pattern again, using the scale type id and the scale row's displayed text.
                intent3.putExtra("type",getResources().getString(R.string.liangbiao_tid));
                intent3.putExtra("name",txt_scale.getText().toString());

                startActivity(intent3);
                break;
        }
    }
}
