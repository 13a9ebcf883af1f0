/*
 * Shows the comment list for one node inside a scrollable container, loading it from the user API
 * endpoint qz-comments with the node's nid as a query parameter. The view is configured with the
 * supplied plist before its content URL is set. While the view exists the fragment listens on
 * EventBus, and a CommentEvent makes the list refresh itself. getScrollableView exposes the same
 * list view to ScrollableHelper so the outer layout can coordinate scrolling.
 */
package com.ez08.module.newzone.fragment;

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

public class QzCommentFragment extends Fragment implements ScrollableHelper.ScrollableContainer {

    private String nid;
    private MapItem plist;
    private View recyclerview;

    public static QzCommentFragment getInstance(String nid, MapItem plist) {
        QzCommentFragment fragment = new QzCommentFragment();
        fragment.nid = nid;
        fragment.plist = plist;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so CommentEvent only reaches a live
        // view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.layout_qz_comment, container, false);
        recyclerview = view.findViewById(R.id.recyclerview);
        ((EzTableView) recyclerview).setPlist(plist);
        // For example, nid 42 gives USER_URL followed by /userapi/qz-comments?nid=42.
        String url = EZGlobalProperties.USER_URL + "/userapi/qz-comments" + "?nid=" + nid;
        if (recyclerview instanceof EzCustomView) {
            ((EzCustomView) recyclerview).setContentData(url);
        }

        return view;
    }

    /**
     * The null check skips refreshing if an event arrives before the list view has been bound.
     */
    public void onEvent(CommentEvent event) {
        if (recyclerview != null) {
            ((EzTableView) recyclerview).onRefresh();
        }
    }

    @Override
    public View getScrollableView() {
        return recyclerview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
