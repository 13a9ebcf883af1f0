package com.ez08.module.zone.model;

/**
 * Field names repeat the payload keys listed below letter for letter; the sample also lists keys
 * that have no field here.
 */
public class FollowSucModel {
    /**
     * rtid : 5
     * rid : 5
     * name : follow
     * requester_id : 26
     * requestee_id : 33
     * name_capitalized : 账户
     * plural_name : 账户
     * plural_name_capitalized : 复数形式名称
     * reverse_name : 账户
     * reverse_name_capitalized : 账户
     * reverse_plural_name : 复数形式名称
     * reverse_plural_name_capitalized : 账户
     * machine_name :
     * requires_approval : ON
     * user_unblock :
     * expires_val : ON
     * max_relationships :
     * max_per_user :
     * max_per_requestee :
     * is_reciprocal : ON
     * flags : [{"name":"user_initiate_multiple","flag_id":"14"},{"name":"elaboration"}]
     * is_oneway : ON
     * approved : 0
     * created : 1465185524
     * changed : 1465185524
     * elaboration :
     */


    public String rtid;
    /**
     * Every id, flag and timestamp is held as a String, for example approved as "0", so callers
     * parse values themselves. Only elaboration and the flags list are not.
     */
    public String rid;
    public String name;
    public String requester_id;
    public String requestee_id;
    public String name_capitalized;
    public String plural_name;
    public String plural_name_capitalized;
    public String reverse_name;
    public String reverse_name_capitalized;
    public String reverse_plural_name;
    public String reverse_plural_name_capitalized;
    public String machine_name;
    public String requires_approval;
    public String expires_val;
    public String is_reciprocal;
    public String is_oneway;
    public String approved;
    public String created;
    public String changed;
    /**
     * elaboration and flags are typed Object, so they hold whatever value shape arrives, including
     * an empty one or the array of flag objects.
     */
    public Object elaboration;
    public Object flags;
}
