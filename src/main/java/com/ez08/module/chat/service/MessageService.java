/*
 * Keeps the local chat store in step with the server and raises notifications. A push on the
 * "ez08.chat.message" filter, an ACTION_FETCH_MSG local broadcast and each start command all lead
 * to requestMessageList, which pulls the message list and hands it to saveReceivedMsgsToDatabase.
 * That method stores the messages in one transaction, counts unread messages for known chats and
 * passes messages for unknown chats to MyHandler, which first saves the chat info from the server.
 * After saving, the service reports the last message id to the server and shows at most one
 * notification per chat. UI components learn of changes through ACTION_NOTIFY_UI local broadcasts,
 * and ACTION_SERVICE_STOP stops the service.
 */
package com.ez08.module.chat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzUser;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.net.EzNetDataListener;
import com.ez08.net.EzNetHelper;
import com.ez08.net.EzPushHelper;
import com.ez08.net.EzResponseData;
import com.ez08.tools.EZGlobalProperties;
import com.ez08.tools.EZLOG;

import ez08.com.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 基本chat会话服务：接收推送并拉取、保存新消息，显示通知
 */
public class MessageService extends Service{

    /**
     * Compared with equalsIgnoreCase in mReceiver, so a differently cased action also stops the
     * service.
     */
    public static final String ACTION_SERVICE_STOP="ez08.im.service.stop";
    // 通知UI层ACTION
    public static final String ACTION_NOTIFY_UI = "im.action.message.received";
    /**
     * Handled by mReceiver, which starts another pull. sendFetchMessageBroadcase sends it.
     */
    public static final String ACTION_FETCH_MSG ="ez08.im.service.fetchmsg";
    public static final String ACTION_CHATINFO_MODIFIED="ez08.im.service.chatinfo_modified";
    // 客服消息
    private static final String ACTION_CS_MESSAGE = "ez08.cs.message";

    public static final String ACTION_SEND_FAILURE = "ez08.im.service.failuremsg";

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Passed to EZLOG.i, which logs the raw text of each push.
     */
    private final boolean enabled = true;

    private static final int WHAT_SAVE_USERINFO = 0;//保存群成员信息
    private static final int WHAT_FETCH_CHAT_INFO = 1;//向服务器拉取群信息

    private Context mContext;

    /**
     * A pull that returns at least this many messages sends another fetch broadcast, so pulling
     * repeats until a reply holds fewer.
     */
    public static final int MSG_MAX_VALUE = 100;

    private static IMessageNotify mNotify;

    /**
     * Static and assigned in onCreate. sendNotifyUIBroadcase uses it, so UI broadcasts only work
     * once the service has been created.
     */
    private static LocalBroadcastManager mLbm;

    private EzNetDataListener mDataListener;

    private MyHandler handler;

    public static boolean isTalkActivityInBackground = false;

