/*
 * Carries one image-and-text item with its text, author, counters and image, tag and mention
 * lists, and passes between Android components as a Parcelable. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order and types. A new field means
 * changing both in step. The public no-argument constructor leaves every field at its default for
 * code that fills fields directly.
 */
package com.ez08.module.qz17.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FriendGroupItemModel implements Parcelable {
    // 图文实体
    public String field_qz_text;
    public String field_qz_visibility;
    public String field_qz_recipient_type;
    public String field_qz_recipient_id;
    public String field_qz_recipient_action;
    public String field_user_title;
    public String field_qz_data;
    public String time;
    public String comment_cnt;
    public String flag_cnt;
    public String uid;
    /**
     * The only int among the scalar fields; it is parceled with writeInt and readInt, and all the
     * others are parceled as strings or string lists.
     */
    public int is_flagged;
    public String field_nickname;
    public String username;
    public String field_avator;
    public String email;
    public String nid;
    public String title;
    public String author_role;

    public String topic;

    public List<String> field_qz_image;
    public List<String> field_qz_image_medium;

    public List<String> field_qz_tags;
    public List<String> field_qz_foldtags;
    public List<String> field_qz_at;


    /**
     * Android unparcels instances through this static CREATOR; newArray only allocates an array of
     * null slots.
     */
    public static final Creator<FriendGroupItemModel> CREATOR = new Creator<FriendGroupItemModel>() {
        @Override
        public FriendGroupItemModel createFromParcel(android.os.Parcel in) {
            return new FriendGroupItemModel(in);
        }

        @Override
        public FriendGroupItemModel[] newArray(int size) {
            return new FriendGroupItemModel[size];
        }
    };

    public FriendGroupItemModel() {};

    protected FriendGroupItemModel(android.os.Parcel in) {
        field_qz_text = in.readString();
        field_qz_visibility = in.readString();
        field_qz_recipient_type = in.readString();
        field_qz_recipient_id = in.readString();
        field_qz_recipient_action = in.readString();
        field_user_title = in.readString();
        field_qz_data = in.readString();
        time = in.readString();
        comment_cnt = in.readString();
        flag_cnt = in.readString();
        is_flagged = in.readInt();
        field_nickname = in.readString();
        username = in.readString();
        field_avator = in.readString();
        // uid is read after field_avator, not in declaration order; writeToParcel uses the same
        // order, and that match is what keeps the fields aligned.
        uid = in.readString();
        email = in.readString();
        nid = in.readString();
        title = in.readString();
        author_role = in.readString();
        topic = in.readString();
        // A list written as null comes back null and an empty list comes back empty, so readers
        // see the same null-or-empty state.
        field_qz_image = in.createStringArrayList();
        field_qz_image_medium = in.createStringArrayList();
        field_qz_tags = in.createStringArrayList();
        field_qz_foldtags = in.createStringArrayList();
        field_qz_at = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(field_qz_text);
        dest.writeString(field_qz_visibility);
        dest.writeString(field_qz_recipient_type);
        dest.writeString(field_qz_recipient_id);
        dest.writeString(field_qz_recipient_action);
        dest.writeString(field_user_title);
        dest.writeString(field_qz_data);
        dest.writeString(time);
        dest.writeString(comment_cnt);
        dest.writeString(flag_cnt);
        dest.writeInt(is_flagged);
        dest.writeString(field_nickname);
        dest.writeString(username);
        dest.writeString(field_avator);
        dest.writeString(uid);
        dest.writeString(email);
        dest.writeString(nid);
        dest.writeString(title);
        dest.writeString(author_role);
        dest.writeString(topic);
        dest.writeStringList(field_qz_image);
        dest.writeStringList(field_qz_image_medium);
        dest.writeStringList(field_qz_tags);
        dest.writeStringList(field_qz_foldtags);
        dest.writeStringList(field_qz_at);
    }

}
