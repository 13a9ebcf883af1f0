/*
 * Shows the comment list for one item in a scrollable table and reloads it when a CommentEvent is
 * posted. getInstance stores the item id and property map on the instance. onCreateView registers
 * with the EventBus, hands the map to the table and points it at a comments URL built from the id;
 * onDestroyView unregisters.
 */
package com.ez08.module.qz17.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.ez08.module.zone.view.CommentEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

public class CommentFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
    private View recyclerview;
    private MapItem plist;
    private String nid;

    public static CommentFragment getInstance(String nid, MapItem plist) {
        CommentFragment leaderFragment = new CommentFragment();
        leaderFragment.nid=nid;
        leaderFragment.plist=plist;
        return leaderFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here pairs with unregistration in onDestroyView, so the subscription lasts
        // as long as the view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.controller_qz17comment, container, false);
        recyclerview = view.findViewById(R.id.recyclerview);
        ((EzTableView)recyclerview).setPlist(plist);
        // For example, nid "42" gives USER_URL + "/userapi/qz-comments?nid=42".
        String url = EZGlobalProperties.USER_URL+"/userapi/qz-comments?nid=" + nid;
        if (recyclerview instanceof EzCustomView) {
            ((EzCustomView)recyclerview).setContentData(url);
        }
        return view;
    }

    /**
     * Any posted CommentEvent reloads the whole list; the event's contents are not read.
     */
    public void onEvent(CommentEvent event) {

        if (recyclerview != null) {
            ((EzTableView)recyclerview).onRefresh();
        }
    }

    /**
     * Returned to the scrollable layout so it can tell how far the list has scrolled.
     */
    @Override
    public View getScrollableView() {
        return recyclerview;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }



}
