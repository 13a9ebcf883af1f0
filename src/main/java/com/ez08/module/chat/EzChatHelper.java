/*
 * Static facade for the chat module. init wires the REST API, the file base path and the local
 * IMDao, and the other methods delegate to those or to EzChatMessage and EzChatInfo. Sending
 * methods build a fresh EzChatMessage with the context saved by init. Starting a talk resolves an
 * EzChatInfo, locally or from the server, and then opens TalkActivity1. init must run before any
 * method that uses mChatApi, mDao or mContext, since those statics are set only there.
 */
package com.ez08.module.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.activity.TalkActivity1;
import com.ez08.module.chat.api.EzChatApi;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.database.IMDao;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EZGlobalProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * IM引擎里接口都放在这里。
 * 所有接口都可以在这里初始化
 */
public class EzChatHelper {

    /**
     * Set only by init and used to construct every EzChatMessage created by the static send
     * helpers.
     */
    private static Context mContext;
    /**
     * Local chat database handle; it stays null until init runs, so the lookup, count and delete
     * helpers all need init first.
     */
    private static IMDao mDao;

    /**
     * REST client created by init from the endpoint; it is null before that, and the request
     * helpers below call it directly.
     */
    public static EzChatApi mChatApi;

    /**
     * Base location for chat files. init always overwrites it, either with the given path or with
     * EZGlobalProperties.IMAGE_URL.
     */
    public static String FILE_PATH = "http://192.168.76.214/drupal7/sites/default/files/";

    /**
     * Eagerly created singleton, needed only for the instance methods such as localChatList,
     * getUnreadMessages and updateLauncher; the rest are static.
     */
    private static EzChatHelper module = new EzChatHelper();

    private EzChatHelper() {
    }

    public static EzChatHelper getInstance() {
        return module;
    }


    //聊天id对应的联系人list
    public static HashMap<String, List<EzDrupalUser>> chatUserMap = new HashMap<>();

    /**
     * Shorthand for init with no file path, so FILE_PATH falls back to
     * EZGlobalProperties.IMAGE_URL.
     */
    public static void init(Context context, String endPoint) {
        init(context, endPoint, null);
    }

    public static void init(Context context, String endPoint, String FilePath) {

        mContext = context;
        mChatApi = RestApiCreater.createRestApi(endPoint, EzChatApi.class);

        // TextUtils.isEmpty treats null and an empty path alike, so either one selects the global
        // image URL.
        if (!TextUtils.isEmpty(FilePath)) {
            FILE_PATH = FilePath;
        } else {
            FILE_PATH = EZGlobalProperties.IMAGE_URL;
        }

        mDao = IMDao.getInstance(context);

    }

