/*
 * Shows news articles, either split into category tabs or as one flat list. onCreate starts
 * getTeamGroupDetail and looks up the pager and tab strip. getTeamGroupDetail requests the
 * taxonomy tree for the team's article type. A non-empty result builds one tab per term plus a
 * leading tab with an empty tid. An empty result or a failure hides the tabs and gives the table
 * view the article list URL instead.
 */
package com.ex.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ex.app.R;
import com.ex.app.WindowsActivity;
import com.ex.app.adapter.MyPagerAdapter;
import com.ex.app.utils.ApiUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;
import com.gxz.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoctorNewsActivity extends BaseActivity {
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_news);
        setCustomTitle("资讯");

        // The callbacks of this request use pager and tabs, so both must be assigned by the time a
        // response is handled.
        getTeamGroupDetail();
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    }

    public void getTeamGroupDetail() {
        // The literal arguments are passed as they stand; the article type comes from
        // WindowsActivity, and the token and cookie come from EzAuthHelper.
        ApiUtil.userApi.getTaxonomyTree("44", WindowsActivity.field_teamconfig_article_type, "5", EzAuthHelper.getToken(), EzAuthHelper.getCookie(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                List<MapItem> modelList = EzParseJson2Map.paresJsonFromArray(s);
                // Any term at all selects the tabbed layout; an empty array falls back to the flat
                // list.
                if (modelList.size() > 0) {
                    initData(modelList);
                } else {
                    initAllData();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                ErrorUtil.init(DoctorNewsActivity.this, error);
                // After the error is reported, the flat list is still shown, so a failed request
                // does not leave the screen blank.
                initAllData();
            }
        });


    }

    /**
     * Fallback view: hides pager and tabs and passes the table a URL instead of rows.
     */
    public void initAllData() {
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        EzTableView tv = (EzTableView) findViewById(R.id.recyclerview_info);
        // Built from EZGlobalProperties.USER_URL at call time, with type=1 fixed.
        String news = EZGlobalProperties.USER_URL + "/userapi/articlelist?type=1";
        tv.setContentData(news);
    }

    private void initData(List<MapItem> modelList) {
        // The extra tab is inserted at index 0 with an empty tid, so terms A and B give tabs in
        // the order: added tab, A, B. This changes the caller's list.
        MapItem allTab = new MapItem();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "全部");
        map.put("tid", "");
        allTab.setMap(map);
        modelList.add(0, allTab);

        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), modelList));
        // The strip is attached after the adapter is set, so it sees the pager's pages.
        tabs.setViewPager(pager);

        pager.setCurrentItem(0);

        // Styling only; none of these calls changes which pages load.
        tabs.setShouldExpand(true);

        tabs.setDividerColor(getResources().getColor(R.color.title_bar_color));
        tabs.setDividerPaddingTopBottom(12);
        tabs.setUnderlineHeight(1);
        tabs.setUnderlineColor(getResources().getColor(R.color.title_bar_color));
        tabs.setIndicatorHeight(4);
        tabs.setIndicatorColor(getResources().getColor(R.color.title_bar_color));
        tabs.setTextSize(16);
        tabs.setSelectedTextColor(getResources().getColor(R.color.title_bar_color));
        tabs.setTextColor(getResources().getColor(R.color.color_gray_default));
        tabs.setTabPaddingLeftRight(24);
        tabs.setTabBackground(R.color.Bacground_Gray);
        tabs.setFadeEnabled(false);
        tabs.setZoomMax(0.3f);

        tabs.setSmoothScrollWhenClickTab(true);
        // Both click callbacks are empty, so a tab tap does only what the strip itself does, here
        // a smooth scroll to that page.
        tabs.setOnPagerTitleItemClickListener(new PagerSlidingTabStrip.OnPagerTitleItemClickListener() {
            @Override
            public void onSingleClickItem(int position) {

            }

            @Override
            public void onDoubleClickItem(int position) {

            }
        });
    }


}
