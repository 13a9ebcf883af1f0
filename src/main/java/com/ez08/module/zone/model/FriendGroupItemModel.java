/*
 * Holds one circle post, its author, images, tags and like state, and copies it through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle fields in the same order, and
 * CREATOR connects the Parcel constructor to the framework.
 */
package com.ez08.module.zone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * dec:好友圈帖子model
 */
public class FriendGroupItemModel implements Parcelable {
    //用户公司名称
    public String usercompany;
    //用户公司邮箱
    public String useremail;
    //帖子主要文字内容
    public String contentText;
    //发帖用户id
    public String userIdText;
    //发帖用户名称
    public String userNameText;
    //发帖用户头像名称
    public String userHeaderImageName;
    //评论者数量
    public String CommentCnt;
    //发帖时间
    public String time;
    //帖子nid
    public String nid;
    //标题
    public String title;
    //图片集合
    public List<String> imageArray;
    //原图
    public List<String> imageArrayOriginal;
    //部门标签
    public List<String> departmentMarkText;
    //兴趣标签
    public List<String> interestMarkText;
    //标签
    public List<String> userdepart;
    /**
     * Defaults to 1 for a new instance, but a copy rebuilt from a Parcel takes whatever int was
     * written, so changes made before parceling survive.
     */
    public int type = 1;
    //点赞
    public String FlagCounter;
    //是否点赞
    public int isFlagged;
    /**
     * Leaves every field null or zero except type, which keeps its default of 1.
     */
    public FriendGroupItemModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: ten strings, five string lists, the int
     * type, the FlagCounter string, then the int isFlagged. Adding, removing or reordering a field
     * on only one side shifts every later read and fills fields with the wrong values.
     */
    protected FriendGroupItemModel(Parcel in) {
        usercompany = in.readString();
        useremail = in.readString();
        contentText = in.readString();
        userIdText = in.readString();
        userNameText = in.readString();
        userHeaderImageName = in.readString();
        CommentCnt = in.readString();
        time = in.readString();
        nid = in.readString();
        title = in.readString();
        // A list written as null comes back as null here, not as an empty list, so readers must
        // still check for null.
        imageArray = in.createStringArrayList();
        imageArrayOriginal = in.createStringArrayList();
        departmentMarkText = in.createStringArrayList();
        interestMarkText = in.createStringArrayList();
        userdepart = in.createStringArrayList();
        type = in.readInt();
        FlagCounter = in.readString();
        isFlagged = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usercompany);
        dest.writeString(useremail);
        dest.writeString(contentText);
        dest.writeString(userIdText);
        dest.writeString(userNameText);
        dest.writeString(userHeaderImageName);
        dest.writeString(CommentCnt);
        dest.writeString(time);
        dest.writeString(nid);
        dest.writeString(title);
        dest.writeStringList(imageArray);
        dest.writeStringList(imageArrayOriginal);
        dest.writeStringList(departmentMarkText);
        dest.writeStringList(interestMarkText);
        dest.writeStringList(userdepart);
        dest.writeInt(type);
        dest.writeString(FlagCounter);
        dest.writeInt(isFlagged);
    }

    /**
     * Android looks up this public static field to rebuild instances; newArray returns an array
     * whose slots are all null.
     */
    public static final Creator<FriendGroupItemModel> CREATOR = new Creator<FriendGroupItemModel>() {
        @Override
        public FriendGroupItemModel createFromParcel(Parcel in) {
            return new FriendGroupItemModel(in);
        }

        @Override
        public FriendGroupItemModel[] newArray(int size) {
            return new FriendGroupItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }
}
