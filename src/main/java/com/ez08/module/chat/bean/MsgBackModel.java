/*
 * Holds one chat message as read from server JSON. The fields keep the JSON key names, while the
 * accessors expose other names, such as getNid for id and getTime for created. The message text
 * and temp id are typed Object because a list may arrive instead of a string, and their getters
 * reduce that to a String.
 */
package com.ez08.module.chat.bean;

import java.util.List;

/**
 * 解析消息json的Model
 */
public class MsgBackModel {
    private String id;

    private String uid;

    private String created;

    /**
     * Declared Object so a JSON array value can be held; getField_ez_msg turns anything but a
     * String into "".
     */
    private Object field_ezd_msg;

    private String field_ezd_chatid;

    private Object field_ezd_replyto;

    private List<String> field_ez_participator;

    private Object field_ezd_tempid;

    public String getField_ez_chatid() {
        return field_ezd_chatid;
    }

    public void setField_ez_chatid(String field_ez_chatid) {
        this.field_ezd_chatid = field_ez_chatid;
    }

    /**
     * For example, the String "hi" returns "hi", while an empty list, null or any other type
     * returns "".
     */
    public String getField_ez_msg() {
        if(field_ezd_msg instanceof List)
            return "";
        else if(field_ezd_msg instanceof String)
            return (String)field_ezd_msg;
        return "";
    }

    public void setField_ez_msg(String field_ez_msg) {
        this.field_ezd_msg = field_ez_msg;
    }

    /**
     * Follows the same rule as getField_ez_msg: only a String value passes through, and everything
     * else becomes "".
     */
    public String getField_ez_tempid() {
        if(field_ezd_tempid instanceof List)
            return "";
        else if(field_ezd_tempid instanceof String)
            return (String)field_ezd_tempid;
        
        return "";
    }

    public void setField_ez_tempid(String field_ez_tempid) {
        this.field_ezd_tempid = field_ez_tempid;
    }

    public String getTime() {
        return created;
    }

    public void setTime(String time) {
        this.created = time;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNid() {
        return id;
    }

    public void setNid(String nid) {
        this.id = nid;
    }

    public Object getField_ez_replyto() {
        return field_ezd_replyto;
    }

    public void setField_ez_replyto(Object field_ez_replyto) {
        this.field_ezd_replyto = field_ez_replyto;
    }

    public List<String> getField_ez_participator() {
        return field_ez_participator;
    }

    public void setField_ez_participator(List<String> field_ez_participator) {
        this.field_ez_participator = field_ez_participator;
    }
    
}
