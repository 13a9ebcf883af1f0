/*
 * Binds one group list row whose delete icon is shown only to a doctor manager. Tapping the icon
 * asks for confirmation, shows a busy dialog and calls the deleteTerm API with the row's tid. A
 * successful call posts a TeamGroupEvent on the default EventBus for subscribers to react to, and
 * both outcomes dismiss the busy dialog.
 */
package com.ex.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ex.app.R;
import com.ex.app.event.TeamGroupEvent;
import com.ex.app.utils.ApiUtil;
import com.ex.app.utils.UserUtil;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.MapItem;
import com.ez08.view.EzCustomView;
import com.ez08.view.EzViewRootFrame;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分组列表项，医生管理员可删除分组
 */
public class ItemTeamGroup extends EzViewRootFrame implements EzCustomView {

    private Context mContext;
    /**
     * The bound item. The delete click reads its "tid" only when the user confirms, so it reflects
     * the latest setContentData call.
     */
    private MapItem model;

    public ItemTeamGroup(Context ct) {
        super(ct);
        mContext = ct;
    }

    public ItemTeamGroup(Context ct, AttributeSet attrs) {
        super(ct, attrs);
        mContext = ct;
    }

    public ItemTeamGroup(Context ct, AttributeSet attrs, int defStyleAttr) {
        super(ct, attrs, defStyleAttr);
        mContext = ct;
    }

    @Override
    public void setContentData(Object data) {
        super.setContentData(data);

        model = (MapItem) data;
        ImageView txt_group_del = (ImageView) findViewById(R.id.txt_group_del);

        // Visibility is set in both branches so that a rebound row never keeps the icon state from
        // a previous bind.
        if (UserUtil.isDoctorManager()) {
            txt_group_del.setVisibility(VISIBLE);
        } else {
            txt_group_del.setVisibility(GONE);
        }

        txt_group_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("是否确认删除？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(mContext);
                                String tid = (String) model.getMap().get("tid");
                                // The request is authenticated with the current token and cookie.
                                // The response string is not inspected, so any success callback
                                // counts as a deletion.
                                ApiUtil.userApi.deleteTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), tid, new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {
                                        EventBus.getDefault().post(new TeamGroupEvent());
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                                    }
                                });
                            }
                        }).show();
            }
        });
    }
}
