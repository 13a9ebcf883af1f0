package com.ez08.module.zone.model;

/**
 * Holds one user's name, uid and picture, all as strings.
 */
public class FriendGroupItemPraiseModel {
    public String name;
    public String uid;
    public String picture;
}
