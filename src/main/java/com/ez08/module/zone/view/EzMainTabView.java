/*
 * Builds a screen from an EzTableView list with an EzMyMainHeadView as its header, both inflated
 * in the constructor. setTabUrl gives the list its model name, setPlist passes the same
 * configuration to list and header, and setUid requests the user's profile and feeds the response
 * string to the header.
 */
package com.ez08.module.zone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
        // Both layouts are inflated without a parent, and the header is added to the list before
        // the list is added to this view.
        ezTableView = (EzTableView) inflater.inflate(R.layout.controller_my_main,null);
        ezMyMainHeadView = (EzMyMainHeadView) inflater.inflate(R.layout.controll_header,null);
        ezTableView.addHeadView(ezMyMainHeadView);
        addView(ezTableView);
    }

    public void setTabUrl(String modelName){
        ezTableView.setContentData(modelName);
    }

    public void setUid(String uid){
        getHeaderData(uid);
    }

    public  void  setPlist(MapItem plist){
        ezTableView.setPlist(plist);
        ezMyMainHeadView.setPlist(plist);
    }

    private void getHeaderData(String uid) {
    // The callback runs asynchronously; until it succeeds the header keeps its inflated state, and
    // a failure is only logged.
    EzZoneHelper.showUserProFile( uid, new Callback<String>() {
        @Override
        public void success(String s, Response response) {
            ezMyMainHeadView.setContentData(s);
        }

        @Override
        public void failure(RetrofitError error) {
            Log.w("EzMainTabView", "profile request failed for uid " + uid, error);
        }
    });

    }
}
