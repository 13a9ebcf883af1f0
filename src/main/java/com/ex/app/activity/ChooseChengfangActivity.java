/*
 * Shows a list of entries fetched from the user API and filters it as the user types in the search
 * box. Once the request succeeds, the full list is kept in mapItems. Each text change rebuilds
 * newMmapItems from it and hands that to the same table view, so the full list itself is never
 * modified. Before the reply arrives, typing has no effect.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.ex.app.R;
import com.ex.app.utils.ApiUtil;
import com.ex.app.view.PinYin2Abbreviation;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 处方列表
 */

public class ChooseChengfangActivity extends BaseActivity {

    @Bind(R.id.recyclerview)
    EzTableView recyclerview;

    @Bind(R.id.edittext_search_input)
    EditText edittext_search_input;

    @Bind(R.id.progressBar1)
    ProgressBar progressBar1;

    @Nullable
    @Bind(R.id.toolbar_title)
    TextView customTitle;

    private List<MapItem> mapItems;
    /**
     * Reused across searches: it is cleared and refilled on every keystroke rather than replaced.
     */
    private List<MapItem> newMmapItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_chengfang);

        customTitle.setText("选择成方");

        ApiUtil.userApi.getPrescriptionList(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // The parsed list is kept for filtering and is also shown unfiltered as the first
                // content.
                mapItems = EzParseJson2Map.paresJsonFromArray(s);
                recyclerview.setContentData(mapItems);
                progressBar1.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(ChooseChengfangActivity.this, error);

            }
        });

        edittext_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // There is nothing to filter until the request has succeeded.
                if (mapItems == null) {
                    return;
                }
                newMmapItems.clear();
                // Matches a single character in the CJK unified ideograph range. One such
                // character anywhere in the query sends the whole query down the substring branch,
                // while a query like "ab12" takes the other branch.
                Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
                Matcher matcher = p.matcher(s);
                boolean hasChinese = matcher.find();
                for (int i = 0; i < mapItems.size(); i++) {
                    // 先取出name字段与搜索框对比,如果包含则直接添加到数组中
                    String field_psp_name = (String) mapItems.get(i).getMap().get("field_psp_name");
                    if (hasChinese) {
                        //如果包含中文就按字索引
                        if (field_psp_name.contains(s.toString())) {
                            newMmapItems.add(mapItems.get(i));
                        }
                    } else {
                        //如果是字母或数字就转字母再按首字索引
                        String s1 = null;
                        try {
                            s1 = PinYin2Abbreviation.getGBKpy(field_psp_name.trim());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (s1.contains(s.toString())) {

                            newMmapItems.add(mapItems.get(i));
                        }
                    }

                }
                recyclerview.setContentData(newMmapItems);
            }
        });
    }


    /**
     * Overrides the base class's back handler; it is bound through an optional view and finishes
     * the activity.
     */
    @Nullable
    @OnClick(R.id.btn_go_back)
    @Override
    public void btn_go_back() {
        finish();
    }

}
