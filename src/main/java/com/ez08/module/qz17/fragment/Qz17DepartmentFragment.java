/*
 * Shows a post list whose endpoint path is the given tid under USER_URL + "/userapi/", and reloads
 * it on any NodeEvent or DeleteNodeEvent from the EventBus. getInstance stores the tid and
 * property map. onCreateView registers, configures the table and loads it; onDestroyView
 * unregisters.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ez08.module.zone.model.DeleteNodeEvent;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.util.Random;

public class Qz17DepartmentFragment extends Fragment {
    private EzTableView tableView;
    private String mTid;
    private MapItem item1;
    private MapItem plist;
    private static int position;
    public static Qz17DepartmentFragment getInstance(String tid,MapItem plist){
        Qz17DepartmentFragment qz17DepartmentFragment=new Qz17DepartmentFragment();
        qz17DepartmentFragment.mTid=tid;
        qz17DepartmentFragment.plist=plist;
        // Each getInstance call stores a random value from 0 to 8 in a static field that all
        // instances share.
        position=new Random().nextInt(9);
        return qz17DepartmentFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.controller_qz17_share, container, false);
        // For example, tid "abc" gives USER_URL + "/userapi/abc".
        String url = EZGlobalProperties.USER_URL+"/userapi/"+mTid;
        tableView = (EzTableView) view.findViewById(R.id.recyclerview);
        tableView.setPlist(plist);
        if (tableView instanceof EzCustomView) {
            tableView.setContentData(url);
        }
        return view;
    }


    /**
     * Both event types only reload the list; their fields are not read.
     */
    public void onEvent(NodeEvent event){
        tableView.setRefreshing(true);
    }

    public void onEvent(DeleteNodeEvent event){
        tableView.setRefreshing(true);
    }

    /**
     * Unregistering here matches the registration in onCreateView, so events stop once the view is
     * destroyed.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
