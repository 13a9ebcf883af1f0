/*
 * Sends a node through EZDrupalEntity while tracking its progress in the local history row
 * identified by _id. The row is set to sending (1) before the request. On success it is set to
 * delivered (2) with the server nid, and on failure back to not delivered (0). Each transition is
 * announced on the default EventBus as NodeEvent, SendNodeSuccessEvent or SendNodeFailure, so
 * screens can refresh.
 */
package com.ez08.module.newzone.bean;

import android.content.ContentValues;
import android.content.Context;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.module.newzone.database.IMDBHelper;
import com.ez08.module.newzone.database.IMDao;
import com.ez08.module.zone.model.NodeEvent;
import com.ez08.module.zone.model.SendNodeFailure;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 发送节点：更新数据库中的发送状态，发送成功或失败后通过EventBus通知
 */
public class EzQzItemSender {
    private final IMDao dao;
    /**
     * One entity is created per sender and reconfigured on each sendNode call, so concurrent sends
     * through the same sender share it.
     */
    EZDrupalEntity entity;
    private final Context context;
    public EzQzItemSender(Context context) {
        dao = IMDao.newInstance(context);
        entity = new  EZDrupalEntity();
        this.context = context;
    }
    public void sendNode(String url, Map<String, Object> fields, Map<String, List<EZDrupalAttachment>> image, final long _id){

        entity.setUrl(url);
        entity.setFields(fields);
        if(image!=null){
            // Each key and its attachment list are handed to attachFiles in map iteration order.
            Iterator<Map.Entry<String, List<EZDrupalAttachment>>> iter = image.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                List<EZDrupalAttachment> val = (List<EZDrupalAttachment>) entry.getValue();
                entity.attachFiles(key,val);
            }
        }


        // NodeEvent is posted only when a row with this _id was updated, so an unknown _id still
        // sends but raises no refresh event.
        boolean flag = updateDatabaseDataSending(_id);
        if (flag)
            EventBus.getDefault().post(new NodeEvent());

        this.entity.createNode(new Callback() {
            @Override
            public void success(Object o, Response response) {
                SendNodeSuccessEvent data = new SendNodeSuccessEvent();

                // The success payload is cast to String and used as the raw response.
                data.json= (String) o;
                // If the response is not valid JSON, the row stays in the sending state, but the
                // success event is still posted.
                try {
                    updateDatabaseData((String)o,_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data._id = _id;
                EventBus.getDefault().post(data);

            }

            @Override
            public void failure(RetrofitError error) {
                SendNodeFailure data = new SendNodeFailure();
                updateDatabaseDataF(_id);
                data._id = _id;
                EventBus.getDefault().post(data);
            }
        });


    }
    private boolean updateDatabaseData(String json, long _id) throws JSONException {
        JSONObject jo=new JSONObject(json);
        ContentValues values = new ContentValues();

        // optString does not throw when the key is absent, so the row is still marked delivered.
        String nid = jo.optString(IMDBHelper.NID);
        values.put(IMDBHelper.NID, nid);
        // 2: 已送达
        values.put(IMDBHelper.STATE, 2);
        return dao.updateItem(values, IMDBHelper._ID + "=?", new String[]{_id+""});
    }

    private boolean updateDatabaseDataF(long _id){
        ContentValues values = new ContentValues();
        // 0: 未送达
        values.put(IMDBHelper.STATE, 0);
        return dao.updateItem(values, IMDBHelper._ID + "=?", new String[]{_id+""});

    }

    private boolean updateDatabaseDataSending(long _id) {
        ContentValues values = new ContentValues();
        // 1: 发送中
        values.put(IMDBHelper.STATE, 1);
        return dao.updateItem(values, IMDBHelper._ID + "=?", new String[]{_id+""});
    }

}
