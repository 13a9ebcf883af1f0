/*
 * Nests a two-tab pager inside the interaction page, with the like list on tab 0 and the comment
 * list on tab 1. onCreateView inflates the layout and binds the TabLayout to the pager.
 * onViewCreated then adds both child fragments and sets the adapter, from which the tabs take
 * their labels out of titles.
 */
package com.ez08.module.interact.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.adapter.ShareViewPagerAdapter;
import com.ez08.view.NoScrollViewPager;

import ez08.com.R;

import java.util.ArrayList;
import java.util.List;

public class InteractFragment extends Fragment implements View.OnClickListener {

    NoScrollViewPager mPager;
    /**
     * Order must match the fragments added in onViewCreated, because the adapter pairs them by
     * index.
     */
    private String[] titles = {"点赞","评论"};
    /**
     * Filled in onViewCreated and handed to the adapter.
     */
    List<Fragment> list = new ArrayList<>();
    private TabLayout tabLayout;
    private View view;
    public int mPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_interact, container, false);
        mPager = (NoScrollViewPager) view.findViewById(R.id.zone_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Binding happens before the adapter exists; TabLayout builds its tabs when the adapter is
        // attached later.
        tabLayout.setupWithViewPager(mPager);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list.add(InteractLikeFragment.getInstance());
        list.add(InteractCommentFragment.getInstance());
        // The child fragment manager is used because these pages live inside this fragment, not
        // directly in the activity.
        ShareViewPagerAdapter adapter = new ShareViewPagerAdapter(getChildFragmentManager(), list, titles);
        mPager.setAdapter(adapter);
        mPager.setNoScroll(false);
        mPager.setCurrentItem(0,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {

    }

}
