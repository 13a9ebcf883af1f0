/*
 * Holds one user entry with its uid, username, nickname and avatar URL, and exposes the username
 * through EZContactsInterface.getWords.
 */
package com.ez08.module.auth.model;

import android.text.TextUtils;

import com.ez08.module.chat.EZContactsInterface;

public class BlackTable implements EZContactsInterface {

    /**
     * uid : 1
     * username : admin
     * field_nickname :
     * field_user_avatar : http://files.example:8000/exchangedata/pictures/picture-1424165392258-11492096.png
     */

    public String uid;
    public String username;
    public String field_nickname;
    public String field_user_avatar;

    /**
     * Matches only a non-empty uid equal to this one, so isIn("") is false even when this uid is
     * empty.
     */
    public boolean isIn(String uid){
        return !TextUtils.isEmpty(uid) && TextUtils.equals(uid,this.uid);
    }

    @Override
    public String getWords() {
        return username;
    }
}
