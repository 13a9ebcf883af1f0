/*
 * Inflates fragment_news_list as its view without attaching it, since the fragment manager adds
 * it. The fragment sets no data and no listeners itself.
 */
package com.ez08.module.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ez08.com.R;

/**
 * 新闻列表：EzTableView 按 assets/news_list.plist 分页加载新闻节点，点击条目打开 htmlPage（新闻正文）
 */
public class NewsListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }
}
