package com.ez08.module.qz17.model;

/**
 * Ids and flags such as rid and is_oneway are all Strings. elaboration and the flags list are
 * Object so any JSON shape is accepted.
 */
public class FollowSucModel {
    public String machine_name;
    public String name;
    public String name_capitalized;
    public String plural_name;
    public String plural_name_capitalized;
    public String reverse_name;
    public String reverse_name_capitalized;
    public String reverse_plural_name;
    public String reverse_plural_name_capitalized;
    public String is_oneway;
    public String is_reciprocal;
    public String requires_approval;
    public String expires_val;
    public String rtid;
    public Object elaboration;
    public String created;
    public String changed;
    public Object flags;
    public String approved;
    public String requester_id;
    public String requestee_id;
    public String rid;
}
