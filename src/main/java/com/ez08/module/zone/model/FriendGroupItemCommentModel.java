/*
 * Holds one comment as strings for ids, author, parent author, text and time, plus two department
 * lists. commentUserDepart holds plain strings, while commentUserDepartID holds nested objects
 * that each wrap one tid.
 */
package com.ez08.module.zone.model;

import java.util.List;

public class FriendGroupItemCommentModel {

    /**
     * Nid : 1709768
     * commentID : 1174926
     * ParentCid : 0
     * commentAuthor :
     * authorPic :
     * comnmentAuthorUid : 26
     * commentUserDepart : [""]
     * commentUserDepartID : [{"tid":"15"}]
     * comment : 和谁哇
     * parentAuthor :
     * parentAuthorUid :
     * parentAuthorPic :
     * time : 16小时前
     */

    public String Nid;
    public String commentID;
    public String ParentCid;
    public String commentAuthor;
    public String authorPic;
    public String comnmentAuthorUid;
    public List<String> commentUserDepart;
    public String comment;
    public String parentAuthor;
    public String parentAuthorUid;
    public String parentAuthorPic;
    public String time;
    /**
     * Elements are objects, not bare strings, so each tid is read through the nested bean.
     */
    public List<CommentUserDepartIDBean> commentUserDepartID;

    /**
     * Wraps one tid string, matching an element shaped like {"tid":"15"} in commentUserDepartID.
     */
    public static class CommentUserDepartIDBean {
        /**
         * tid : 15
         */

        public String tid;
    }
}
