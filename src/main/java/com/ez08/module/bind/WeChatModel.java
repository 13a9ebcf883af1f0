/*
 * A bean of a WeChat account: seven string fields, each with a getter and setter, and no logic.
 * The fields have the lower-case names of the JSON keys they are filled from by name. Renaming a
 * field would leave it null after parsing.
 */
package com.ez08.module.bind;

/**
 * 微信账号信息：来自授权返回或用户 JSON 的 "wechat" 对象（Gson 按字段名映射）
 */
public class WeChatModel {
    private String unionid;
    private String nickname;
    /**
     * Kept as a string in whatever form the source sends it, not turned into a number or enum.
     */
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
