/*
 * Mutable holder of four account strings, id, nickname, gender and avatar_hd, each read and
 * written only through its own getter and setter, with no validation.
 */
package com.ez08.module.bind;

/**
 * 微博账号信息：来自授权返回的用户资料
 */
public class WeiboModel {
    /**
     * Every field starts null and stays so until its setter runs.
     */
    private String id;
    private String nickname;
    private String gender;
    private String avatar_hd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public void setAvatar_hd(String avatar_hd) {
        this.avatar_hd = avatar_hd;
    }
}
