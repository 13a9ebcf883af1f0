/*
 * Shows a praise list in an EzTableView loaded from USER_URL + "/userapi/" + the path string given
 * to the factory, and refreshes that list on each PariseEvent. The list view is returned as the
 * scrollable view for the surrounding layout, and bus registration spans onCreateView to
 * onDestroyView.
 */
package com.ez08.module.zone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.ez08.module.zone.model.PariseEvent;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzTableView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

public class PraiseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
    private String nid;
    private View view1;
    private MapItem plist;
    private String uri;

    /**
     * The third argument is the path after "/userapi/" and is stored as uri; all values are plain
     * fields set only here.
     */
    public static PraiseFragment getInstance(String nid, MapItem plist, String url) {
        PraiseFragment leaderFragment = new PraiseFragment();
        leaderFragment.nid = nid;
        leaderFragment.plist = plist;
        leaderFragment.uri = url;
        return leaderFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.controller_praise, container, false);
        view1 = view.findViewById(R.id.recyclerview);
        ((EzTableView) view1).setPlist(plist);
        // For a path "p" the request goes to USER_URL + "/userapi/p", unencoded.
        String url = EZGlobalProperties.USER_URL + "/userapi/" + uri;
        if (view1 instanceof EzCustomView) {
            ((EzCustomView) view1).setContentData(url);
        }
        return view;
    }

    public void onEvent(PariseEvent event) {
        ((EzTableView) view1).setRefreshing(true);
    }

    @Override
    public View getScrollableView() {
        return view1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
