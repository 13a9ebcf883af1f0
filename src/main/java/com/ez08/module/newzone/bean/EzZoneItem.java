/*
 * Holds one locally stored post, mirroring a qz_history row: server nid, time, recipient, uid,
 * send state, JSON payload, url and local row _id. It can be filled from a Cursor row and sorts
 * newest first.
 */
package com.ez08.module.newzone.bean;

import android.database.Cursor;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 动态发送中的bean类
 *
 */
public class EzZoneItem implements Serializable,Comparable {
    private String nid;
    private long time;
    private String recipient_type;
    private String recipient_id;
    private String uid;
    /**
     * Send state as written by EzQzItemSender: 0 not delivered, 1 sending, 2 delivered.
     */
    private int state;
    private String json;
    private String url;
    /**
     * Local autoincrement row key, which insertItem never writes; it is only meaningful for items
     * read back through the Cursor constructor.
     */
    private int _id;

    /**
     * Orders by time descending: with times 200 and 100, the 200 item compares as -1 and sorts
     * first, and equal times give 0.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if(this==o){
            return 0;
        }
        if(o instanceof EzZoneItem){
            EzZoneItem b= (EzZoneItem) o;
            if(time>b.getTime()){
                return -1;
            }else if(time<(b.getTime())) {
                return 1;
            }else {
                return 0;
            }
        }
        // Against any object that is not an EzZoneItem, this item compares as smaller and sorts
        // before it.
        return -1;
    }

    public EzZoneItem() {
    }

    /**
     * This constructor leaves _id at 0 until the item is stored and read back.
     */
    public EzZoneItem(String nid, long time, String recipient_id, String recipient_type, String uid, int state, String json, String url) {
        this.nid = nid;
        this.time = time;
        this.recipient_id = recipient_id;
        this.recipient_type = recipient_type;
        this.uid = uid;
        this.state = state;
        this.json = json;
        this.url = url;
    }

    /**
     * Reads the current row of a cursor that must contain all nine history columns by name, as
     * IMDao's all-column queries do. The caller positions and closes the cursor.
     */
    public EzZoneItem(Cursor cursor) {
        this.setJson(cursor.getString(cursor.getColumnIndex("json")));
        this.setUid(cursor.getString(cursor.getColumnIndex("uid")));
        this.setNid(cursor.getString(cursor.getColumnIndex("nid")));
        this.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        this.setRecipient_type(cursor.getString(cursor.getColumnIndex("recipient_type")));
        this.setRecipient_id(cursor.getString(cursor.getColumnIndex("recipient_id")));
        this.setState(cursor.getInt(cursor.getColumnIndex("state")));
        this.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        this.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRecipient_type() {
        return recipient_type;
    }

    public void setRecipient_type(String recipient_type) {
        this.recipient_type = recipient_type;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public void setRecipient_id(String recipient_id) {
        this.recipient_id = recipient_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

}
