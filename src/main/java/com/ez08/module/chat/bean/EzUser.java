/*
 * Holds one contact or group member and loads it from three sources: a local database row through
 * the Cursor constructor, server JSON through getUsers and getFriendUsers, and IMDao lookups. The
 * Cursor constructor fills both the inherited mFields map, keyed by the KEY_ constants, and this
 * class's own fields. The JSON parsers set only the own fields. The database helpers pass through
 * to the IMDao singleton for the given Context. As a forward target, a user always reports that it
 * is not a chat.
 */
package com.ez08.module.chat.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.module.chat.database.IMDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息Model，用来存用户信息
 */
public class EzUser extends EzDrupalUser implements Serializable, ForwardActivity.IForward{
    /**
     * Set only by getUsers, from field_ezd_role; the other loaders leave it null.
     */
    private String role;
    private String sortLetters;
    private String data;
    private String relationShip;
    private String uid;
    private String name;
    private String picture;
    /**
     * The Cursor constructor falls back to name when this is empty.
     */
    private String nickName;
    private String phoneNumber;
    /**
     * Only the setter writes this field; the Cursor constructor puts login_uid into the inherited
     * map but not here.
     */
    private String loginUid;
    
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getLoginUid() {
		return loginUid;
	}

	public void setLoginUid(String loginUid) {
		this.loginUid = loginUid;
	}

	@Override
	public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A user is a forward target that is not a chat, so isChat is false and getChatId returns
     * null.
     */
    @Override
    public boolean isChat() {
        return false;
    }

    @Override
    public String getChatId() {
        return null;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

	/**
	 * Receives a single EzUser result.
	 */
	public static interface UserCallback{
		void callback(EzUser user);
	}
    
    /**
     * Keys under which the Cursor constructor stores column values in the inherited mFields map.
     */
    public static final String KEY_PHONE_NUMBER="phoneNumber";
    public static final String KEY_RAW="raw";
    public static final String KEY_AVATAR="avatar";
    public static final String KEY_NAME="name";
    public static final String KEY_NICK_NAME="nickName";
    public static final String KEY_RELATION_SHIP="relationShip";
    public static final String KEY_LOGIN_UID="loginUid";
    public static final String KEY_UID="uid";
    public static final String RELATIONSHIP_FOLLOW="0";
    
    public EzUser(){
    	
    }
    
    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. login_uid, phone_number and raw go only into the map, not into fields. For example,
     * name "Li" with an empty nick_name gives nickName "Li".
     */
    public EzUser(Cursor cursor) {
    		mFields.put(KEY_UID, cursor.getString(cursor.getColumnIndex("mute")));
	    	mFields.put(KEY_LOGIN_UID, cursor.getString(cursor.getColumnIndex("login_uid")));
	    	mFields.put(KEY_AVATAR, cursor.getString(cursor.getColumnIndex("avatar")));
	    	mFields.put(KEY_NAME, cursor.getString(cursor.getColumnIndex("name")));
	    	mFields.put(KEY_NICK_NAME, cursor.getString(cursor.getColumnIndex("nick_name")));
	    	mFields.put(KEY_PHONE_NUMBER, cursor.getString(cursor.getColumnIndex("phone_number")));
	    	mFields.put(KEY_RAW, cursor.getString(cursor.getColumnIndex("raw")));
	    	mFields.put(KEY_RELATION_SHIP, cursor.getString(cursor.getColumnIndex("relationship")));
    	uid = cursor.getString(cursor.getColumnIndex("mute"));
        picture = cursor.getString(cursor.getColumnIndex("avatar"));
        nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        // TextUtils.isEmpty treats both null and "" as empty.
        if(TextUtils.isEmpty(nickName)){
        	nickName = name;
        }
        relationShip = cursor.getString(cursor.getColumnIndex("relationship"));
    }
    
    /**
     * Looks the user up through the IMDao singleton bound to the given context.
     */
    public static EzUser getUserInfo(String uid,Context context){
    	IMDao imDao = IMDao.getInstance(context);
		return imDao.getUserInfo(uid);
    }
    
    /**
     * Writes this object through IMDao; insertUserInfo differs only in calling insertUser.
     */
    public void updateUserInfo(Context context){
		IMDao imDao = IMDao.getInstance(context);
		imDao.updateUserInfo(this);
    }
    
    public void insertUserInfo(Context context){
		IMDao imDao = IMDao.getInstance(context);
		imDao.insertUser(this);
    }
    
    /**
     * Returns the friends of loginUid as stored by IMDao.
     */
    public static List<EzUser> getFriends(String loginUid,Context context){
		IMDao imDao = IMDao.getInstance(context);
		return imDao.getFriends(loginUid);
    }
    
    /**
     * 
     * 方法名称:getUsers
     * 描述: 构建用户数据
     * @param json
     * @return
     */
    public static List<EzUser> getUsers(String json) {
    	
        // Returns an empty list, never null, when json is not a JSON array, because the
        // JSONException is printed and swallowed. Elements that are not objects are skipped.
        // optString yields "" for missing keys, so a user without a nickname or uid still appears,
        // with empty strings. Name and nickName both come from field_ezd_nickname.
        List<EzUser> users = new ArrayList<EzUser>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    EzUser user = new EzUser();
                    user.setName(object.optString("field_ezd_nickname"));
                    user.setNickName(object.optString("field_ezd_nickname"));
                    user.setUid(object.optString("uid"));
                    user.setRole(object.optString("field_ezd_role"));
                    String url = object.optString("field_user_avatar");
                    // An avatar with no value arrives as the literal text "[]"; picture then stays
                    // null instead of holding that text.
                    if(!"[]".equals(url)){
                        user.setPicture(url);
                    }
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return users;
    }


    /**
     * 获取好友列表
     */
    public static List<EzUser> getFriendUsers(String json) {
        // Same parsing as getUsers, but the nickname comes from field_nickname and no role is set.
        List<EzUser> users = new ArrayList<EzUser>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    EzUser user = new EzUser();
                    user.setName(object.optString("field_nickname"));
                    user.setNickName(object.optString("field_nickname"));
                    user.setUid(object.optString("uid"));
                    String url = object.optString("field_user_avatar");
                    if(!"[]".equals(url)){
                        user.setPicture(url);
                    }
                    users.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return users;

    }


    public static void getUserInfo(String uid, Context preAvctivity,
            UserCallback call) {
        
    }
    
    private static String getUndValue(JSONObject object,String key){
    	return object.optJSONObject(key).optJSONArray("und").optJSONObject(0).optString("value");
    }

    

}
