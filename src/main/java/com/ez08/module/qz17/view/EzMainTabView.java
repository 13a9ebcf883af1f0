/*
 * Builds a profile tab: a table view with a profile header at its top, where setTabUrl loads the
 * list, setUid fetches the user's profile and hands the raw response string to the header, and
 * setPlist passes the same configuration to both parts.
 */
package com.ez08.module.qz17.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ez08.module.zone.EzZoneHelper;
import com.ez08.tools.MapItem;
import com.ez08.view.EzTableView;

import ez08.com.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzMainTabView extends RelativeLayout {

    private EzTableView ezTableView;
    private EzMyMainHeadView ezMyMainHeadView;

    public EzMainTabView(Context context) {
        this(context, null);
    }

    public EzMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both views are inflated without a parent and then joined: the header goes into the
        // table, and the table into this layout.
        ezTableView = (EzTableView) inflater.inflate(R.layout.controller_my_main, null);

        ezMyMainHeadView = (EzMyMainHeadView) inflater.inflate(R.layout.controll_header, null);

        ezTableView.addHeadView(ezMyMainHeadView);

        addView(ezTableView);
    }

    public void setTabUrl(String url) {
        ezTableView.setContentData(url);
    }

    public void setUid(String uid) {

        getHeaderData(uid);
    }

    public void setPlist(MapItem plist) {
        ezTableView.setPlist(plist);
        ezMyMainHeadView.setPlist(plist);
    }


    private void getHeaderData(String uid) {
        // A failed request is ignored, so the header keeps whatever it showed before.
        EzZoneHelper.showUserProFile(uid, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                ezMyMainHeadView.setContentData(s);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

}
