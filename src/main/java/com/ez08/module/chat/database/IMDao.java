/*
 * Stores and queries the chat module's local SQLite data through one shared IMDBHelper, across
 * three tables: message rows in chat_message_history, conversation rows in chat_info and contact
 * rows in chat_user_info. Callers get the single instance from getInstance. Many queries add a
 * login_uid condition from EzAuthHelper.getUid(), which limits them to the signed-in account's
 * rows. A message has a temp_id before it is sent and a server msg_id after, and chat_info rows
 * likewise have chat_id and temp_id, so many lookups match either. Writes build their
 * ContentValues through getMsgMap, getChatInfoMap or getUserMap, and several of them close the
 * helper afterwards.
 */
package com.ez08.module.chat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMDao
{

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile IMDao mDao;
	/**
	 * Static and set by the constructor, so every method of the singleton shares this helper.
	 */
	private static IMDBHelper mHelper;

	private IMDao(Context context)
	{
		mHelper = IMDBHelper.getInstance(context);
	}

	/**
	 * Only the first call's context is used, to build the helper. Later calls ignore their
	 * argument and return the same instance.
	 */
	public static IMDao getInstance(Context context)
	{
		if (mDao == null)
		{
			synchronized (IMDao.class)
			{
				if (mDao == null)
				{
					mDao = new IMDao(context);
				}
			}
		}
		return mDao;
	}

	/**
	 * Removes the signed-in account's conversations and messages. Other accounts' rows and the
	 * chat_user_info table stay as they are.
	 */
	public void clearChatHistory()
	{
		mHelper.delete("chat_info", "login_uid=?", new String[] { EzAuthHelper.getUid() });
		mHelper.delete("chat_message_history", "login_uid=?", new String[] { EzAuthHelper.getUid() });
	}

	/**
	 * Returns false without writing anything when the msg_id is already stored for this login.
	 * Otherwise it inserts the row and moves the chat's latest_msg_time to a time taken from
	 * temp_id. Example: temp_id "T12345" gives 12345. An empty temp_id gives "T" plus the current
	 * millis. A temp_id containing a dot is replaced by "T" + create_time + "000", so create_time
	 * 42 gives 42000. The latest_msg_time update runs even when the insert fails, and it matches
	 * chat_id under any login.
	 */
	public boolean insertMsg(EzChatMessage msg)
	{
		if (isMsgIdExists(msg.getMsg_id()))
		{
			return false;
		}
		else
		{
			ContentValues cv = getMsgMap(msg);
			long result = mHelper.insertMsg(null, cv);
			String temp_id = msg.getTemp_id();
			if (TextUtils.isEmpty(temp_id)) temp_id = "T" + System.currentTimeMillis();
			if (temp_id.contains("."))
			{
				temp_id = "T" + msg.getCreate_time() + "000";
			}
			// substring(1) drops the leading "T"; any other non-digit text would make parseLong
			// throw NumberFormatException.
			long localMsgCreateTime = Long.parseLong(temp_id.substring(1));

			ContentValues cv2 = new ContentValues();
			cv2.put("latest_msg_time", localMsgCreateTime);
			mHelper.update("chat_info", cv2, "chat_id=?", new String[] { msg.getChat_id() });

			// The helper's insert returns a row id, or -1 when SQLite reports failure.
			return result!=-1;
		}
	}

	/**
	 * Only the row count is checked; the rows themselves are never read.
	 */
	public boolean isMsgIdExists(String msgid)
	{
		String sql = "select * from chat_message_history where msg_id = ? and login_uid = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(msgid), String.valueOf(EzAuthHelper.getUid()) });
		if (cursor.getCount() <= 0)
		{
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	public boolean deleteMsg(String msgId)
	{
		boolean result = mHelper.delete("chat_message_history", "msg_id=? and login_uid=?",
				new String[] { msgId, EzAuthHelper.getUid() });
		return result;
	}

	/**
	 * Closes the shared helper after the delete, so the next call goes through it again.
	 */
	public boolean clearChatMsg(String chatId)
	{
		boolean result = mHelper.delete("chat_message_history", "chat_id=? and login_uid=?",
				new String[] { chatId, EzAuthHelper.getUid() });
		mHelper.close();
		return result;
	}

	/**
	 * Moves every message stored under a temporary chat id over to the real chat id, for every
	 * login, because the filter has no login_uid.
	 */
	public void updateMsgChatId(String tempId, String chatId)
	{
		ContentValues cv = new ContentValues();
		cv.put("chat_id", chatId);
		mHelper.update("chat_message_history", cv, "chat_id=?", new String[] { tempId });
	}

	/**
	 * Deletes messages filed under either id, but deletes the chat_info row only by chatId. The
	 * result reflects only that second delete.
	 */
	public boolean deleteChat(String chatId, String tempId)
	{
		mHelper.delete("chat_message_history", "(chat_id=? or chat_id=?) and login_uid=?",
				new String[] { chatId, tempId, EzAuthHelper.getUid() });
		return mHelper.delete("chat_info", "chat_id=? and login_uid=?", new String[] { chatId,
				EzAuthHelper.getUid() });
	}

	/**
	 * Expects a chat_info row to exist for chatId under the current login, since getChatInfo
	 * returns null otherwise. It rewrites the whole row through updateChatInfo with the count
	 * raised by one.
	 */
	public void addUnreadNumber(String chatId)
	{
		EzChatInfo info = getChatInfo(chatId);
		int unreadNum = info.getUnreadNum();
		Log.e("unread", new StringBuilder().append(unreadNum).toString());
		unreadNum++;
		info.setUnreadNum(unreadNum);
		updateChatInfo(info);
	}

	/**
	 * Returns messages filed under either the real or the temporary chat id, in insertion order by
	 * _id. Returns null only when the helper gives no cursor.
	 */
	public List<EzChatMessage> getChatHistory(String loginUid, String chat_id, String chatTempId)
	{
		List<EzChatMessage> temp = null;
		String sql = "select * from chat_message_history where login_uid= ? and (chat_id= ? or chat_id= ?) order by _id asc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid), String.valueOf(chat_id), String.valueOf(chatTempId) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
			cursor.close();
		}
		return temp;
	}

	/**
	 * Reads a page of 10 rows ending curSize rows before position count, where count is the chat's
	 * unread_number from chat_info. Example: count 35 and curSize 10 give offset 15, which returns
	 * rows 16 to 25. SQLite treats a negative offset as zero.
	 */
	public List<EzChatMessage> getChatHistory(String loginUid, String chat_id, String chatTempId, int curSize)
	{
		List<EzChatMessage> temp = null;

		int count = getChatUnreadMessageNum(chat_id);
		String sql = "select * from chat_message_history where login_uid= ? and (chat_id= ? or chat_id= ?)"
				+ "order by _id asc " + "limit " + 10 + " offset " + (count - curSize - 10);

		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid), String.valueOf(chat_id), String.valueOf(chatTempId) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
			cursor.close();
		}
		return temp;
	}

	/**
	 * Unlike the overloads above, this one ignores temp ids and orders by create_time rather than
	 * _id.
	 */
	public List<EzChatMessage> getChatHistory(String loginUid, String chat_id)
	{
		List<EzChatMessage> temp = null;
		String sql = "select * from chat_message_history where login_uid= ? and chat_id= ? order by create_time asc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid), String.valueOf(chat_id) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
			cursor.close();
		}
		return temp;
	}

	/**
	 * Counts messages whose contain_pic is 1, 2 or 3 in this chat, for all logins.
	 */
	public int getMediaNumber(String chatId)
	{
		String sql = "select * from chat_message_history where chat_id=? and (contain_pic= 1 or contain_pic= 2 or contain_pic= 3)";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId) });
		if (cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * Counts messages with annotation=1 in this chat; getAnnotationMessages reads the same rows
	 * for one login.
	 */
	public int getCollectionNumber(String chatId)
	{
		String sql = "select * from chat_message_history where chat_id=? and annotation= 1";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId) });
		if (cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	/**
	 * Marks a pending message as sent, matched by its temp_id. It stores state 1 and the msg_id,
	 * create_time and msg JSON that the server returned.
	 */
	public boolean updateMsgStateToSuccess(String temp_id, long ltime, String msgId, String msgJson)
	{
		ContentValues values = new ContentValues();
		values.put("state", 1);
		values.put("msg_id", msgId);
		values.put("create_time", ltime);
		values.put("msg", msgJson);
		return mHelper.update("chat_message_history", values, "temp_id=?", new String[] { temp_id + "" });
	}

	/**
	 * Sets state 0. getFailedMessage later selects exactly these rows.
	 */
	public boolean updateMsgStateToFailed(String temp_id)
	{
		ContentValues values = new ContentValues();
		values.put("state", 0);
		return mHelper.update("chat_message_history", values, "temp_id=?", new String[] { temp_id + "" });
	}

	/**
	 * Sets notified=1, which takes the row out of getNotNotifiedAndUnreadMessages.
	 */
	public boolean updateMsgStateToNotified(String msgId)
	{
		ContentValues values = new ContentValues();
		values.put("notified", 1);
		return mHelper.update("chat_message_history", values, "msg_id=?", new String[] { msgId + "" });
	}

	/**
	 * Overwrites the whole msg column with the given text, matched by msg_id.
	 */
	public boolean updateMsgAttachment(String id, String attachment)
	{
		ContentValues values = new ContentValues();
		values.put("msg", attachment);
		return mHelper.update("chat_message_history", values, "msg_id=?", new String[] { id });
	}

	/**
	 * Scans every stored message of chatid. It deletes, through EzChatHelper.deleteMessage, each
	 * message whose attachment has mime "verify", data.chatid equal to verityid, and data.flagl
	 * "0". Nothing is returned.
	 */
	public void isUnReadVerityExist(String chatid, String verityid)
	{
		String sql = "select * from chat_message_history where chat_id=?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatid) });
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				String msg = message.getMsg();
				if (msg != null)
				{
					try
					{
						JSONObject mainJb = new JSONObject(msg).optJSONObject("attachment");
						if (mainJb != null)
						{
							String mimeType = mainJb.optString("mime");
							if (!TextUtils.isEmpty(mimeType) && mimeType.equals("verify"))
							{
								JSONObject dataObject = mainJb.optJSONObject("data");
								String id = dataObject.optString("chatid");
								String flagl = dataObject.optString("flagl");
								if (!TextUtils.isEmpty(id) && id.equals(verityid) && flagl.equals("0"))
								{
									EzChatHelper.deleteMessage(message);

								}
							}
						}
					}
					catch (JSONException e)
					{
						// A message whose msg is not valid JSON is logged and skipped, and the
						// scan goes on.
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}
	}

	/**
	 * Selects rows with state 2; the only other state values written in this code are 0 (failed)
	 * and 1 (sent).
	 */
	public List<EzChatMessage> getUnreadMessages(String loginUid)
	{
		List<EzChatMessage> temp = null;
		String sql = "select * from chat_message_history where login_uid= ? and state = 2";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
			cursor.close();
		}
		return temp;
	}

	/**
	 * Same as getUnreadMessages, but drops rows already marked by updateMsgStateToNotified.
	 */
	public List<EzChatMessage> getNotNotifiedAndUnreadMessages(String loginUid)
	{
		List<EzChatMessage> temp = null;
		String sql = "select * from chat_message_history where login_uid= ? and state = 2 and notified=0";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
			cursor.close();
		}
		return temp;
	}

	/**
	 * Works as an upsert keyed by uid: it updates when getUserInfo finds a row and inserts
	 * otherwise. Only the insert branch closes the helper.
	 */
	public boolean insertUser(EzUser user)
	{
		EzUser temp = getUserInfo(user.getUid());
		if (temp != null)
		{
			return updateUserInfo(user);
		}
		else
		{
			boolean result = mHelper.insert("chat_user_info", null, getUserMap(user));
			mHelper.close();
			return result;
		}
	}

	/**
	 * The uid is matched against the mute column, because getUserMap stores the user's uid there.
	 */
	public boolean deleteUser(String uid)
	{
		boolean result = mHelper.delete("chat_user_info", "mute = ?", new String[] { uid });
		mHelper.close();
		return result;
	}

	/**
	 * Rewrites every mapped column of the row whose mute column holds this uid.
	 */
	public boolean updateUserInfo(EzUser user)
	{
		String uid = user.getUid();
		boolean result = mHelper.update("chat_user_info", getUserMap(user),
				"mute=?", new String[] { uid });
		return result;
	}

	/**
	 * Looks the user up by uid across all logins and returns the first match, or null.
	 */
	public EzUser getUserInfo(String uid)
	{
		EzUser user = null;
		String sql = "select * from chat_user_info where mute = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(uid) });
		if (cursor != null && cursor.moveToNext())
		{
			user = new EzUser(cursor);
		}
		if (cursor != null) cursor.close();
		return user;
	}

	/**
	 * Keeps only rows with relationship '0' and skips any row missing a uid or nickname. Returns
	 * null only when there is no cursor.
	 */
	public List<EzUser> getFriends(String loginUid)
	{
		String sql = "select * from chat_user_info where login_uid = ? and relationship= '0'";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		List<EzUser> list = new ArrayList<EzUser>();
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				EzUser user = new EzUser(cursor);
				if (TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getNickName()))
				{
					continue;
				}
				list.add(user);
			}
			cursor.close();
		}
		else
		{
			list = null;
		}
		return list;
	}

	/**
	 * Returns true only when a new row was inserted. When the chat already exists for this login,
	 * the row is updated and the method returns false.
	 */
	public boolean insertChatInfo(EzChatInfo info)
	{
		if (getChatInfo(info.getChatId()) == null)
		{
			return mHelper.insert("chat_info", null, getChatInfoMap(info));
		}
		else
		{
			updateChatInfo(info);
			return false;
		}
	}

	public boolean deleteChatInfo(String chatId)
	{
		boolean result = mHelper.delete("chat_info", "chat_id = ?", new String[] { chatId });
		mHelper.close();
		return result;
	}

	/**
	 * When no row exists for this login, it inserts and returns true whatever the insert result
	 * was. insertChatInfo calls back here only when the row exists, so the two calls cannot loop.
	 */
	public boolean updateChatInfo(EzChatInfo info)
	{
		String chatId = info.getChatId();
		EzChatInfo info1 = getChatInfo(chatId);
		if (info1 == null)
		{
			insertChatInfo(info);
			return true;
		}

		boolean result = mHelper.update("chat_info", getChatInfoMap(info), "chat_id=? and login_uid=?",
				new String[] { chatId, EzAuthHelper.getUid() });
		return result;
	}

	public boolean updateChatState(String chatId, int state)
	{
		ContentValues cv = new ContentValues();
		cv.put("chat_state", state);
		return updateChatInfo(chatId, cv);
	}

	public boolean updateChatRole(String chatId, String role)
	{
		ContentValues cv = new ContentValues();
		cv.put("role", role);
		return updateChatInfo(chatId, cv);
	}

	public boolean updateChatNickname(String chatId, String nickname)
	{
		ContentValues cv = new ContentValues();
		cv.put("nick_name", nickname);
		return updateChatInfo(chatId, cv);
	}

	/**
	 * Partial update used by the single-field setters below. It touches only the keys present in
	 * cv, for the current login, and then closes the helper.
	 */
	public boolean updateChatInfo(String chatId, ContentValues cv)
	{
		boolean result = mHelper.update("chat_info", cv, "chat_id=? and login_uid=?",
				new String[] { chatId, EzAuthHelper.getUid() });
		mHelper.close();
		return result;
	}

	public boolean setChatMute(String chatId, int status)
	{
		ContentValues cv = new ContentValues();
		cv.put("mute", status);
		return updateChatInfo(chatId, cv);
	}

	/**
	 * Matches by temp_id with no login filter and writes the full map, which includes chat_id.
	 * That lets a temporary row take on its real chat id.
	 */
	public boolean updateChatInfoByTempId(EzChatInfo info)
	{
		String tempId = info.getTempId();
		boolean result = mHelper.update("chat_info", getChatInfoMap(info), "temp_id=?",
				new String[] { tempId });
		mHelper.close();
		return result;
	}

	public EzChatInfo getChatInfo(String chatId)
	{
		EzChatInfo info = null;
		String sql = "select * from chat_info where chat_id = ? and login_uid=?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId), String.valueOf(EzAuthHelper.getUid()) });
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				info = new EzChatInfo(cursor);
				cursor.close();
			}
			else
			{
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * Matches a row by either id for the current login and returns the first one found.
	 */
	public EzChatInfo getChatInfo(String chatId, String tempId)
	{
		EzChatInfo info = null;
		String sql = "select * from chat_info where (chat_id = ? or temp_id=?) and login_uid = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId), String.valueOf(tempId), String.valueOf(EzAuthHelper.getUid()) });
		if (cursor != null && cursor.moveToNext())
		{
			info = new EzChatInfo(cursor);
			cursor.close();
			return info;
		}
		if (cursor != null) cursor.close();
		return null;
	}

	/**
	 * No null check on the cursor here, unlike the other lookups.
	 */
	public EzChatInfo getChatInfoByTempId(String tempId)
	{
		String sql = "select * from chat_info where temp_id = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(tempId) });
		EzChatInfo info = null;
		if (cursor.moveToFirst()) info = new EzChatInfo(cursor);
		cursor.close();
		return info;
	}

	/**
	 * Finds a chat whose comma-separated members list holds exactly the given uids, in any order.
	 * Rows from helper.getChatIdWithUsers are collected into a map keyed by chat_id, so a later
	 * row for the same chat replaces an earlier one. HashMap order decides which match wins. Any
	 * exception is logged and the method returns null.
	 */
	public EzChatInfo getChatInfoByMembers(String[] uids, Context context)
	{
		EzChatInfo info = null;
		IMDBHelper helper = IMDBHelper.getInstance(context);
		Cursor cursor = helper.getChatIdWithUsers(uids);
		Map<String, String> map = new HashMap<String, String>();
		try
		{
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
					String pars = cursor.getString(cursor.getColumnIndex("members"));
					map.put(chatId, pars);
				}
				cursor.close();
			}
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext())
			{
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (!TextUtils.isEmpty(value))
				{
					String[] parUids = value.split(",");
					if (isEqual(parUids, uids))
					{
						// Reloads the full row through getChatInfo, so the match counts only if a
						// chat_info row exists for the current login.
						return getChatInfo(key);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return info;
	}

	public List<EzChatInfo> getChatList(String loginUid)
	{
		List<EzChatInfo> temp = null;
		// group by chat_id folds duplicate rows into one per chat, and the newest activity comes
		// first.
		String sql = "select * from chat_info where login_uid= ? group by chat_id order by latest_msg_time desc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatInfo>();
			while (cursor.moveToNext())
			{
				EzChatInfo info = new EzChatInfo(cursor);
				temp.add(info);
			}
			cursor.close();
		}
		return temp;
	}

	public List<EzChatInfo> getGroupChatList(String loginUid)
	{
		List<EzChatInfo> temp = null;
		String sql = "select * from chat_info where login_uid= ? and is_group = 1 order by latest_msg_time desc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatInfo>();
			while (cursor.moveToNext())
			{
				EzChatInfo info = new EzChatInfo(cursor);
				temp.add(info);
			}
		}
		return temp;
	}

	public List<EzChatMessage> getAnnotationMessages(String loginUid, String chatId)
	{
		List<EzChatMessage> temp = null;
		String sql = "select * from chat_message_history where login_uid= ? and chat_id= ? and annotation=1 order by create_time asc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid), String.valueOf(chatId) });
		if (cursor != null)
		{
			temp = new ArrayList<EzChatMessage>();
			while (cursor.moveToNext())
			{
				EzChatMessage message = new EzChatMessage(cursor);
				temp.add(message);
			}
		}
		return temp;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getChatListAsCursor(String loginUid)
	{
		String sql = "select * from chat_info where login_uid= ? order by create_time desc";
		return mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
	}

	/**
	 * Adds up unread_number over all the login's chats. The aggregate query yields one row even
	 * when the login has no chats.
	 */
	public int getUnreadMessageNum(String loginUid)
	{
		String sql = "select sum(unread_number) as total from chat_info where login_uid= ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(loginUid) });
		int i = 0;
		if (cursor != null && cursor.moveToNext())
		{
			i = cursor.getInt(cursor.getColumnIndex("total"));
		}
		else
		{
			if (cursor != null) cursor.close();
		}
		return i;
	}

	/**
	 * Returns 0 when the chat has no row for this login. The paged getChatHistory uses this value
	 * as the message count.
	 */
	public int getChatUnreadMessageNum(String chatId)
	{
		String sql = "select * from chat_info where chat_id= ? and login_uid = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId), String.valueOf(EzAuthHelper.getUid()) });
		int i = 0;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				i = cursor.getInt(cursor.getColumnIndex("unread_number"));
			}
			cursor.close();
		}
		return i;
	}

	/**
	 * A null or empty chatId is sent as "", which matches only rows whose chat_id is "". The
	 * caller must close the returned cursor.
	 */
	public Cursor getConversationTableCursor(String chatId)
	{
		String sql = "select * from chat_message_history where chat_id = ? and login_uid = ? order by time asc";
		return mHelper.rawQuery(sql, new String[] { TextUtils.isEmpty(chatId) ? "" : chatId, String.valueOf(EzAuthHelper.getUid()) });
	}

	public Cursor getImageCursorByChatId(String chatId)
	{
		String sql = "select * from chat_message_history where chat_id = ? AND filetype=\"0\" AND file is not null AND file!=''";
		return mHelper.rawQuery(sql, new String[] { TextUtils.isEmpty(chatId) ? "" : chatId });
	}

	/**
	 * The author column is returned as stored, from the first message in the chat where it is
	 * non-empty. Returns null when there is none.
	 */
	public String getParticipatorUidsByChatId(String chatId)
	{
		String sql = "select author from chat_message_history where chat_id = ?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId) });
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				String authors = cursor.getString(cursor.getColumnIndex("author"));
				if (!TextUtils.isEmpty(authors)) return authors;
			}
		}
		return null;
	}

	/**
	 * LIKE with wildcards on both sides is a substring match, so uid "12" also matches an author
	 * "112".
	 */
	public Cursor getChatIdWithUser(String uid)
	{
		String sql = "select chat_id from chat_message_history where author LIKE ?";
		return mHelper.rawQuery(sql, new String[] { "%" + uid + "%" });
	}

	/**
	 * Searches on the first uid that differs from the signed-in one. If there is none, uid stays
	 * null and string concatenation turns the pattern into "%null%".
	 */
	public Cursor getChatIdWithUsers(String[] uids)
	{
		String uid=null;
		if (uids!=null && uids.length>0)
		{
			for (String str:uids)
			{
				if (!str.equals(EzAuthHelper.getUid())) {
					uid=str;
					break;
				}
			}
		}
		String sql = "select * from chat_message_history where author LIKE ?";
		return mHelper.rawQuery(sql, new String[] { "%" + uid + "%" });
	}

	public Cursor getGroupChatIdsUserIn(String uid)
	{
		String sql = "select chat_id from chat_message_history where author LIKE ?";
		return mHelper.rawQuery(sql, new String[] { "%" + uid + "%" });
	}

	/**
	 * Matches on the ltime column, which getMsgMap never writes.
	 */
	public boolean deleteSingleMsgByTime(String time)
	{
		return mHelper.delete("chat_message_history", "ltime=?", new String[] { time });
	}

	public boolean deleteSingleMsgByTempId(String tempId)
	{
		return mHelper.delete("chat_message_history", "temp_id=?", new String[] { tempId });
	}

	/**
	 * Both values are cast to String from the message's field map, and the row is matched by
	 * create_time alone.
	 */
	public boolean updateMsgIdByTime(EzChatMessage msg)
	{
		ContentValues values = new ContentValues();
		values.put("msg_id", (String) msg.getFields().get("msg_id"));
		values.put("state", (String) msg.getFields().get("state"));
		return mHelper.update("chat_message_history", values, "create_time = ?",
				new String[] { "" + msg.getFields().get("create_time") });
	}

	public boolean isMsgTimeExists(long time)
	{
		String s = "select * from chat_message_history where create_time='" + time + "'";
		Cursor cursor = mHelper.query("chat_message_history", null, "create_time=?",
				new String[] { String.valueOf(time) }, null, null, null, null);
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	/**
	 * Rewrites the whole row of the message that has the same create_time. A null msg returns
	 * false with no write.
	 */
	public boolean updateMsg(EzChatMessage msg)
	{
		if (msg != null)
		{
			ContentValues values = getMsgMap(msg);
			return mHelper.update("chat_message_history", values, "create_time = ?",
					new String[] { "" + msg.getFields().get("create_time") });
		}
		return false;
	}

	/**
	 * Column mapping shared by insertMsg and updateMsg; a column added here is written by both.
	 */
	public ContentValues getMsgMap(EzChatMessage msg)
	{
		ContentValues values = new ContentValues();
		values.put("chat_id", msg.getChat_id());
		values.put("login_uid", msg.getLogin_uid());
		values.put("author", msg.getAuthor());
		values.put("msg_id", msg.getMsg_id());
		values.put("create_time", msg.getCreate_time());
		values.put("temp_id", msg.getTemp_id());
		values.put("msg", msg.getMsg());
		values.put("replyTo", msg.getReplyTo());
		values.put("mode", msg.getMode());
		values.put("state", msg.getState());
		values.put("contain_pic", msg.getContain_pic());
		values.put("annotation", msg.getAnnotation());
		values.put("contain_at", msg.getContain_at());
		values.put("notified", msg.getNotified());
		values.put("raw", msg.getRaw());
		return values;
	}

	/**
	 * mute is stored as 1 or 0; the other values are stored as the getters return them.
	 */
	public ContentValues getChatInfoMap(EzChatInfo info)
	{
		ContentValues values = new ContentValues();
		values.put("chat_id", info.getChatId());
		values.put("login_uid", info.getLoginUid());
		values.put("is_group", info.isGroup());
		values.put("avatar", info.getAvatar());
		values.put("chat_name", info.getChatName());
		values.put("members", info.getMembers());
		values.put("create_time", info.getCreateTime());
		values.put("creator", info.getCreator());
		values.put("mute", info.isMute() ? 1 : 0);
		values.put("unread_number", info.getUnreadNum());
		values.put("temp_id", info.getTempId());
		values.put("chat_state", info.getState());
		values.put("raw", info.getRaw());
		values.put("latest_msg_time", info.getLatestMsgTime());
		values.put("background_image", info.getBackgroundImagePath());
		values.put("chat_user_url", info.getUserUrl());
		values.put("role", info.getRole());
		values.put("valid", info.getValid());
		values.put("nick_name", info.getNickName());
		return values;
	}

	/**
	 * The user's uid goes into the mute column, which is the key that getUserInfo, updateUserInfo
	 * and deleteUser match on. login_uid comes from the current session, not from the user object.
	 */
	public ContentValues getUserMap(EzUser user)
	{
		ContentValues values = new ContentValues();
		values.put("mute", user.getUid());
		values.put("avatar", user.getPicture());
		values.put("name", user.getName());
		values.put("nick_name", user.getNickName());
		values.put("phone_number", user.getPhoneNumber());
		values.put("login_uid", EzAuthHelper.getUid());
		values.put("raw", user.getData());
		values.put("relationship", user.getRelationShip());
		return values;
	}

	/**
	 * Takes the newest message by create_time for any login. It returns that row's msg_id, or its
	 * temp_id when msg_id is empty, or null when the chat has no messages.
	 */
	public String getLastMessageId(String chatId)
	{
		String msgId = null;
		String sql = "select * from chat_message_history where chat_id=? order by create_time desc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId) });
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				String id = cursor.getString(cursor.getColumnIndex("msg_id"));
				String tempId = cursor.getString(cursor.getColumnIndex("temp_id"));
				msgId = tempId;
				if (!TextUtils.isEmpty(id))
				{
					msgId = id;
				}
			}
			cursor.close();
		}
		return msgId;
	}

	/**
	 * Same choice between msg_id and temp_id, but it covers both chat ids, only the current login,
	 * and orders newest by _id.
	 */
	public String getLastMessageId(String chatId, String chatTempId)
	{
		String msgId = null;
		String sql = "select * from chat_message_history where (chat_id=? or chat_id=?) and login_uid=? order by _id desc";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId), String.valueOf(chatTempId), String.valueOf(EzAuthHelper.getUid()) });
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				String id = cursor.getString(cursor.getColumnIndex("msg_id"));
				String tempId = cursor.getString(cursor.getColumnIndex("temp_id"));
				msgId = tempId;
				if (!TextUtils.isEmpty(id))
				{
					msgId = id;
					cursor.close();
				}
			}
		}
		return msgId;
	}

	/**
	 * Returns an empty list, never null, when nothing matches.
	 */
	public List<EzChatMessage> getFailedMessage(String chatId)
	{
		String sql = "select * from chat_message_history where chat_id= ? and state=0";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(chatId) });
		List<EzChatMessage> msgs = new ArrayList<EzChatMessage>();
		while (cursor != null && cursor.moveToNext())
		{
			EzChatMessage message = new EzChatMessage(cursor);
			msgs.add(message);
		}
		return msgs;
	}

	/**
	 * One value is tried as either msg_id or temp_id, so a message can be found before and after
	 * the server assigns its id.
	 */
	public EzChatMessage getEzChatMessage(String msgId)
	{
		EzChatMessage message = null;

		String sql = "select * from chat_message_history where msg_id= ? or temp_id =?";
		Cursor cursor = mHelper.rawQuery(sql, new String[] { String.valueOf(msgId), String.valueOf(msgId) });
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			message = new EzChatMessage(cursor);
			cursor.close();
		}
		return message;
	}

	/**
	 * Sets the time that getChatList and getGroupChatList sort by, for every login's row with this
	 * chat_id.
	 */
	public void updateLastestMsgTime(String chatId, long time)
	{
		ContentValues cv = new ContentValues();
		cv.put("latest_msg_time", time);
		mHelper.update("chat_info", cv, "chat_id=?", new String[] { chatId });
	}

	/**
	 * Counts every equal pair across the two arrays and needs that count to equal both lengths.
	 * Example: {"a","b"} and {"b","a"} give 2 pairs with both lengths 2, so the result is true
	 * regardless of order.
	 */
	private static boolean isEqual(String[] str1,String[] str2)
	{
		boolean result=false;
		int i=0;//判断相等的个数
		for (String s1:str1)
		{
			for (String s2:str2) {
				if (s1.equals(s2)) i++;
			}
		}
		if (i==str1.length && i==str2.length) result=true;
		return result;
	}
}
