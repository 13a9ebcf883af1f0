/*
 * Root page of the circles section: a three-segment switch picks one of three list pages, and only
 * one is shown in segment_container at a time. Each page is created on its first selection and
 * kept in pages, so switching back reuses the same fragment instance. current records the index on
 * screen, and selecting that index again does nothing.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.view.SegmentView3;

import ez08.com.R;

/**
 * 圈子首页：顶部三段切换 全部 / 分组 / 关注，下面显示对应的列表页。
 */
public class Qz17SegmentFragment extends Fragment implements SegmentView3.onSegmentViewClickListener {
    private static final String[] TITLES = {"全部", "分组", "关注"};
    private final Fragment[] pages = new Fragment[TITLES.length];
    /**
     * -1 means no page has been shown yet.
     */
    private int current = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qz17_segment, container, false);
        SegmentView3 segment = (SegmentView3) view.findViewById(R.id.segment);
        for (int i = 0; i < TITLES.length; i++) {
            segment.setSegmentText(TITLES[i], i);
        }
        segment.setOnSegmentViewClickListener(this);
        segment.setSegmentSelect(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pages and current outlive a destroyed view. Without this reset, current could still be 0
        // and showPage(0) would return early, leaving the new container empty.
        current = -1;
        showPage(0);
    }

    @Override
    public void onSegmentViewClick(View v, int position) {
        showPage(position);
    }

    private void showPage(int position) {
        // Reselecting the current segment, or any position outside 0..2, is ignored.
        if (position == current || position < 0 || position >= pages.length) {
            return;
        }
        if (pages[position] == null) {
            if (position == 0) {
                pages[position] = Qz17AllFragment1.getInstance(null);
            } else if (position == 1) {
                pages[position] = Qz17GroupFragment.getInstance("qz-items");
            } else {
                pages[position] = Qz17DepartmentFragment.getInstance("qz-items-follow", null);
            }
        }
        current = position;
        // commitAllowingStateLoss lets a switch go through even after the state has been saved;
        // the cost is that the change may be missing when the fragment is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.segment_container, pages[position]).commitAllowingStateLoss();
    }
}
