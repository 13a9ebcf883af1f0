/*
 * A list page built from the action path and optional plist passed to getInstance; it reloads
 * whenever a node is posted or deleted. It registers with the default EventBus when its view is
 * created and unregisters when the view is destroyed, so events arrive only while tableView
 * exists.
 */
package com.ez08.module.zone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

/**
 * One department page of BaseShareFragment: the posts listed at userapi/{ezAction}.
 */
public class LeaderFragment extends Fragment {
    private EzTableView tableView;
    private String mEzAction;
    private MapItem plist;

    public static Fragment getInstance(String ezAction, MapItem plist) {
        LeaderFragment fragment = new LeaderFragment();
        // The values are kept in fields, not in an arguments Bundle, so they last only as long as
        // this instance.
        fragment.mEzAction = ezAction;
        fragment.plist = plist;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.controller_share, container, false);
        tableView = (EzTableView) view.findViewById(R.id.recyclerview);
        if (plist != null) {
            tableView.setPlist(plist);
        }
        // For example, ezAction "news" gives USER_URL + "userapi/news", and a null ezAction gives
        // USER_URL + "userapi/".
        tableView.setContentData(EZGlobalProperties.USER_URL + "userapi/" + (mEzAction == null ? "" : mEzAction));
        return view;
    }

    /**
     * Both event types trigger the same refresh of the list.
     */
    public void onEvent(NodeEvent event) {
        tableView.setRefreshing(true);
    }

    public void onEvent(DeleteNodeEvent event) {
        tableView.setRefreshing(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
