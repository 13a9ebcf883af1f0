/*
 * Shows the doctors of the current team for booking a visit. onCreate sets the title by package
 * name and swaps the back icon for a left text button. It then requests the doctor list
 * asynchronously through a Retrofit callback and loads the parsed JSON into the EzTableView.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.utils.ApiUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubsequentVisitDoctorListActivity extends BaseActivity {
    @Bind(R.id.img_back)
    ImageView img_back;

    @Bind(R.id.toolbar_left_txt)
    TextView toolbar_left_txt;

    @Bind(R.id.recyclerview_info)
    EzTableView recyclerview_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsequent_visit_doctor_list);

        // The title text depends on which application package is running this shared code.
        if (getPackageName().equals("com.dorvitro.app")) {
            setCustomTitle("服务预约");
        } else {
            setCustomTitle("预约复诊");
        }

        img_back.setVisibility(View.GONE);
        toolbar_left_txt.setVisibility(View.VISIBLE);
        toolbar_left_txt.setText("取消");

        // Uses the static team id from WindowsActivity with an empty second argument, plus the
        // current auth token and cookie.
        ApiUtil.userApi.getDoctorInfo(WindowsActivity.currentTeamId, "", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The response can arrive after unbind has cleared this field, so the list is only
                // filled while the view is still bound.
                if (recyclerview_info != null) {
                    // Turns the JSON array response into a list of MapItem rows, which the table
                    // view takes directly.
                    List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);
                    recyclerview_info.setContentData(modelList);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failures are passed to ErrorUtil with this activity as context, and the list
                // stays empty.
                ErrorUtil.init(SubsequentVisitDoctorListActivity.this, error);
            }
        });
    }
}
