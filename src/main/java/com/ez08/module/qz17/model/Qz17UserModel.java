/*
 * Holds a user's avatar, nickname, sort letters, uid and username behind getters and setters. None
 * of these accessors does any work beyond reading or writing its field.
 */
package com.ez08.module.qz17.model;

public class Qz17UserModel {
    /**
     * Declared Object but set only through a String setter, so callers of getField_avator must
     * cast or convert it.
     */
    private  Object field_avator;
    private  String field_nickname;
    private  String sortLetters;
    private String uid;
    private String username;

    public void setField_avator(String field_avator) {
        this.field_avator = field_avator;
    }

    public Object getField_avator() {
        return field_avator;
    }

    public void setField_nickname(String field_nickname) {
        this.field_nickname = field_nickname;
    }

    public String getField_nickname() {
        return field_nickname;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Stores its id argument as uid.
     */
    public void setUid(String id) {
        this.uid = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

}
