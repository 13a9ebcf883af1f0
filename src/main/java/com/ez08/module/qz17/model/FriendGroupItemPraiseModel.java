/*
 * Plain holder of three String fields: uid, name and picture.
 */
package com.ez08.module.qz17.model;

public class FriendGroupItemPraiseModel {

    // 点赞数据

    public String uid;
    public String name;
    public String picture;
}
