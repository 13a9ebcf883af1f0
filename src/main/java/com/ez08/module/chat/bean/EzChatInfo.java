/*
 * Models one chat dialog, private or group, that lives both as a server entity under
 * entity_ezchat_dialog and as a row in the local IMDao database, and keeps the two in step. Server
 * JSON goes through parseChatInfo into the fields, and IMDao then inserts or updates the row. A
 * database Cursor comes back through constructEzChatInfo, and a Parcel round trip copies the plain
 * fields. A chat made on this device gets a temporary id that keys its row and its messages until
 * the server returns a real id, after which updateChatInfoByTempId and updateMsgChatId re-key
 * them. Server edits fill the inherited mFields map, call updateNode and usually refetch with
 * getNode to refresh the row, so mFields is state shared between calls.
 */
package com.ez08.module.chat.bean;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EZDrupalFile;
import com.ez08.model.EZAtherModle;
import com.ez08.model.EzString;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.activity.ForwardActivity;
import com.ez08.module.chat.adapter.ChatHistoryAdapter;
import com.ez08.module.chat.database.IMDao;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EZLOG;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EzChatInfo extends EZDrupalEntity implements ForwardActivity.IForward, ChatHistoryAdapter.IChatItemType,
        Parcelable {
    private static final String TAG = "EzChatInfo";
    /**
     * Passed as the first argument of the EZLOG.i call in createGroupChat's refetch.
     */
    private static final Boolean B = true;

    /**
     * Values of isGroup; parseChatInfo sets it to CHAT_AS_GROUP only when field_ezd_chat_type
     * holds "1".
     */
    public static final int CHAT_AS_GROUP = 1;
    public static final int CHAT_AS_PRIVATE = 0;
    /**
     * Values of state; parseChatInfo maps a server value of 1 to CHAT_STATE_OK and 0 to
     * CHAT_STATE_DISSOLVED and keeps any other number as it is.
     */
    public static final int CHAT_STATE_NOT_CREATED = 0;
    public static final int CHAT_STATE_OK = 1;
    public static final int CHAT_STATE_DISSOLVED = 2;
    public static final int CHAT_STATE_USER_REMOVED = 3;
    /**
     * Server field names read by parseChatInfo and written into mFields when building requests.
     */
    public static final String KEY_VALID = "field_ezd_valid";
    public static final String KEY_ROLE = "field_ezd_role";
    public static final String KEY_RAW = "raw";
    public static final String KEY_AVATAR = "field_ezd_avatar";
    public static final String KEY_CHAT_NAME = "title";
    public static final String KEY_MEMBERS = "field_ezd_participators";
    public static final String KEY_CREATE_TIME = "created";
    public static final String KEY_CREATOR = "field_ezd_creator";
    public static final String KEY_UNREAD_NUM = "unreadnumber";
    public static final String KEY_IS_GROUP = "isgroup";
    public static final String KEY_NICKNAME = "field_ezd_nickname";
    public static final String KEY_USER_URL = "field_ezd_members_url";
    public static final String KEY_TEMP_ID = "field_ezd_tempid";
    public static final String KEY_LOGIN_UID = "loginuid";
    public static final String KEY_STATE = "field_ezd_state";
    public static final String KEY_CHAT_ID = "field_ez_chatid";
    public static final String KEY_MUTE = "field_ezd_mute";
    /**
     * Integer forms of isMute as stored in the database mute column and as read from the server
     * mute field.
     */
    public static final int MUTE = 1;
    public static final int NOT_MUTE = 0;
    public static final String VALID = "1";
    public static final String ROLE_NORMAL_USER = "0";
    public static final String ROLE_OWNER = "1";
    public static final String ROLE_MANAGER = "2";

    /**
     * Field whose first und value decides isGroup; the group constructors always send "1" here.
     */
    private static final String KEY_CHAT_TYPE = "field_ezd_chat_type";
    private static final String NODE_URL = "entity_ezchat_dialog";
    private static final String NODE_TYPE = "ezchat_dialog";
    private static final String NODE_ID = "id";

    private String valid;
    private int state;
    /**
     * Empty until the server assigns an id; until then getChatId falls back to tempId.
     */
    private String chatId;
    private String loginUid;
    private String raw;
    private String avatar;
    private String chatName;
    /**
     * Comma-separated member uids; the constructors and parsers leave a trailing comma, as in
     * "12,34,", while createPrivateChat stores "12,34" without one.
     */
    private String members;
    private long createTime;
    private String tempId;
    private String creator;
    private int unreadNum;
    private int isGroup;
    private boolean isMute;
    private String backgroundImagePath;
    private String nickName;
    private String role;

    /**
     * Set to the current time by the create constructors; parseChatInfo fills it only while it is
     * still 0.
     */
    public void setLatestMsgTime(long latestMsgTime) {
        this.latestMsgTime = latestMsgTime;
    }

    public long getLatestMsgTime() {
        return latestMsgTime;
    }

    private long latestMsgTime;

    /**
     * First und value of field_ezd_rel, taken from the server JSON or from the stored raw text.
     */
    public String rel;
    public String tempUrl;
    public static final String INVALID = "0";

    public String getNickName() {
        return nickName;
    }

    /**
     * Updates memory and the stored row, matched by chatId, so a chat still keyed only by a
     * temporary id has no row matched here.
     */
    public void setNickName(String nickName, Context context) {
        this.nickName = nickName;
        IMDao dao = IMDao.getInstance(context);
        dao.updateChatNickname(chatId, nickName);
    }

    public String getRole() {
        return role;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Unlike the one-argument setRole, also writes the role to the stored row for this chatId.
     */
    public void setRole(String role, Context context) {
        this.role = role;
        IMDao dao = IMDao.getInstance(context);
        dao.updateChatRole(this.chatId, role);
    }

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    /**
     * 对于群聊或者单聊，用于拿到用户联系人列表的url。
     */
    private String userUrl;


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public EzChatInfo() {
    }

    /**
     * Rebuilds the object from a row of the chat table; see constructEzChatInfo for the columns
     * read.
     */
    public EzChatInfo(Cursor cursor) {
        constructEzChatInfo(cursor);
    }

    /**
     * Queries unread messages by the login uid alone; neither chatId nor tempId is passed, so the
     * result is not narrowed to this chat.
     */
    public List<EzChatMessage> unreadMessages(Context c, String loginUid) {
        IMDao dao = IMDao.getInstance(c);

        return dao.getUnreadMessages(loginUid);
    }

    /**
     * Two chats match when their member lists hold the same uids in any order; String.split drops
     * a trailing empty item, so "12,34," and "34,12" both give two items and compare equal.
     */
    public boolean isEqualChat(EzChatInfo chat) {
        String[] member1 = members.split(",");
        String[] mebmer2 = chat.getMembers().split(",");
        return isEqual(member1, mebmer2);
    }

    /**
     * Looks up the newest message id by either the real or the temporary chat id, then loads that
     * message; returns null when the chat has no messages.
     */
    public EzChatMessage getLastMessage(Context c) {
        IMDao dao = IMDao.getInstance(c);
        String lastMsgId = dao.getLastMessageId(chatId, tempId);
        if (lastMsgId == null) return null;
        return dao.getEzChatMessage(lastMsgId);
    }

    /**
     * Counts every pair of equal strings across the two arrays and succeeds only when that count
     * equals both lengths. Example: ["1","2"] against ["2","1"] gives 2 matches with lengths 2 and
     * 2, so true; ["1","2"] against ["1"] gives 1 match against length 2, so false.
     */
    private static boolean isEqual(String[] first, String[] second) {
        boolean result = false;
        int i = 0;

        for (String ii : first) {
            for (String iii : second) {
                if (ii.equals(iii)) {
                    i++;
                }
            }
        }
        if (i == first.length && i == second.length) {
            result = true;
        }

        return result;
    }

    @Override
    public int getChatType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chatId);
        dest.writeString(this.loginUid);
        dest.writeString(this.raw);
        dest.writeString(this.avatar);
        dest.writeString(this.chatName);
        dest.writeString(this.members);
        dest.writeLong(this.createTime);
        dest.writeString(this.tempId);
        dest.writeString(this.creator);
        dest.writeInt(this.unreadNum);
        dest.writeInt(this.state);
        dest.writeString(this.backgroundImagePath);
        dest.writeString(this.userUrl);
        dest.writeString(this.role);
        dest.writeString(this.valid);
        dest.writeString(this.nickName);
        dest.writeLong(this.latestMsgTime);
        dest.writeInt(this.isGroup);
        dest.writeByte(isMute ? (byte) 1 : (byte) 0);
    }

    /**
     * Receives the chat from createPrivateChat, or null when the server call fails or its reply
     * cannot be read.
     */
    public interface PrivateChatCallback {
        void onPrivateChatCreated(EzChatInfo info);
    }

    /**
     * Reuses the stored chat for these two uids when it already has a chat id. In that case the
     * callback runs before this method returns. Otherwise a local chat with a temporary id is
     * returned at once, and the callback is called later with the server result, or with null on a
     * network failure or an unreadable reply.
     */
    public static EzChatInfo createPrivateChat(String fromUid, String targetUid, String targetAvatar,
                                         String targetName,
                                         final PrivateChatCallback callback, final Context context) {
        EzChatInfo info1;
        final IMDao d = IMDao.getInstance(context);
        // Looks for a stored chat whose member set is exactly these two uids.
        EzChatInfo info = d.getChatInfoByMembers(new String[]{fromUid, targetUid}, context);
        // A stored row without a real chat id counts as not created, so a fresh temporary chat is
        // built rather than the stored one being reused.
        if (info == null || TextUtils.isEmpty(info.getChatId())) {
            final EzChatInfo chatInfo = new EzChatInfo();
            chatInfo.setUnreadNum(0);
            chatInfo.setMute(false);
            chatInfo.setAvatar(targetAvatar);
            long time = System.currentTimeMillis();
            // The temporary id is "T" followed by the current millisecond time, for example time
            // 1700 gives "T1700"; the same time becomes latestMsgTime.
            String tempId = "T" + time;
            chatInfo.setTempId(tempId);
            chatInfo.setMembers(fromUid + "," + targetUid);
            // The login uid comes from the signed-in account, not from fromUid.
            chatInfo.setLoginUid(EzAuthHelper.getUid());
            chatInfo.setChatName(targetName);
            chatInfo.setCreator(fromUid);
            chatInfo.setGroup(0);
            chatInfo.setLatestMsgTime(time);
            // Request parameters for the chat id lookup; tempid lets the server tie its reply to
            // this local chat.
            Map<String, String> map = new HashMap<String, String>();
            map.put("targetuid", targetUid);
            map.put("fromuid", fromUid);
            map.put("tempid", tempId);
            EzChatHelper.mChatApi.getChatId(EzAuthHelper.getCookie(),
                    EzAuthHelper.getToken(),
                    map,
                    new Callback<String>() {

                        @Override
                        public void success(String s, Response response) {

                            Log.e(TAG, s);

                            try {
                                // The row is inserted under the temporary id first so that
                                // updateChatInfoByTempId below has a row to update. If the
                                // response is not valid JSON, that row stays with only local data
                                // and the callback is called with null.
                                d.insertChatInfo(chatInfo);
                                JSONObject object = new JSONObject(s);
                                // getString throws when the reply has no id, which jumps to the
                                // catch and calls back with null after the temporary row was
                                // inserted.
                                String chatId = object.getString(NODE_ID);
                                chatInfo.setChatId(chatId);
                                chatInfo.setRaw(s);
                                // The server creation time is read as an int and then stored as a
                                // long.
                                chatInfo.setCreateTime(object.getInt("created"));
                                chatInfo.setState(CHAT_STATE_OK);
                                // optString gives an empty string when the reply has no title, so
                                // the local targetName is replaced by that empty string.
                                chatInfo.setChatName(object.optString(KEY_CHAT_NAME));
                                String avatar = object.optString(KEY_AVATAR);
                                avatar = getAvatar(avatar);
                                chatInfo.setAvatar(avatar);
                                // Rewrites the row that was inserted under the temporary id, now
                                // carrying the real chat id and server data.
                                d.updateChatInfoByTempId(chatInfo);
                                // The callback runs before the messages are re-keyed below, so at
                                // that moment messages sent under the temporary id still carry it.
                                callback.onPrivateChatCreated(chatInfo);

                                IMDao dao = IMDao.getInstance(context);

                                // Moves every stored message from the temporary id to the real
                                // chat id so history stays attached to this chat.
                                dao.updateMsgChatId(chatInfo.getTempId(), chatInfo.getChatId());
                                // Announces the finished chat on the default EventBus to any
                                // subscriber of EzChatInfo events.
                                EventBus.getDefault().post(chatInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onPrivateChatCreated(null);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // No row was inserted in this path, because insertChatInfo runs only
                            // inside success.
                            callback.onPrivateChatCreated(null);
                        }
                    });
            info1 = chatInfo;
        } else {
            info1 = info;
            // Existing chat: the callback fires synchronously, before this method returns.
            callback.onPrivateChatCreated(info1);
        }
        return info1;
    }

    /**
     * Resends each message stored as failed for this chat, then deletes its stored copy by temp id
     * right after the send call; the sends pass no callback, so deletion does not wait for a
     * result.
     */
    public static void sendFailedMessage(Context context, String chatId) {
        IMDao dao = IMDao.getInstance(context);
        List<EzChatMessage> messageList = dao.getFailedMessage(chatId);
        for (EzChatMessage message : messageList) {
            sendToChat(message, chatId);
            dao.deleteSingleMsgByTempId(message.getTemp_id());
        }
    }

    /**
     * Picks the send helper by mime type; a type other than text, image, location or audio is
     * neither sent nor reported, but sendFailedMessage still deletes it.
     */
    private static void sendToChat(EzChatMessage message, String chatId) {
        String type = message.getMimeType();
        switch (type) {
            case "text":
                EzChatHelper.sendMessageByChatId(chatId, message.getEzMsg().getText(), null);
                break;
            case "image":
                EzChatHelper.sendImageByChatId(chatId, message.getEzMsg().getImage(),
                        message.getEzMsg().getText(), null);
                break;
            case "location":
                // Location messages are resent from the attachment's url and address only.
                EzChatHelper.sendAddrByChatId(chatId, message.getEzMsg().getAttachmentBean().getData().getUrl(),
                        "0", "0", message.getEzMsg().getAttachmentBean().getData().getAddress(), null);
                break;
            case "audio":
                EzChatHelper.sendVoiceByChatId(chatId, message.getEzMsg().getAttachmentBean().getData().getUrl(),
                        message.getEzMsg().getAttachmentBean().getData().getDur(), null);
                break;
        }
    }

    /**
     * Prepares an entity that only knows its id, so getNode can fetch the dialog from
     * entity_ezchat_dialog.
     */
    public EzChatInfo(String chatId, Context context) {
        setUrl(NODE_URL);
        EzString nid = new EzString();
        nid.value = chatId;
        List<EzString> list = new ArrayList<>();
        list.add(nid);
        setField("id", list);
        setId(chatId);
        this.chatId = chatId;

    }

    /**
     * Fetches the node, fills both the inherited entity fields and this object's fields, then
     * inserts the row; on a network failure nothing is stored and the callback is not called.
     */
    public void saveChatInfo(Context context, final Callback<String> callback) {
        getNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                Log.e("chat node", o);
                parseFromString(o);
                // parseFromString runs first so the getFiledValue reads inside parseChatInfo see
                // this response.
                parseChatInfo(o, context);
                IMDao dao = IMDao.getInstance(context);
                boolean result = dao.insertChatInfo(EzChatInfo.this);
                Log.e("res", result + "");
                if (callback != null) {
                    callback.success(o, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Builds a new group dialog ready for createGroupChat: the local fields are set and the same
     * data is placed in mFields for the server request.
     */
    public EzChatInfo(Context context, String userUrl, String loginUid, String creatorUid, int isGroup,
                      String[] members, String[] membersName, String tempId) {
        ArrayList<EZAtherModle> createList = new ArrayList<EZAtherModle>();
        ArrayList<EZAtherModle> canyuList = new ArrayList<EZAtherModle>();
        ArrayList<String> avatar = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();
        ArrayList<String> chatTypeList = new ArrayList<String>();
        ArrayList<String> userUrlList = new ArrayList<String>();

        this.loginUid = loginUid;
        this.creator = creatorUid;
        this.isGroup = isGroup;
        this.tempId = tempId;
        latestMsgTime = System.currentTimeMillis();

        // With no url given, the members url defaults to the signed-in user's follow list, page 0;
        // "/userapi" is then prefixed, and parseChatInfo strips that prefix again.
        if (TextUtils.isEmpty(userUrl)) {
            userUrl = "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0";
        }

        this.userUrl = "/userapi" + userUrl;
        userUrlList.add(this.userUrl);
        mFields.put("field_ezd_members_url", userUrlList);

        StringBuffer sbMembers = new StringBuffer();
        // Each member becomes one participator entry and one "uid," item; a null array leaves
        // members as an empty string.
        for (int i = 0; members != null && i < members.length; i++) {
            sbMembers.append(members[i] + ",");
            EZAtherModle m = new EZAtherModle();
            m.map.put("target_id", members[i]);
            canyuList.add(m);
        }
        this.members = new String(sbMembers);

        StringBuffer sbNames = new StringBuffer();

        // Builds the default title from at most three names. Example with names A, B, C, D: i=0
        // gives "A,", i=1 gives "B,", i=2 gives "C", i=3 adds "等" and stops, so "A,B,C等"; with
        // only two names the result is "A,B," with a trailing comma.
        for (int i = 0; membersName != null && i < membersName.length; i++) {
            if (i <= 2) {
                sbNames.append(membersName[i]);
            }
            if (i < 2) {
                sbNames.append(",");
            }
            if (i > 2) {
                sbNames.append("等");
                break;
            }
        }


        this.chatName = new String(sbNames);
        mFields.put("title", chatName);
        mFields.put("field_ezd_participators", canyuList);
        mFields.put("type", "ezchat_dialog");
        EZAtherModle model = new EZAtherModle();
        model.map.put("target_id", creatorUid);
        createList.add(model);
        mFields.put("field_ezd_creator", createList);
        mFields.put("uid", creatorUid);
        tempIdList.add(tempId);
        // The temporary id is sent so the created node can be matched back to this local row.
        mFields.put("field_ezd_tempid", tempId);
        // The chat type field is always "1" whatever isGroup holds, so after a server parse
        // isGroup reads as CHAT_AS_GROUP.
        chatTypeList.add(String.valueOf(CHAT_AS_GROUP));
        mFields.put(KEY_CHAT_TYPE, chatTypeList);

        setUrl(NODE_URL);
        // Hands the filled mFields to the entity base so createNode sends them.
        setFields(mFields);
    }

    /**
     * Same as the constructor above, plus an explicit title and avatar; a non-empty title replaces
     * the generated name.
     */
    public EzChatInfo(Context context, String userUrl, String loginUid, String creatorUid, int isGroup,
                      String[] members, String[] membersName, String title, String targetAvatar, String tempId) {
        ArrayList<EZAtherModle> createList = new ArrayList<EZAtherModle>();
        ArrayList<EZAtherModle> canyuList = new ArrayList<EZAtherModle>();
        ArrayList<String> avatar = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();
        ArrayList<String> chatTypeList = new ArrayList<String>();
        ArrayList<String> userUrlList = new ArrayList<String>();

        this.loginUid = loginUid;
        this.creator = creatorUid;
        this.isGroup = isGroup;
        this.tempId = tempId;
        latestMsgTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(userUrl)) {
            userUrl = "qz-follow-list?username=" + EzAuthHelper.getName() + "&page=0";
        }

        this.userUrl = "/userapi" + userUrl;
        userUrlList.add(this.userUrl);
        mFields.put("field_ezd_members_url", userUrlList);

        StringBuffer sbMembers = new StringBuffer();
        for (int i = 0; members != null && i < members.length; i++) {
            sbMembers.append(members[i] + ",");
            EZAtherModle m = new EZAtherModle();
            m.map.put("target_id", members[i]);
            canyuList.add(m);
        }
        this.members = new String(sbMembers);

        // Only an empty or null title falls back to the generated name from up to three member
        // names.
        if (TextUtils.isEmpty(title)) {
            StringBuffer sbNames = new StringBuffer();
            for (int i = 0; membersName != null && i < membersName.length; i++) {
                if (i <= 2) {
                    sbNames.append(membersName[i]);
                }
                if (i < 2) {
                    sbNames.append(",");
                }
                if (i > 2) {
                    sbNames.append("等");
                    break;
                }
            }

            this.chatName = new String(sbNames);
        } else {
            this.chatName = title;
        }
        mFields.put("title", chatName);
        mFields.put("field_ezd_participators", canyuList);
        mFields.put("type", "ezchat_dialog");
        EZAtherModle model = new EZAtherModle();
        model.map.put("target_id", creatorUid);
        createList.add(model);
        mFields.put("field_ezd_creator", createList);
        mFields.put("uid", creatorUid);
        // The avatar is sent as an attachment file, and only when a path was given.
        if (!TextUtils.isEmpty(targetAvatar)) {
            avatar.add(targetAvatar);
            mAttachFiles.put("field_ezd_avatar", avatar);
        }
        tempIdList.add(tempId);
        mFields.put("field_ezd_tempid", tempId);
        chatTypeList.add(String.valueOf(CHAT_AS_GROUP));
        mFields.put(KEY_CHAT_TYPE, chatTypeList);

        setUrl(NODE_URL);
        setFields(mFields);
    }


    /**
     * Uses the default follow-list members url, since userUrl is null.
     */
    public EzChatInfo(Context context, String loginUid, String creatorUid, int isGroup,
                      String[] members, String[] membersName, String tempId) {
        this(context, null, loginUid, creatorUid, isGroup, members, membersName, tempId);
    }

    /**
     * Creates the group node on the server and inserts the local row, which is still keyed by the
     * temporary id. It then refetches the full node to fill this object. A create failure is
     * passed to the callback. A refetch failure leaves the row unfinished and is passed to the
     * callback too.
     */
    public void createGroupChat(final Callback<String> callback, final Context context) {
        createNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                IMDao dao = IMDao.getInstance(context);
                // The row is inserted while the object still has only its temporary id, so the
                // refetch below can update it by that id.
                dao.insertChatInfo(EzChatInfo.this);
                try {
                    JSONObject jo = new JSONObject(o);
                    // optString gives "" when the reply lacks an id; a reply that is not JSON is
                    // only logged, and the refetch still runs.
                    setId(jo.optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getNode(new Callback<String>() {
                    @Override
                    public void success(String o, Response response) {
                        try {
                            EZLOG.i(B, TAG, o);
                            // Fills the entity field map so parseChatInfo, via
                            // updateChatInfoToDatabase, can read title and created from it.
                            EzChatInfo.this.parseFromString(new JSONObject(o));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Parses the refetched node and rewrites the row found by the temporary
                        // id, now with the real chat id.
                        updateChatInfoToDatabase(o, context);
                        // The caller hears of success before the messages are re-keyed and resent.
                        callback.success(o, response);

                        IMDao dao = IMDao.getInstance(context);

                        // Messages are moved to the real id first, so the failed-message lookup by
                        // chatId on the next line finds them.
                        dao.updateMsgChatId(EzChatInfo.this.tempId, EzChatInfo.this.chatId);
                        sendFailedMessage(context, EzChatInfo.this.chatId);
                        EventBus.getDefault().post(EzChatInfo.this);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        int i = 0;
                        i++;
                        callback.failure(error);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Writes every field of this object to the stored row through IMDao.updateChatInfo.
     */
    public void updateChatInfoByChatId(Context c) {
        IMDao d = IMDao.getInstance(c);
        d.updateChatInfo(this);
    }

    /**
     * Clears mFields so only title, status, type and id are sent. The caller's success fires once
     * the update is accepted, before the refetch; the refetch then reparses and rewrites the row,
     * and a failed refetch is ignored.
     */
    public void updateChatNameToServer(String newName, final Context context, final Callback<String> c) {
        mFields.clear();
        mFields.put("title", newName);
        mFields.put("status", 1);
        mFields.put("type", NODE_TYPE);
        setUrl(NODE_URL);
        EzString nid = new EzString();
        nid.value = chatId;
        setIDName("id");
        mFields.put("id", chatId);
        setId(chatId);
        setFields(mFields);
        updateNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                if (c != null) {
                    c.success(o, response);
                }
                getNode(new Callback<String>() {
                    @Override
                    public void success(String o, Response response) {
                        parseChatInfo(o, context);
                        updateChatInfoByChatId(context);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (c != null) {
                    c.failure(error);
                }
            }
        });
    }

    /**
     * Writes the current local state to the row first, then sends the new participator list.
     * mFields is not cleared, so any fields left from earlier calls are sent again. As with
     * renaming, success is reported before the refetch that rewrites the row.
     */
    public void updateMembers(String[] members, final Context context, final Callback<String> c) {
        updateChatInfoByChatId(context);
        StringBuffer sbMembers = new StringBuffer();
        List<EZAtherModle> canyuList = new ArrayList<EZAtherModle>();
        for (int i = 0; members != null && i < members.length; i++) {
            sbMembers.append(members[i]);
            EZAtherModle m = new EZAtherModle();
            m.map.put("target_id", members[i]);
            canyuList.add(m);
        }
        mFields.put("field_ezd_participators", canyuList);
        mFields.put("status", 1);
        setUrl(NODE_URL);
        EzString nid = new EzString();
        nid.value = chatId;
        List<EzString> list = new ArrayList<>();
        list.add(nid);
        setField("id", list);
        setId(chatId);
        setFields(mFields);
        updateNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                if (c != null) {
                    c.success(o, response);
                }
                getNode(new Callback<String>() {
                    @Override
                    public void success(String o, Response response) {
                        Log.e("title", o);
                        parseChatInfo(o, context);
                        updateChatInfoByChatId(context);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (c != null) {
                    c.failure(error);
                }
            }
        });
    }

    /**
     * Sends an empty avatar list for this chat; on success it clears the local avatar and rewrites
     * the row. A failure changes nothing and is not reported.
     */
    public void deleteChatAvatar(final Context context) {
        setUrl(NODE_URL);
        setIDName("id");
        mFields.put("id", chatId);
        setId(chatId);
        mFields.put(KEY_AVATAR, new ArrayList<EZDrupalAttachment>());
        setFields(mFields);
        updateNode(new Callback() {
            @Override
            public void success(Object o, Response response) {
                avatar = null;
                updateChatInfoByChatId(context);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Uploads the file at path as an added avatar attachment, then refetches the node to learn the
     * stored file url.
     */
    public void updateChatAvatarToServer(String path, final Context context, final Callback<String> c) {
        updateChatInfoByChatId(context);
        mFields.clear();
        mFields.put("status", 1);
        setUrl(NODE_URL);
        setIDName("id");
        mFields.put("id", chatId);
        setId(chatId);
        mFields.put("type", NODE_TYPE);
        setFields(mFields);

        ArrayList<EZDrupalAttachment> imgList = new ArrayList<EZDrupalAttachment>();
        EZDrupalAttachment a = new EZDrupalAttachment();
        a.setUrl(String.valueOf(path));
        a.setUpdate(EZDrupalAttachment.UPDATE_ADD);
        imgList.add(a);
        Map<String, ArrayList<EZDrupalAttachment>> attachMap = new HashMap<String, ArrayList<EZDrupalAttachment>>();
        attachMap.put(KEY_AVATAR, imgList);
        // The avatar travels through the attachment map rather than mFields.
        setmAttachment(attachMap);
        updateNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                getNode(new Callback<String>() {
                    @Override
                    public void success(String o, Response response) {
                        parseFromString(o);
                        // The avatar is cleared before reading, so if the node has no avatar file
                        // the in-memory value stays null, the row is not rewritten and neither
                        // caller callback runs.
                        avatar = null;
                        Log.e("node", o);
                        List<EZDrupalFile> list = (List<EZDrupalFile>) getFiledValue(KEY_AVATAR);
                        if (list != null && list.size() > 0) {
                            EZDrupalFile file = list.get(0);
                            String postFix = file.mUrl;
                            // The stored avatar is FILE_PATH plus the file url with its first 9
                            // characters dropped.
                            String path = EzChatHelper.FILE_PATH + postFix.substring(9, postFix.length());
                            avatar = path;
                            updateChatInfoByChatId(context);
                            if (c != null) {
                                c.success(o, response);
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (c != null) {
                    c.failure(error);
                }
            }
        });
    }

    @Override
    public String toString() {
        return "EzChatInfo{" +
                "chatId='" + chatId + '\'' +
                ", loginUid='" + loginUid + '\'' +
                ", raw='" + raw + '\'' +
                ", avatar='" + avatar + '\'' +
                ", chatName='" + chatName + '\'' +
                ", members='" + members + '\'' +
                ", createTime=" + createTime +
                ", tempId='" + tempId + '\'' +
                ", creator='" + creator + '\'' +
                ", unreadNum=" + unreadNum +
                ", isGroup=" + isGroup +
                ", isMute=" + isMute +
                '}';
    }

    /**
     * Returns null for "[]", an empty value or unreadable JSON. Otherwise the first und entry
     * decides the result: optString yields "" rather than null for a missing uri, so the check
     * passes at i = 0 and IMAGE_URL plus the uri without its first 9 characters is returned.
     */
    private static String getAvatar(String json) {
        if (json.equals("[]") || TextUtils.isEmpty(json)) {
            return null;
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                JSONArray und = jo.optJSONArray("und");
                for (int i = 0; und != null && und.length() > 0 && i < und.length(); i++) {
                    String uri = und.getJSONObject(i).optString("uri");
                    if (uri != null) {
                        String postFix = uri.substring(9);
                        return EZGlobalProperties.IMAGE_URL + postFix;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Used once the object still carries its temporary id, so the row inserted under that id gets
     * the server data.
     */
    private void updateChatInfoToDatabase(String o, Context c) {
        parseChatInfo(o, c);
        IMDao d = IMDao.getInstance(c);
        d.updateChatInfoByTempId(this);
    }

    /**
     * Reads rel from stored raw JSON; returns an empty string for empty or unreadable input or a
     * missing field.
     */
    private String parseChatInfo(String raw) {
        String res = "";
        if (!TextUtils.isEmpty(raw)) {
            try {
                JSONObject json = new JSONObject(raw);
                res = getSingleUndObject(json, "field_ezd_rel").optString("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies server JSON into the fields. A JSONException, for example from a missing id or
     * participator list, stops the parse at that point and leaves the fields already set in place.
     */
    private void parseChatInfo(String o, Context context) {
        try {
            JSONObject object = new JSONObject(o);

            String avatar = object.optString(KEY_AVATAR);

            this.avatar = getAvatar(avatar);

            // A missing or non-numeric state reaches parseInt as "" or text, throws, and is
            // treated as 1.
            try {
                state = Integer.parseInt(getSingleUndObject(object, KEY_STATE).optString("value"));
            } catch (NumberFormatException e) {
                state = 1;
            }
            // Example: server 1 becomes CHAT_STATE_OK (1), server 0 becomes CHAT_STATE_DISSOLVED
            // (2), and server 3 stays 3, which equals CHAT_STATE_USER_REMOVED.
            if (state == 1) {
                state = CHAT_STATE_OK;
            } else if (state == 0) {
                state = CHAT_STATE_DISSOLVED;
            }
            userUrl = getSingleUndObject(object, "field_ezd_members_url").optString("value");
            // Removes the "/userapi" prefix added when the chat was built, so the stored url is
            // the bare path.
            userUrl = userUrl.replace("/userapi", "");
            rel = getSingleUndObject(object, "field_ezd_rel").optString("value");
            // getString throws when there is no id, and every field after this line keeps its old
            // value.
            this.chatId = object.getString("id");
            this.raw = o;
            this.creator = object.getString("uid");
            if (latestMsgTime == 0) {
                latestMsgTime = System.currentTimeMillis();
            }
            role = object.optString(KEY_ROLE);
            valid = object.optString(KEY_VALID);
            nickName = object.optString(KEY_NICKNAME);
            String muteString = object.optString(KEY_MUTE);
            // Only an all-digit value is parsed; "1" means muted, and anything else, including
            // empty, means not muted.
            if (!TextUtils.isEmpty(muteString) && TextUtils.isDigitsOnly(muteString)) {
                isMute = Integer.parseInt(object.optString(KEY_MUTE)) == MUTE;
            } else {
                isMute = false;
            }

            // Requires field_ezd_participators to be an object with a und array, otherwise the
            // parse stops here; members become "uid," items, for example "12,34,".
            JSONArray a = object.getJSONObject("field_ezd_participators").getJSONArray("und");
            StringBuffer sbMembers = new StringBuffer();
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o2 = a.getJSONObject(i);
                sbMembers.append(o2.optString("target_id") + ",");
                if (!EzAuthHelper.getUid().equals(o2.optString("target_id"))) {
                    o2.optString("target_id");
                }
            }
            this.members = new String(sbMembers);

            // Reads the entity field map filled by parseFromString, not the object above; callers
            // that skip parseFromString get whatever that map already holds.
            String time = (String) getFiledValue("created");
            if (time != null) {
                this.createTime = Long.parseLong(time);
            }
            this.loginUid = EzAuthHelper.getUid();
            this.chatName = (String) getFiledValue("title");

            // An existing row keeps its unread count and mute flag from the database, overriding
            // the server mute parsed above; a chat seen for the first time starts with one unread.
            EzChatInfo temp = IMDao.getInstance(context).getChatInfo(chatId);
            if (temp != null) {
                unreadNum = temp.getUnreadNum();
                this.isGroup = temp.isGroup;
                isMute = temp.isMute;
            } else {
                unreadNum = 1;
            }
            // Replaces the isGroup just copied from the row: only chat type "1" means group.
            this.isGroup = String.valueOf(CHAT_AS_GROUP).equals(getSingleUndObject(object,
                    KEY_CHAT_TYPE).optString("value")) ? CHAT_AS_GROUP : CHAT_AS_PRIVATE;

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns the first item of key.und, for example {"value":"1"} from
     * {"k":{"und":[{"value":"1"}]}}. A missing key, an empty string, "[]" or an empty und array
     * give an empty JSONObject, so callers' optString returns "".
     */
    private JSONObject getSingleUndObject(JSONObject object, String key) throws JSONException {
        String str = object.optString(key);
        if (!"[]".equals(str) && !TextUtils.isEmpty(str)) {
            JSONObject jo = object.optJSONObject(key);
            JSONArray array = jo.optJSONArray("und");
            if (array != null && array.length() > 0) {
                return array.getJSONObject(0);
            }
        }
        return new JSONObject();
    }

    /**
     * Stores the path in memory and writes the whole object to the row.
     */
    public void setBackgroundImagePath(String path, Context context) {
        this.backgroundImagePath = path;
        this.updateChatInfoByChatId(context);
    }

    public String getBackgroundImagePath() {
        return this.backgroundImagePath;
    }

    @Override
    public boolean isChat() {
        return true;
    }

    @Override
    public String getChatId() {
        return TextUtils.isEmpty(chatId) ? tempId : chatId;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public String getName() {
        return chatName;
    }

    @Override
    public String getPicture() {
        return avatar;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public String getRaw() {
        return raw;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChatName() {
        return chatName;
    }

    public String getMembers() {
        return members;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTempId() {
        return tempId;
    }

    public String getCreator() {
        return creator;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * Returns CHAT_AS_GROUP or CHAT_AS_PRIVATE as an int, not a boolean.
     */
    public int isGroup() {
        return isGroup;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setGroup(int group) {
        isGroup = group;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    /**
     * Sets the flag in memory, then stores 1 or 0 in the row for chatId and returns what the DAO
     * reports.
     */
    public boolean setMute(boolean mute, Context context) {
        setMute(mute);
        IMDao d = IMDao.getInstance(context);

        return d.setChatMute(chatId, mute ? 1 : 0);

    }

    /**
     * Copies each chat table column into the fields, then rebuilds mFields so the object can be
     * sent back to the server like a freshly built one.
     */
    private void constructEzChatInfo(Cursor cursor) {
        String chatId = cursor.getString(cursor.getColumnIndex("chat_id"));
        String loginUid = cursor.getString(cursor.getColumnIndex("login_uid"));
        int isGroup = cursor.getInt(cursor.getColumnIndex("is_group"));
        String data = cursor.getString(cursor.getColumnIndex("raw"));
        String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        String chatName = cursor.getString(cursor.getColumnIndex("chat_name"));
        String member = cursor.getString(cursor.getColumnIndex("members"));
        long createTime = cursor.getInt(cursor.getColumnIndex("create_time"));
        String creatorUid = cursor.getString(cursor.getColumnIndex("creator"));
        int mute = cursor.getInt(cursor.getColumnIndex("mute"));
        String tempId = cursor.getString(cursor.getColumnIndex("temp_id"));
        String background = cursor.getString(cursor.getColumnIndex("background_image"));
        int unreadNum = cursor.getInt(cursor.getColumnIndex("unread_number"));
        int state = cursor.getInt(cursor.getColumnIndex("chat_state"));
        long latestMsgTime = cursor.getLong(cursor.getColumnIndex("latest_msg_time"));
        String userUrl = cursor.getString(cursor.getColumnIndex("chat_user_url"));
        String role = cursor.getString(cursor.getColumnIndex("role"));
        String valid = cursor.getString(cursor.getColumnIndex("valid"));
        String nickName = cursor.getString(cursor.getColumnIndex("nick_name"));

        this.chatId = chatId;
        this.loginUid = loginUid;
        this.isGroup = isGroup;
        this.raw = data;
        this.avatar = avatar;
        this.chatName = chatName;
        this.members = member;
        this.createTime = createTime;
        this.tempId = tempId;
        this.creator = creatorUid;
        this.isMute = (mute == MUTE);
        this.unreadNum = unreadNum;
        this.latestMsgTime = latestMsgTime;
        this.backgroundImagePath = background;
        this.state = state;
        this.userUrl = userUrl;
        this.role = role;
        this.valid = valid;
        this.nickName = nickName;

        // this.raw was assigned just above, so rel comes from the stored server JSON.
        this.rel = parseChatInfo(raw);

        ArrayList<EZAtherModle> createList = new ArrayList<EZAtherModle>();
        ArrayList<EZAtherModle> canyuList = new ArrayList<EZAtherModle>();
        ArrayList<String> avatarList = new ArrayList<String>();
        ArrayList<String> tempIdList = new ArrayList<String>();

        StringBuffer sbMembers = new StringBuffer();
        // Normalises the stored list to the trailing-comma form; for example "12,34" becomes
        // "12,34,", and an empty column leaves an empty string.
        if (!TextUtils.isEmpty(member)) {
            String[] mems = members.split(",");
            for (int i = 0; members != null && i < mems.length; i++) {
                sbMembers.append(mems[i] + ",");
                EZAtherModle m = new EZAtherModle();
                m.map.put("target_id", mems[i]);
                canyuList.add(m);
            }
        }

        this.members = new String(sbMembers);

        StringBuffer sbNames = new StringBuffer();


        // Refills mFields with title, participators, creator and temporary id from the row values.
        mFields.put("title", chatName);
        mFields.put("field_ezd_participators", canyuList);
        mFields.put("type", "ezchat_dialog");
        EZAtherModle model = new EZAtherModle();
        model.map.put("target_id", creatorUid);
        createList.add(model);
        mFields.put("field_ezd_creator", createList);
        mFields.put("uid", creatorUid);
        avatarList.add(avatar);
        tempIdList.add(tempId);
        mFields.put("field_ezd_tempid", tempId);

        setUrl(NODE_URL);
        setFields(mFields);

    }

    /**
     * Increments only the stored count; the in-memory unreadNum is not changed.
     */
    public void addUnreadNumber(Context context) {
        IMDao d = IMDao.getInstance(context);
        d.addUnreadNumber(chatId);
    }

    /**
     * Zeroes the count in memory, then reloads the stored row and writes it back with 0, so the
     * row's other stored values are kept as stored rather than replaced by this object's; with no
     * row for chatId nothing is written.
     */
    public void clearUnreadNumber(Context context) {
        unreadNum = 0;
        IMDao dao = IMDao.getInstance(context);
        EzChatInfo info = dao.getChatInfo(chatId);
        if (info != null) {
            info.setUnreadNum(0);
            dao.updateChatInfo(info);
        }
    }

    /**
     * All stored chats for the login uid, as returned by IMDao.getChatList.
     */
    public static List<EzChatInfo> getChatHistory(Context context, String loginUid) {
        IMDao dao = IMDao.getInstance(context);

        return dao.getChatList(loginUid);
    }

    /**
     * Stored group chats for the login uid, as returned by IMDao.getGroupChatList.
     */
    public static List<EzChatInfo> getGroupChatHistory(Context context, String loginUid) {
        IMDao dao = IMDao.getInstance(context);

        return dao.getGroupChatList(loginUid);
    }

    /**
     * Fetches the dialog by the given id, parses it, inserts the row and hands this object to the
     * callback; on failure nothing is stored and the callback is not called.
     */
    public void getChatInfoFromServer(String chatId, final Context context, final EzChatInfoCallback chatInfoCallback) {
        setUrl(NODE_URL);
        setIDName(NODE_ID);
        setId(chatId);
        getNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                parseChatInfo(o, context);
                IMDao dao = IMDao.getInstance(context);
                dao.insertChatInfo(EzChatInfo.this);
                if (chatInfoCallback != null) {
                    chatInfoCallback.onReceive(EzChatInfo.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Refreshes the chat from the server and rewrites only state, name, avatar, valid, role,
     * members, raw and mute in the stored row. Unread count, latest message time and background
     * are left as stored. It then sends a local broadcast announcing the change.
     */
    public void updateChatStateFromServer(final Context context) {
        setUrl(NODE_URL);
        setIDName(NODE_ID);
        setId(chatId);
        getNode(new Callback<String>() {
            @Override
            public void success(String o, Response response) {
                parseChatInfo(o, context);
                ContentValues cv = new ContentValues();
                cv.put("chat_state", EzChatInfo.this.state);
                cv.put("chat_name", EzChatInfo.this.chatName);
                cv.put("avatar", EzChatInfo.this.avatar);
                cv.put("valid", EzChatInfo.this.valid);
                cv.put("role", EzChatInfo.this.role);
                cv.put("members", EzChatInfo.this.members);
                cv.put("raw", o);
                cv.put("mute", EzChatInfo.this.isMute ? MUTE : NOT_MUTE);
                IMDao dao = IMDao.getInstance(context);
                dao.updateChatInfo(EzChatInfo.this.chatId, cv);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ez08.im.service.chatinfo_modified"));
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Local only: drops the given uids from members and stores the new list, for example "1,2,3,"
     * without ["2"] gives "1,3,". Null or empty input changes nothing.
     */
    public void removeMembers(String[] uids, final Context context) {

        if (uids != null && uids.length > 0) {
            StringBuffer sb = new StringBuffer();
            String[] curPars = this.members.split(",");
            List<String> curArr = Arrays.asList(curPars);
            List<String> removedArr = Arrays.asList(uids);
            for (String cur : curArr) {
                if (!removedArr.contains(cur)) {
                    sb.append(cur);
                    sb.append(",");
                }
            }
            this.members = sb.toString();
            ContentValues cv = new ContentValues();
            cv.put("members", this.members);
            IMDao dao = IMDao.getInstance(context);
            dao.updateChatInfo(this.chatId, cv);
        }
    }

    /**
     * Local only: appends uids not already present, adding a comma only when the list does not
     * already end in one. Example: "1,2," with ["3","4"] gives "1,2,3,4", and "1,2" with ["2","3"]
     * gives "1,2,3".
     */
    public void addMembers(String[] uids, final Context context) {
        if (uids != null && uids.length > 0) {
            StringBuffer sb = new StringBuffer(this.members);
            String[] curPars = this.members.split(",");
            List<String> curArr = Arrays.asList(curPars);
            List<String> addArr = Arrays.asList(uids);
            for (String add : addArr) {
                if (!curArr.contains(add)) {
                    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ',') {
                        sb.append(",");
                    }
                    sb.append(add);
                }
            }
            this.members = sb.toString();
            ContentValues cv = new ContentValues();
            cv.put("members", this.members);
            IMDao dao = IMDao.getInstance(context);
            dao.updateChatInfo(this.chatId, cv);
        }
    }

    /**
     * Parcelable factory that rebuilds instances through the Parcel constructor below.
     */
    public final static Parcelable.Creator<EzChatInfo> CREATOR = new Creator<EzChatInfo>() {

        @Override
        public EzChatInfo createFromParcel(Parcel source) {
            return new EzChatInfo(source);
        }

        @Override
        public EzChatInfo[] newArray(int size) {
            return new EzChatInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; mFields and the other entity state start
     * empty, so server calls need setUrl and setId again.
     */
    protected EzChatInfo(Parcel in) {
        this.chatId = in.readString();
        this.loginUid = in.readString();
        this.raw = in.readString();
        this.avatar = in.readString();
        this.chatName = in.readString();
        this.members = in.readString();
        this.createTime = in.readLong();
        this.tempId = in.readString();
        this.creator = in.readString();
        this.unreadNum = in.readInt();
        this.state = in.readInt();
        this.backgroundImagePath = in.readString();
        this.userUrl = in.readString();
        this.role = in.readString();
        this.valid = in.readString();
        this.nickName = in.readString();
        this.latestMsgTime = in.readLong();
        this.isGroup = in.readInt();
        this.isMute = in.readByte() != 0;
    }

    /**
     * Receives the chat after getChatInfoFromServer has parsed it and inserted its row.
     */
    public interface EzChatInfoCallback<T extends EzChatInfo> {
        void onReceive(EzChatInfo info);
    }
}