    /**
     * When a notification would be shown for the chat whose id equals this value, it is skipped.
     */
    public static String currentChatId = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public MessageService() {
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate. The null check covers a listener that was
        // never created.
        mLbm.unregisterReceiver(mReceiver);
        if(mDataListener!=null){
            EzPushHelper.unRegistListener(mDataListener);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        handler = new MyHandler(this);
        // Uses the application context, which LocalBroadcastManager keys its single instance on.
        mLbm = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter recFilter = new IntentFilter();
        recFilter.addAction(ACTION_SERVICE_STOP);
        recFilter.addAction(ACTION_FETCH_MSG);
        mLbm.registerReceiver(mReceiver, recFilter);

        IntentFilter filter=new IntentFilter("ez08.chat.message");
        mDataListener= new EzNetDataListener() {
            @Override
            public void ezReceived(EzNetHelper ezNetHelper, EzResponseData ezResponseData) {
                // Pushes without a payload are ignored.
                if(ezResponseData!=null && ezResponseData.mData != null){
                    String resp = new String(ezResponseData.mData);
                    EZLOG.i(enabled, TAG, resp);
                    parseReceivedMessage(resp);
                }
            }
        };
        EzPushHelper.registListener(filter,mDataListener);
    }

    /**
     * Pulls with the session cookie. A failed request is dropped without a retry; the next push,
     * fetch broadcast or start command pulls again.
     */
    public void requestMessageList(){
        EzChatHelper.getMessageList(EzAuthHelper.getCookie(), new retrofit.Callback<String>() {
            @Override
            public void success(String res, Response response) {
                List<EzChatMessage> list = EzChatMessage.parseMsgList(res);
                // LocalBroadcastManager delivers the broadcast asynchronously on the main thread,
                // so the next pull starts after this batch has been saved.
                if(list.size() >= MSG_MAX_VALUE){
                    sendFetchMessageBroadcase(MessageService.this);
                }
                saveReceivedMsgsToDatabase(list);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * The push text is not parsed. Any push simply triggers a full pull.
     */
    private void parseReceivedMessage(String json){
        this.requestMessageList();
    }

    /**
     * Does nothing for a null or empty list. For each message, an unknown chat is passed to
     * MyHandler, while a known chat gets its unread count raised for messages from other users
     * that are not stored yet. Every non-null message is then inserted.
     */
    private void saveReceivedMsgsToDatabase(List<EzChatMessage> msgs){

        IMDBHelper helper = IMDBHelper.getInstance(this);

        if(msgs != null && msgs.size() > 0) {

            Iterator<EzChatMessage> iterator = msgs.iterator();

            // One transaction groups all the inserts. The commit happens only through
            // setTransactionSuccessful followed by endTransaction.
            helper.getWritableDatabase().beginTransaction();
            while (iterator.hasNext()) {
                final EzChatMessage msg = iterator.next();
                if (msg != null) {
                    if(!isChatExist(msg.getChat_id())){
                        // The chat info fetch is queued on the handler instead of being done
                        // inline, so it runs after this loop and transaction have finished.
                        Message message = handler.obtainMessage();
                        message.what = WHAT_FETCH_CHAT_INFO;
                        message.obj = msg;
                        message.sendToTarget();
                    }else {
                        EzChatInfo info2 = IMDao.getInstance(mContext).getChatInfo(msg.getChat_id());
                        // isMsgIdExists must be checked before insertMsg below. After the insert,
                        // every message would count as already stored and the unread count would
                        // never rise.
                        if(!msg.getAuthor().equals(EzAuthHelper.getUid()) && !IMDao.getInstance(this).isMsgIdExists(msg.getMsg_id())) {
                            info2.addUnreadNumber(this);
                            sendNotifyUIBroadcase();
                            // Message bodies are Base64. A decoded body containing "notify" causes
                            // the chat's member list and chat state to be reloaded from the
                            // server.
                            if(new String(Base64.decode(msg.getMsg(),Base64.DEFAULT)).contains("notify")) {
                                //更新群成员信息
                                getUsersData(info2.getChatId());
                                updateChatInfo(info2);
                            }
                        }
                    }
                    IMDao dao = IMDao.getInstance(mContext);
                    dao.insertMsg(msg);
                }
            }
            helper.getWritableDatabase().setTransactionSuccessful();
            helper.getWritableDatabase().endTransaction();
            sendNotifyUIBroadcase();
            // 更新最新消息id
            EzChatMessage msg = msgs.get(msgs.size() - 1);
            if(msg != null){
                updateLastMessageId(msg.getMsg_id());
            }

            // Runs after the commit, so the query in processNotification sees the messages stored
            // just now.
            processNotification();
            EzChatHelper.getInstance().updateLauncher();
        }
    }

    private void updateChatInfo(EzChatInfo info){
        info.updateChatStateFromServer(this);
    }

    private List<EzChatMessage> getNotNotifiedAndUnreadMsgFromDb(){
        return IMDao.getInstance(getApplicationContext()).getNotNotifiedAndUnreadMessages(EzAuthHelper.getUid());
    }

    /**
     * Reads the unread messages that have not been notified yet and skips the current user's own
     * messages. Each remaining message is marked notified so it is never announced twice. Because
     * the map is keyed by chat id, a later message overwrites an earlier brief. For example, three
     * unread messages in chat A and one in chat B give two notifications, and A's shows the brief
     * of the last of its three in query order. With an empty uid, nothing is notified.
     */
    private void processNotification(){

        List<EzChatMessage> unreadMsg=getNotNotifiedAndUnreadMsgFromDb();
        if(unreadMsg != null){
            // delete duplicate
            Map<String, String> chatMap = new HashMap<String, String>();
            for(EzChatMessage msg:unreadMsg){
                //判断是否为自己发的消息
                if(!TextUtils.isEmpty(EzAuthHelper.getUid()) && !EzAuthHelper.getUid().equals(msg.getAuthor())) {
                    // keep the latest one
                    chatMap.put(msg.getChat_id(), EzChatMessage.getMsgBrief(msg));
                    msg.updateMsgStateToNotified(getApplicationContext());
                }

            }
            for(Map.Entry<String,String> entry:chatMap.entrySet()){
                String chatId=entry.getKey();
                String msg=entry.getValue();
                showNewMessageNotification(chatId,msg);
            }
        }
    }

    /**
     * Fetches the members of one chat with cookie and token and stores each as a local user. It is
     * reached through the WHAT_SAVE_USERINFO case of MyHandler.
     */
    private void saveUserInfoInChat(String chatId){
        EzChatHelper.mChatApi.getChatMembers(EzAuthHelper.getCookie(), EzAuthHelper.getToken(), chatId, new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {

                List<EzUser> users = EzUser.getUsers(s);
                for (EzUser user : users) {
                    user.insertUserInfo(getApplicationContext());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * getUsersInfo returns a list directly and also reports through the callback. Either non-empty
     * result replaces the chatUserMap entry for this chat, and a null or empty result leaves the
     * entry unchanged.
     */
    public void getUsersData(final String chatId) {

        List<EzDrupalUser> users = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + chatId, -1, new retrofit.Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {

                if (null == ezDrupalUsers || ezDrupalUsers.size() == 0) {
                    return;
                }
                //更新KEY
                if (EzChatHelper.chatUserMap != null) {
                    EzChatHelper.chatUserMap.put(chatId, ezDrupalUsers);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        if (null == users || users.size() == 0) {
            return;
        }
        if (EzChatHelper.chatUserMap != null) {
            EzChatHelper.chatUserMap.put(chatId, users);
        }
    }

    /**
     * A chat counts as existing only when IMDao has a stored EzChatInfo for it.
     */
    private boolean isChatExist(String chatId){
        IMDao dao = IMDao.getInstance(this);
        EzChatInfo ezchatinfo = dao.getChatInfo(chatId);
        if(ezchatinfo != null){
            return true;
        }
        return false;
    }

    /**
     * Sends the message id together with the cookie, token and appid. The other fields are null
     * and the reply is ignored.
     */
    private void updateLastMessageId(String id){
        EzChatHelper.mChatApi.updatePushInfo(EzAuthHelper.getCookie(),
                EzAuthHelper.getToken(), EZGlobalProperties.appid,
                id, null, null,null, null,
                new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Stopping also unregisters the push listener at once, so no new pull is started between
     * stopSelf and onDestroy.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( ACTION_SERVICE_STOP.equalsIgnoreCase(action)){
                MessageService.this.stopSelf();
                if(mDataListener!=null){
                    EzPushHelper.unRegistListener(mDataListener);
                }
            }else if(ACTION_FETCH_MSG.equals(intent.getAction())){
                requestMessageList();
            }
        }
    };

    /**
     * Every start pulls the message list. START_NOT_STICKY means the system does not recreate the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.requestMessageList();
        return START_NOT_STICKY;
    }

    /**
     * Muted chats are only logged, and the chat in currentChatId is skipped. Otherwise a numeric
     * chat id is used as the notification id, and an empty or non-numeric id falls back to 0. For
     * example, "1234" gives id 1234, while "abc" gives 0, which every such chat shares.
     */
    private void showNewMessageNotification(String chatId,String tick){
        EzChatInfo info = IMDao.getInstance(getApplicationContext()).getChatInfo(chatId);
        if(info != null && info.isMute()){
            Log.e(TAG,"静音");
        }else {
            if(chatId.equals(currentChatId)){
            }else {
                int notificationId=0;
                if(!TextUtils.isEmpty(chatId)){
                    try{
                        notificationId=Integer.parseInt(chatId);
                    }catch(Exception e){
                        //ignore
                    }
                }
                NotificationManager nm=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The chat's previous notification is cancelled first, so only its newest one
                // remains visible.
                nm.cancel(notificationId);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.logo)
                        .setContentTitle("新消息")
                        .setTicker("新消息");

                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setContentText(tick);
                Intent talkIntent = new Intent();
                talkIntent.setAction("my_message");
                talkIntent.putExtra("chatId", chatId);
                talkIntent.putExtra("types", true);
                // When messageuri is set, the intent targets that class in this package. Otherwise
                // it carries only the "my_message" action together with the chatId and types
                // extras.
                if(!TextUtils.isEmpty(EZGlobalProperties.messageuri))
                    talkIntent.setClassName(getPackageName(),EZGlobalProperties.messageuri);
                // The notification id as request code gives each chat a PendingIntent of its own.
                PendingIntent pi= PendingIntent.getActivity(mContext, notificationId, talkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pi);

                Notification notification = builder.build();
                nm.notify(notificationId, notification);
            }

        }
    }

    public static void setNotifyMethod(IMessageNotify n){
        mNotify = n;
    }

    public interface IMessageNotify{
        public void messageNotify(Context context);
    }


    /**
     * Holds the service through a WeakReference, so messages waiting in the queue do not keep a
     * destroyed service from being freed.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MessageService> wr;

        public MyHandler(MessageService service){
            wr = new WeakReference<MessageService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageService service = wr.get();
            switch (msg.what){
                case WHAT_SAVE_USERINFO://保存组成员信息
                    String chatId = (String)msg.obj;
                    service.saveUserInfoInChat(chatId);
                    break;
                case WHAT_FETCH_CHAT_INFO:
                    final EzChatMessage msg1 = (EzChatMessage) msg.obj;
                    // Creates chat info for a chat that is not known locally, requests its user
                    // info and saves the chat info from the server. Only after a successful save
                    // is the unread count raised, if the message is from another user and its id
                    // is not stored yet, and then the UI is notified.
                    final EzChatInfo info = new EzChatInfo(msg1.getChat_id(),service.getApplicationContext());
                    EzChatHelper.getChatUserInfo(info.getChatId());
                    info.saveChatInfo(service.getApplicationContext(), new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            if(!msg1.getAuthor().equals(EzAuthHelper.getUid()) && !IMDao.getInstance(service.getApplicationContext()).isMsgIdExists(msg1.getMsg_id()))
                                info.addUnreadNumber(service.getApplicationContext());
                            service.sendNotifyUIBroadcase();
                        }

                        @Override
                        public void failure(RetrofitError error) {}
                    });
                    break;
            }
        }
    }

    /**
     * Sends the ACTION_NOTIFY_UI broadcast that UI listeners use to refresh.
     */
    private void sendNotifyUIBroadcase(){
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_UI);
        mLbm.sendBroadcast(intent);
    }

    /**
     * Static, so other components can ask a running service to pull again. A null context is
     * ignored.
     */
    public static void sendFetchMessageBroadcase(Context context){
        if(context != null){
            Intent intent = new Intent();
            intent.setAction(ACTION_FETCH_MSG);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