    /**
     * Fills chatUserMap for a chat id only when no list is stored yet. The list returned directly
     * by EzUserManager.getUsersInfo is stored at once, and the success callback stores the users
     * it receives under the same key. A failure leaves whatever was already stored. Because a
     * stored null counts as missing, a later call with the same id asks again.
     */
    public static void getChatUserInfo(final String chatId) {
        if (chatUserMap.get(chatId) == null) {
            //使用chatId从服务器获取聊天的联系人
            List<EzDrupalUser> dUser = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatId, -1L, new Callback<List<EzDrupalUser>>() {
                @Override
                public void success(List<EzDrupalUser> users, Response response) {
                    chatUserMap.put(chatId, users);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

            chatUserMap.put(chatId, dUser);
        }

    }

    public static void updateLastMessageId(String id, String echo, String uuid, Map<String, String> params, Callback callback) {
        mChatApi.updateLastMessageId(id, echo, uuid, params, callback);
    }

    public static void getMessageList(String lastMsgId, Callback<String> callback) {
        mChatApi.getMessageList(lastMsgId, callback);
    }

    /**
     * Counts matching pairs across the two arrays and requires that count to equal both lengths.
     * For example, {"1","2"} and {"2","1"} give two matches against lengths 2 and 2, so the result
     * is true. {"1"} and {"1","1"} give two matches against lengths 1 and 2, so the result is
     * false.
     */
    private static boolean isEqual(String[] nameList, String[] uidArr) {
        int count = 0;
        for (String name : nameList) {
            for (String id : uidArr) {
                if (name.equals(id)) {
                    count++;
                }
            }
        }

        if (count == nameList.length && count == uidArr.length) {
            return true;
        }

        return false;

    }


    /**
     * 通过chatId 发文字
     *
     * @param text
     * @param img_data
     */
    public static void sendMessageByChatId(String chatId, String text, String img_data) {
        // Each send creates a new EzChatMessage bound to the context saved by init; the text goes
        // out with one space appended.
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageText(text + " ", chatId, img_data);
    }


    /**
     * 通过chat id发 图片消息
     *
     * @param imgId
     * @param action
     * @param img_data
     */
    public static void sendImageByChatId(String chatId, String imgId, String action, String img_data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageImage(chatId, imgId, action, img_data);
    }

    /**
     * The forward variants take the same arguments as their send counterparts but call the
     * EzChatMessage forward methods instead.
     */
    public static void forWardImageByChatId(String chatId, String imgId, String action, String img_data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageImage(chatId, imgId, action, img_data);
    }


    public static void forWardVoicByChatId(String chatId, String voicePath, String length, String data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageVoice(chatId, voicePath, length, data);
    }

    /**
     * 通过chat id发语音消息
     *
     * @param chatId
     * @param voicePath
     * @param length
     * @param data
     */
    public static void sendVoiceByChatId(String chatId, String voicePath, String length, String data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageVoice(chatId, voicePath, length, data);
    }

    public static void forWardAddrByChatId(String chatId, String path, String lng, String lat, String address, String data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.forWardMessageLocation(chatId, path, lng, lat, address, data);
    }

    /**
     * 通过chatId发位置消息
     *
     * @param chatId
     * @param path
     * @param lng
     * @param lat
     * @param address
     */
    public static void sendAddrByChatId(String chatId, String path, String lng, String lat, String address, String img_data) {
        EzChatMessage message = new EzChatMessage(mContext);
        message.createMessageLocation(chatId, path, lng, lat, address, img_data);
    }


    public static void sendNotify(String text, String chatId){
        EzChatMessage message = new EzChatMessage(mContext);
        message.createNotify(text, chatId);
    }

    /**
     * Removes the chat from the local database using both its chat id and its temp id.
     */
    public static void deleteChat(EzChatInfo chat) {
        mDao.deleteChat(chat.getChatId(), chat.getTempId());
    }

    public List<EzChatInfo> localChatList(String uid) {
        return mDao.getChatList(uid);
    }

    /**
     * Both unread counters read only the local database and make no server call.
     */
    public static int getUnreadMessageNum(String uid) {
        return mDao.getUnreadMessageNum(uid);
    }

    public static int getChatUnreadMessageNum(String chatId) {
        return mDao.getChatUnreadMessageNum(chatId);
    }

    public List<EzChatMessage> getUnreadMessages(String uid) {
        return mDao.getUnreadMessages(uid);
    }

    public void getMessagesFromServer(String last_Message_id) {

    }

    public static void deleteMessage(EzChatMessage message) {
        mDao.deleteMsg(message.getMsg_id());
    }

    /**
     * Sets the launcher icon badge to the current user's unread count through ShortcutBadger,
     * using the application context. The count comes from IMDao.getInstance with the saved context
     * rather than from the mDao field.
     */
    public void updateLauncher() {
        int myUnReadNum = IMDao.getInstance(mContext).getUnreadMessageNum(EzAuthHelper.getUid());//自己未读消息个数
        ShortcutBadger.applyCount(mContext.getApplicationContext(), myUnReadNum);
    }

    /**
     * Opens TalkActivity1 for a chat id. A chat found in the local database opens at once.
     * Otherwise a new EzChatInfo loads it from the server, and the activity starts only from that
     * callback.
     */
    public static void startTalkWithChat(String chatId, final Context context) {
        IMDao mdao = IMDao.getInstance(context);

        EzChatInfo chatInfo = mdao.getChatInfo(chatId);

        if (chatInfo == null) {
            chatInfo = new EzChatInfo();
            chatInfo.getChatInfoFromServer(chatId, context, new EzChatInfo.EzChatInfoCallback() {
                @Override
                public void onReceive(EzChatInfo chatInfo) {
                    Intent intent = TalkActivity1.getIntent(context, chatInfo);
                    context.startActivity(intent);
                }
            });
        } else {
            Intent intent = TalkActivity1.getIntent(context, chatInfo);
            context.startActivity(intent);
        }

    }

    /**
     * Asks EzChatInfo.createPrivateChat for the private chat between the current user and uID,
     * then opens it once the callback delivers the chat.
     */
    public static void startTalkWithUser(String uID, String chatAvatar, String name, final Context context) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uID, chatAvatar, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {
                Intent intent = TalkActivity1.getIntent(context, info);
                context.startActivity(intent);
            }
        }, context);
    }

    /**
     * The caller's callback, when non-null, runs before the talk screen starts and receives the
     * same chat info.
     */
    public static void startTalkWithUser(final Context context, String uID, String chatAvatar, String name, final EzChatInfo.PrivateChatCallback chatCallback) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uID, chatAvatar, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {

                if (chatCallback != null) {
                    chatCallback.onPrivateChatCreated(info);
                }

                Intent intent = TalkActivity1.getIntent(context, info);
                context.startActivity(intent);
            }
        }, context);
    }

    /**
     * The three flags and the custom item labels travel to TalkActivity1 as the intent extras
     * audio_enable, video_enable, rate_enable and custom_item.
     */
    public static void startTalkWithUser(final Context context, String uID, String chatAvatar, String name, final boolean audioEnable, final boolean videoEnable
            , final boolean rateEnable, final String[] customItems) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uID, chatAvatar, name, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {
                Intent intent = TalkActivity1.getIntent(context, info);
                intent.putExtra("audio_enable", audioEnable);
                intent.putExtra("video_enable", videoEnable);
                intent.putExtra("rate_enable", rateEnable);
                intent.putExtra("custom_item", customItems);
                context.startActivity(intent);
            }
        }, context);
    }

    public static void sendMessageAttachmentToChat(Context context, String chatId, final String mime,
                                                   final Map<String, Object> messageData, final String text_summary) {
        EzChatMessage message = new EzChatMessage(context);
        message.sendMessageAttachment(chatId, mime, messageData, text_summary);
    }

    /**
     * Sends an attachment to a user rather than to a chat. The private chat is requested first,
     * with null avatar and name, and the message goes to its chat id only once the callback
     * delivers it.
     */
    public static void sendMessageAttachmentToUser(final Context context, String uID, final String mime, final Map<String, Object> messageData, final String text_summary) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), uID, null, null, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {
                EzChatMessage message = new EzChatMessage(context);
                message.sendMessageAttachment(info.getChatId(), mime, messageData, text_summary);
            }
        }, context);
    }

    /**
     * Both requests carry the cookie and token currently held in EZGlobalProperties, alongside the
     * chat id and callback.
     */
    public static void applyJoin(String chatid, Callback<String> callback) {
        mChatApi.applyJoin(EZGlobalProperties.cookie, EZGlobalProperties.token, chatid, callback);
    }

    public static void agreeAndRefuse(String chatid, String msgid, Callback<String> callback) {
        mChatApi.agreeRefuseFlag(EZGlobalProperties.cookie, EZGlobalProperties.token, chatid, msgid, callback);
    }

    /**
     * A null attachment string returns false without touching the database; otherwise the DAO's
     * update result is returned.
     */
    public static boolean updataMsgAttachment(String id, String s) {
        if (s == null)
            return false;
        return (mDao.updateMsgAttachment(id, s));
    }

    public static void isUnreadVerityExist(String chatid, String msgid) {
        mDao.isUnReadVerityExist(chatid, msgid);
    }
}
