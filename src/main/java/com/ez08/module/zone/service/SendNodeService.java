/*
 * Runs as a started service that posts a new node, with its images, to the endpoint named by the
 * url extra. Callers build the start intent with newIntent, and onStartCommand copies its extras
 * into fields before calling sendNode, which passes them to EzZoneHelper.createNode. Because
 * onCreate registers this service on the EventBus, an AgleanSendNode event sends again using
 * whatever state the last start left. Success posts a NodeEvent with action "send"; failure shows
 * a toast and posts a SendNodeFailure carrying the field_body text.
 */
package com.ez08.module.zone.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.module.zone.EzZoneHelper;
import com.ez08.module.zone.model.AgleanSendNode;
import com.ez08.module.zone.model.EzDrupalTerm;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendNodeService extends Service {


    /**
     * Map returned by item.getMap(); onStartCommand puts field_interest into it before each send.
     */
    private Map<String, Object> mFields;
    private List<EZDrupalAttachment> list;
    private MapItem item;
    private String url;
    private int type;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets no terms or type extras, so onStartCommand puts a null field_interest and reads type as
     * -1. The list must really be an ArrayList, or the cast throws ClassCastException.
     */
    public static Intent newIntent(String mUrl, Context mContext, MapItem mMapItem, List<EZDrupalAttachment> mList) {
        Intent intent = new Intent(mContext, SendNodeService.class);
        intent.putExtra("mFields", mMapItem);
        intent.putExtra("images", (ArrayList<EZDrupalAttachment>) mList);
        intent.putExtra("url", mUrl);
        return intent;
    }


    public static Intent newIntent(String mUrl, Context mContext, MapItem mMapItem, List<EZDrupalAttachment> mList
            , List<EzDrupalTerm> terms, int type) {
        Intent intent = new Intent(mContext, SendNodeService.class);
        intent.putExtra("mFields", mMapItem);
        intent.putExtra("images", (ArrayList<EZDrupalAttachment>) mList);
        intent.putExtra("url", mUrl);
        intent.putExtra("terms", (ArrayList<EzDrupalTerm>) terms);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no extras to read, so nothing is stored or sent.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        list = (List<EZDrupalAttachment>) intent.getSerializableExtra("images");
        item = (MapItem) intent.getSerializableExtra("mFields");
        mFields = item.getMap();
        List<EzDrupalTerm> terms = (List<EzDrupalTerm>) intent.getSerializableExtra("terms");
        // Always put, even when no terms extra was given, so the key is present with a null value.
        mFields.put("field_interest", terms);
        url = intent.getStringExtra("url");
        type = intent.getIntExtra("type", -1);
        sendNode();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * Resends with the fields, images and url from the last start; before any start url is still
     * null and sendNode returns at once.
     */
    public void onEvent(AgleanSendNode evend) {
        sendNode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void sendNode() {
        // Guards against sending before onStartCommand has stored a target endpoint.
        if (url == null) {
            return;
        }
        Map<String, List<EZDrupalAttachment>> image = new HashMap<>();
        // Images are sent under the single key field_image_quanzi; the list may be null when none
        // were passed.
        image.put("field_image_quanzi", list);

        EzZoneHelper.createNode(mFields, image, url, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                NodeEvent event = new NodeEvent();
                event.action = "send";
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                SystemUtils.show_msg(SendNodeService.this, "发送失败" + error.toString());
                SendNodeFailure mSendNodeFailure = new SendNodeFailure();
                // Reads the body from item's map so the listener can restore the text the user
                // typed.
                mSendNodeFailure.body = item.getMap().get("field_body").toString();
                EventBus.getDefault().post(mSendNodeFailure);
                Log.e("Error", error.toString());
            }
        });
    }
}
