/*
 * Stores and reads chat user records in the chat_user_info table through one shared IMDBHelper.
 * Callers get the single EntityDao from getInstance. insertUser looks the user up by id first,
 * then either updates the existing row or inserts a new one; both paths write the columns built by
 * getUserMap. Each row is tagged with the logged-in account's id, which getFriends filters on.
 */
package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.bean.EzUser;

import java.util.ArrayList;
import java.util.List;

public class EntityDao {

    private static EntityDao mDao;
    /**
     * This is static and set in the constructor, which runs only once, so the helper comes from
     * the first context passed in.
     */
    private static IMDBHelper mHelper;

    private EntityDao(Context context) {
        mHelper = IMDBHelper.getInstance(context);
    }

    /**
     * After the first call, the context argument is ignored.
     */
    public static EntityDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new EntityDao(context);
        }
        return mDao;
    }

    public boolean insertUser(EzUser user) {
        // The lookup decides between update and insert, so a uid that is already stored is updated
        // rather than added a second time.
        EzUser temp = getUserInfo(user.getUid());
        boolean result;
        if (temp != null) {
            result = updateUserInfo(user);
        } else {
            result = mHelper.insert("chat_user_info", null, getUserMap(user));
            mHelper.close();
        }
        return result;
    }

    // The "mute" column holds the user id
    public boolean deleteUser(String uid) {
        boolean result = mHelper.delete("chat_user_info", "mute = ?", new String[]{uid});
        mHelper.close();
        return result;
    }

    public boolean updateUserInfo(EzUser user) {
        String uid = user.getUid();
        boolean result = mHelper.update("chat_user_info", getUserMap(user),
                "mute=?", new String[]{uid});
        return result;
    }

    public EzUser getUserInfo(String uid) {
        EzUser user = null;
        // sqlEscapeString quotes the value and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        // A null uid becomes the text 'null'.
        String sql = "select * from chat_user_info where mute = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
        Cursor cursor = mHelper.rawQuery(sql, null);
        // Only the first matching row is read.
        if (cursor != null && cursor.moveToNext()) {
            user = new EzUser(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    public List<EzUser> getFriends(String loginUid) {
        String sql = "select * from chat_user_info where login_uid = " + DatabaseUtils.sqlEscapeString(String.valueOf(loginUid)) +
                " and relationship= '0'";
        Cursor cursor = mHelper.rawQuery(sql, null);
        List<EzUser> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EzUser user = new EzUser(cursor);
                // Rows that lack a uid or a nick name are skipped.
                if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getNickName())) {
                    list.add(user);
                }
            }
            cursor.close();
        } else {
            // A null cursor yields null, while no matching rows yields an empty list.
            list = null;
        }
        return list;
    }

    public ContentValues getUserMap(EzUser user) {
        ContentValues values = new ContentValues();
        values.put("mute", user.getUid());
        values.put("avatar", user.getPicture());
        values.put("name", user.getName());
        values.put("nick_name", user.getNickName());
        values.put("phone_number", user.getPhoneNumber());
        // This comes from the current login, not from the user object, so an update also re-tags
        // the row to that account.
        values.put("login_uid", EzAuthHelper.getUid());
        values.put("raw", user.getData());
        values.put("relationship", user.getRelationShip());
        return values;
    }

}
