/*
 * Renders AddrRecordM1 rows and handles three per-row actions: mark as default, delete and edit.
 * Marking a row as default writes its nid to the user's field_address. getPersonInfo then
 * refetches and caches the profile and redraws, so getView's comparison with getAddress() moves
 * the selected icon. Delete removes the node on the server and then asks the host, through
 * AddrBtn.delete, to reload. Edit opens NewAddrActivity with the record. The busy dialog opened by
 * setDefault stays up across both requests and is dismissed by whichever callback ends the chain.
 */
package com.ez08.module.addrmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.tools.DiaLogProgressUtils;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.SharedPreferencesHelper;

import ez08.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddrListAdapter extends BaseAdapter {
    /**
     * Owned copy of the rows, replaced wholesale by addAll.
     */
    public List<AddrRecordM1> records;
    Context context;
    /**
     * Host callbacks set through setAddrOnClickListener; delete checks for null before calling.
     */
    AddrBtn btn;


    public AddrListAdapter(Context context, List<AddrRecordM1> list) {
        this.context = context;
        records = new ArrayList<>(list);
    }

    public int getCount() {
        return records.size();
    }

    public Object getItem(int position) {
        return records.get(position);
    }

    /**
     * The position serves as the id; the record's string nid is not used here.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final AddrRecordM1 m = (AddrRecordM1) getItem(position);
        convertView = LayoutInflater.from(context).inflate(R.layout.item_addr_record, null);
        TextView receiver = (TextView) convertView.findViewById(R.id.receiver);
        TextView mobile = (TextView) convertView.findViewById(R.id.mobile);
        TextView address = (TextView) convertView.findViewById(R.id.address);
        final ImageView fouces_img = (ImageView) convertView.findViewById(R.id.fouces_img);
        fouces_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefault(m);
            }
        });
        // getAddress() gives the default-address nid from the cached user; when it is empty, the
        // icon keeps the selected state it was inflated with.
        String localAddrId = EzAuthHelper.getEZDrupalUser().getAddress();
        if (!TextUtils.isEmpty(localAddrId)) {
            if (m.nid.equals(localAddrId)) {
                fouces_img.setSelected(true);
            } else {
                fouces_img.setSelected(false);
            }
        }

        RelativeLayout delete = (RelativeLayout) convertView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(m.nid);
            }
        });

        RelativeLayout alter = (RelativeLayout) convertView.findViewById(R.id.alter);
        alter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alter(m);
            }
        });

        receiver.setText(m.title);
        mobile.setText(m.field_ai_mobile);
        // Area and street address are joined with no separator, so area "XY" and address "No. 5"
        // display as "XYNo. 5".
        address.setText(m.field_ai_area + m.field_ai_address);
        return convertView;
    }

    /**
     * 将该地址设为用户的默认地址
     */
    private void setDefault(AddrRecordM1 m1) {
        // A fresh EzDrupalUser carrying only field_address and the current uid is sent, so the
        // request holds just that one field.
        EzDrupalUser user = new EzDrupalUser();
        Map<String, Object> mFields = new HashMap<>();
        mFields.put("field_address", m1.nid);
        user.setFields(mFields);
        user.setId(EzAuthHelper.getUid());
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(context);
        EzUserManager.updateUserInfo(null, user, null, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // The busy dialog stays open here and is closed in getPersonInfo's callbacks.
                getPersonInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }


    /**
     * Second step after setDefault: it stores the fresh user JSON under appid + "_user_json", then
     * updateMyInfo refreshes the saved user so that getAddress() returns the new default before
     * notifyDataSetChanged redraws.
     */
    private void getPersonInfo() {
        EzAuthHelper.getPersonalData(EzAuthHelper.getUid(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {

                SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(context);
                preferencesHelper.setValue(EZGlobalProperties.appid + "_user_json", s);
                //刷新保存起来的个人信息
                EzAuthHelper.updateMyInfo();
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                notifyDataSetChanged();

            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    public void addAll(List<AddrRecordM1> l) {
        records.clear();
        records.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Deletes the address node without editing records; the row disappears through the host's
     * delete() refetch.
     */
    public void delete(String nid) {
        DiaLogProgressUtils.getDialogProgressUtils().showBusyDialog(context);
        EzNodeManager.deleteNodeInfo("entity_node", nid, new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
                if (btn != null){
                    btn.delete();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DiaLogProgressUtils.getDialogProgressUtils().dismissBusyDialog();
            }
        });
    }

    /**
     * Passes the record as the "node" extra, which puts NewAddrActivity into update mode, then
     * notifies the host.
     */
    public void alter(AddrRecordM1 m1) {
        Intent intent = new Intent(context, NewAddrActivity.class);
        intent.putExtra("node", m1);
        context.startActivity(intent);
        btn.alter();
    }

    public void setAddrOnClickListener(AddrBtn b) {
        btn = b;
    }

    public interface AddrBtn {
        void delete();

        void alter();
    }
}
