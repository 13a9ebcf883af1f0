/*
 * Plain holder for one comment with no behaviour; every field is a String, including ids such as
 * cid and nid and parent_ fields describing the comment linked by parent_cid.
 */
package com.ez08.module.qz17.model;

public class FriendGroupItemCommentModel {
    // 评论实体
    public String username;
    public String comment;
    public String field_avator;
    public String field_nickname;
    public String time;
    public String cid;
    public String email;
    public String comnment_uid;
    public String nid;
    public String parent_cid;
    public String parent_field_nickname;
    public String parent_field_avator;
}
