/*
 * Plain holder for a user's profile: name, nickname, picture, login and access times, company,
 * contact details, departments, signature, creation date and uid. Every field starts null. picture
 * is an Object, so callers must check its type before use.
 */
package com.ez08.module.qz17.model;

import java.util.List;

public class GroupUserInfoModel {
    /**
     * name
     */
    public String name;
    /**
     * nickname
     */
    public String nickname;
    /**
     * picture
     */
    public Object picture;
    /**
     * lastlogin
     */
    public String lastlogin;
    /**
     * lastaccess
     */
    public String lastaccess;
    /**
     * company
     */
    public String company;
    /**
     * mobile
     */
    public String mobile;
    /**
     * email
     */
    public String email;
    /**
     * Userdepart
     */
    public List<String> Userdepart;
    /**
     * signature
     */
    public String signature;
    /**
     * Createdate
     */
    public String Createdate;
    /**
     * Uid
     */
    public String Uid;
}
