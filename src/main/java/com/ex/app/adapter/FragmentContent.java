/*
 * Builds a fragment whose view is an EzTableView loaded from the article-list URL, adding a tid
 * filter when the "cell" argument carries one. getInstance attaches the caller's bundle as
 * arguments, and onCreateView reads it each time the view is created.
 */
package com.ex.app.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ex.app.R;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

/**
 * One page of the news pager (MyPagerAdapter): the article list of the category in the "cell"
 * argument, GET userapi/articlelist?type=1&tid={tid}; a category without a tid ("全部") lists all.
 */
public class FragmentContent extends Fragment {

    public static Fragment getInstance(Bundle bundle) {
        FragmentContent fragment = new FragmentContent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        EzTableView tableView = (EzTableView) view.findViewById(R.id.recyclerview_info);
        String tid = null;
        // The instanceof check covers both missing arguments and a cell of another type. Either
        // case leaves tid null, so the whole list is loaded.
        if (getArguments() != null && getArguments().getSerializable("cell") instanceof MapItem) {
            Object t = ((MapItem) getArguments().getSerializable("cell")).getMap().get("tid");
            // toString turns any tid value into text. For example, a numeric 12 becomes "&tid=12"
            // in the URL.
            tid = t == null ? null : t.toString();
        }
        String url = EZGlobalProperties.USER_URL + "userapi/articlelist?type=1";
        // An empty tid string is treated like no tid, so the URL stays unfiltered.
        if (!TextUtils.isEmpty(tid)) {
            url += "&tid=" + tid;
        }
        tableView.setContentData(url);
        return view;
    }
}
