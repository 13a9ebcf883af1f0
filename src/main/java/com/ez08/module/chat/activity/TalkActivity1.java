/*
 * Runs a single chat conversation screen. It loads the chat from the launching intent and the
 * local database, lists its stored messages with date separator rows, and sends text, voice, image
 * and location messages through EzChatHelper. It also offers long-press actions on a message:
 * annotate, reply, forward, copy and multi-select delete. Voice and video calls are started by
 * appending a tip entry to the chat's rel JSON and saving it to the server. The fields mSelectItem
 * and mSelectIndex are set by list clicks and read by the popup and forward handlers. replyId is
 * set by reply() and consumed by the next send, and the list is shared with ChatAdapter and
 * refilled in place by notifyNewMsg. onCreate must run processIntent before initTalkPlus and
 * setAdapter, and initTalkPlus before setAllClickListener. onResume, onPause and onDestroy keep
 * MessageService's static current-chat fields in step with what is on screen.
 */
package com.ez08.module.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ez08.EZApplication;
import com.ez08.activity.ImageScanActivity2;
import com.ez08.attachemen.TipsView;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeManager;
import com.ez08.drupal.EzUserManager;
import com.ez08.module.agore.AgeroUtil;
import com.ez08.module.agore.FloatActionController;
import com.ez08.module.agore.Logger;
import com.ez08.module.agore.view.AgeroGridActivity;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.adapter.ChatAdapter;
import com.ez08.module.chat.adapter.TalkPlusAdapter;
import com.ez08.module.chat.agora.model.CurrentUserSettings;
import com.ez08.module.chat.agora.ui.ChatVoiceActivity;
import com.ez08.module.chat.bean.EzChatInfo;
import com.ez08.module.chat.bean.EzChatMessage;
import com.ez08.module.chat.bean.EzMsg;
import com.ez08.module.chat.database.IMDBHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.module.chat.tools.InputOperator;
import com.ez08.module.chat.tools.RecorderTools;
import com.ez08.module.chat.tools.ToastUtil;
import com.ez08.module.zone.activity.BasePermissionActivity;
import com.ez08.module.zone.tools.PermissionHelper;
import com.ez08.module.zone.view.EzImagePicker;
import com.ez08.tools.EditTextUtils;
import com.ez08.tools.EzActionHelper;
import com.ez08.tools.EzParseJson2Map;
import com.ez08.tools.MapItem;
import com.ez08.tools.SystemUtils;
import com.ez08.tools.permission.FloatWindowManager;
import com.ez08.view.Emotion_ViewPager;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import ez08.com.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements OnClickListener for the long-press popup buttons, the reply cancel button, the avatar
 * and the join-request button; the composer controls use mOnClickListener and the plus grid uses
 * GVPlusListener instead.
 */
public class TalkActivity1 extends BasePermissionActivity implements View.OnClickListener {
    public static final String KEY_TARGET_UID = "targetCid";
    public static final String KEY_AUDIO_ENABLE = "audio_enable";
    public static final String KEY_VIDEO_ENABLE = "video_enable";
    private static final int KEY_LOCATION = 1000;
    public static final String KEY_RATE_ENABLE = "rate_enable";
    public static final String KEY_EZ_CHAT_INFO = "ezChatInfo";
    private static final int KEY_GROUP_SETTING = 10000;
    public static final String KEY_CUSTOM_ITEMS = "custom_item";
    private static final String tag = "TalkActivity";
    public static String audioUrl;
    /**
     * Static, so the flag is shared by every instance and outlives this one; the popup's delete
     * action sets it true and the finish-editing text button sets it false.
     */
    public static boolean isEditing = false;
    private static final int SEND_IMAGE_ACTIVITY = 85;
    private static final int USER_LIST_ACTIVITY = 102;
    private static final int REQUEST_PERMISSION_STORAGE = 2000;
    private static final int REQUEST_PERMISSION_MICROPHONE = 2001;

    private static final int OVERLAY_PERMISSION_REQ_CODE = 137;
    private static final String TITLE_LOCATION = "位置";
    private static final String TITLE_IMAGE = "图片";
    private static final String TITLE_AUDIO_CALL = "语音通话";
    private static final String TITLE_VIDEO_CALL = "视频通话";
    private static final String TITLE_RATE = "评价";
    private Button apply;

    private RelativeLayout message_panel;
    private static final int REGISTER_CAMERA_PERMISSION_CODE = 1;
    private static final int REGISTER_STORAGE_PERMISSION_CODE = 0;
    private String mTargetCid;
    private String mTargetName = "";
    private String myName = "";

    /**
     * Keeps the message list current while the screen is open by reacting to the local broadcasts
     * registered in onCreate.
     */
    protected BroadcastReceiver notifyUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A received message or a changed chat info both reload the history and re-run
            // checkGroupState, which can disable the input when the group is no longer valid.
            if (intent.getAction().equalsIgnoreCase("im.action.message.received") ||
                    intent.getAction().equals("ez08.im.service.chatinfo_modified")) {
                notifyStay();
                checkGroupState();
            }
            // Fetch and failure notices only reload the list, so a send that fails shows its new
            // state without re-checking the group.
            if (intent.getAction().equalsIgnoreCase("ez08.im.service.fetchmsg") ||
                    intent.getAction().equalsIgnoreCase("ez08.im.service.failuremsg")) {
                notifyStay();
            }
        }
    };
    protected EzChatInfo mChatInfo;
    protected ListView mLv;
    private IMDBHelper helper;
    private PopupWindow window;
    private String myCid;
    private ImageView mAnnotation;
    /**
     * Id of the message being replied to; reply() sets it, every send method passes it along and
     * then clears it, so one reply applies to exactly one outgoing message.
     */
    private String replyId;
    /**
     * Set true in onCreate; when false, the long-press popup hides the delete row and
     * checkGroupState hides the input area, the disabled notice and the settings button.
     */
    protected boolean inTalking = true;
    private View mRlTalkDelete;
    private View mTalkDelete;
    private TextView mTalkDeleteText;
    private boolean mIsDestroy = false;
    /**
     * Messages ticked while in edit mode; the adapter's check listener adds and removes entries,
     * the delete bar drains it, and its size feeds the "选择了N条消息" counter.
     */
    private HashSet<EzChatMessage> mDeleteMsgs = new HashSet<>();

    @Deprecated
    public static Intent getTalkIntent(Context context, String chatId, String parIds, boolean audioEnabl, boolean videoEnable,
                                       boolean rateEnable, String[] customItes) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_RATE_ENABLE, rateEnable);
        intent.putExtra(KEY_AUDIO_ENABLE, audioEnabl);
        intent.putExtra(KEY_VIDEO_ENABLE, videoEnable);
        intent.putExtra(KEY_CUSTOM_ITEMS, customItes);
        return intent;
    }

    /**
     * processIntent reads these extras back, defaulting audio and video to enabled and rating to
     * disabled when absent. Each customItes entry is pasted verbatim into a JSON array by
     * initTalkPlus, so every entry must be a JSON object literal.
     */
    public static Intent getTalkIntent(Context context, EzChatInfo info, boolean audioEnabl, boolean videoEnable, boolean rateEnable, String[] customItes) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) info);
        intent.putExtra(KEY_RATE_ENABLE, rateEnable);
        intent.putExtra(KEY_AUDIO_ENABLE, audioEnabl);
        intent.putExtra(KEY_VIDEO_ENABLE, videoEnable);
        intent.putExtra(KEY_CUSTOM_ITEMS, customItes);
        return intent;
    }

    /**
     * Carries only the chat, so processIntent's defaults apply and the plus panel shows image,
     * location, voice call and video call entries.
     */
    public static Intent getIntent(Context context, EzChatInfo info) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) info);
        return intent;
    }

    /**
     * prepareUrl is read by processIntent and placed in the input box at the end of onCreate,
     * ready to send.
     */
    public static Intent getIntent(Context context, EzChatInfo info, String prepareUrl) {
        Intent intent = new Intent(context, TalkActivity1.class);
        intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) info);
        intent.putExtra("prepareUrl", prepareUrl);
        return intent;
    }

    /**
     * Filled from the intent by processIntent; initTalkPlus reads them to decide which call and
     * rating entries the plus panel offers.
     */
    private boolean mAudioEnable = false, mRateEnable = false;

    private boolean mVideoEnable = false;
    private String[] customItem;
    private GridView gvPlus;
    private TalkPlusAdapter plusAdapter;
    /**
     * JSON text of each plus-panel entry in display order; GVPlusListener parses the clicked entry
     * back and dispatches on its "title".
     */
    private List<String> mList = new ArrayList<>();

    public static final int CODE_LOCATION = 2;

    /**
     * The order of calls below matters: views first, then processIntent (which sets mChatInfo and
     * the feature flags), then the plus adapter, list adapter and click wiring that depend on
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells MessageService the conversation is in the foreground; onPause sets it back to
        // true.
        MessageService.isTalkActivityInBackground = false;
        inTalking = true;
        mLocalBMgr = LocalBroadcastManager.getInstance(this);
        /* 去标题栏 */
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_activity_talk);
        initView();
        helper = IMDBHelper.getInstance(getApplicationContext());
        context = this;
        // Must run before initTalkPlus, setAdapter and setTitle, which all read the flags or
        // mChatInfo it sets.
        processIntent();
        getUsersData();
        // Creates plusAdapter, which setAllClickListener attaches to the plus grid; running it
        // later would leave the grid without an adapter.
        initTalkPlus();
        hideLayout = findViewById(R.id.talk_input);
        hideLayout.setVisibility(View.VISIBLE);
        // Registration lets the onEvent methods receive forward selections and the chat info that
        // updateChatInfo posts.
        EventBus.getDefault().register(this);
        myCid = EzAuthHelper.getUid();

        IntentFilter reciverIntent = new IntentFilter();
        reciverIntent.addAction("im.action.message.received");
        reciverIntent.addAction("ez08.im.service.fetchmsg");
        reciverIntent.addAction("ez08.im.service.failuremsg");
        reciverIntent.addAction("ez08.im.service.chatinfo_modified");
        // Local broadcasts only; the receiver is unregistered in onDestroy.
        mLocalBMgr.registerReceiver(notifyUIReceiver,
                reciverIntent);
        mInputTextView = (EditText) findViewById(R.id.cs_input);

        // 主布局

        message_panel = (RelativeLayout) findViewById(R.id.message_panel);

        // Builds the adapter over the shared list and does the first history load.
        setAdapter();


        // Looks up vp, tvSend and ivAddMore, which the text watcher and vp.setEditText below use,
        // so it has to run before them.
        setAllClickListener();
        // 监听文字框
        mInputTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text swaps the plus button for the send button; an empty box restores the
                // plus button and hides send.
                if (s != null && s.length() > 0) {
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);

                } else {
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 初始化表情ViewPager
        vp.setEditText(mInputTextView);

        // Touching the message list dismisses the soft keyboard.
        mLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 隐藏键盘
                InputOperator.hideInput(context, view);
                // Returning false leaves the event unconsumed, so the list still scrolls and its
                // item clicks still fire.
                return false;
            }
        });

        // 60000 ms total with 1000 ms ticks: the cap on one voice recording, after which onFinish
        // sends what was recorded.
        downTime = new MyCountDownTime(60000, 1000);
        setTitle();
        // Only set when the launching intent carried prepareUrl.
        if (prepareUrl != null) mInputTextView.setText(prepareUrl);
    }

    /**
     * Binds the views and wires the multi-select delete bar; called before processIntent, so tips
     * exists when updateChatInfo uses it.
     */
    private void initView() {
        mLv = (ListView) findViewById(R.id.im_talk_lv);
        vChatDisabled = findViewById(R.id.ll_chat_disabled);
        textChatDisabled = (TextView) findViewById(R.id.text_chat_disabled);
        mIcAvatar = (SimpleDraweeView) findViewById(R.id.ic_avatar);
        mRlTalkDelete = findViewById(R.id.rl_talk_delete);
        mTalkDelete = findViewById(R.id.talk_delete);
        mTalkDeleteText = (TextView) findViewById(R.id.talk_delete_text);
        icBackground = (SimpleDraweeView) findViewById(R.id.ic_background);
        mReplyRoot = findViewById(R.id.reply_root);
        mReplyCancle = findViewById(R.id.reply_cancle);
        mReplyName = (TextView) findViewById(R.id.reply_name);
        mReplyText = (TextView) findViewById(R.id.reply_text);
        mReplyImg = (SimpleDraweeView) findViewById(R.id.reply_img);
        tips = (TipsView) findViewById(R.id.tips);
        tips.setTopShow();
        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(this);
        mReplyCancle.setOnClickListener(this);
        // Deletes every selected message from the local history table and from the adapter.
        mTalkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Iterates over a copy because the loop removes entries from mDeleteMsgs, which
                // would otherwise break the iteration.
                HashSet<EzChatMessage> tmp = new HashSet<>();
                tmp.addAll(mDeleteMsgs);
                for (EzChatMessage msg : tmp
                        ) {
                    boolean flag;
                    // A message without a server msg_id is matched by its temp_id instead; both
                    // queries are limited to the logged-in user's rows.
                    if (!TextUtils.isEmpty(msg.getMsg_id())) {
                        flag = helper.delete("chat_message_history", "msg_id=? and login_uid=?", new String[]{msg.getMsg_id(), EzAuthHelper.getUid()});
                    } else {
                        flag = helper.delete("chat_message_history", "temp_id=? and login_uid=?", new String[]{msg.getTemp_id(), EzAuthHelper.getUid()});
                    }
                    // Only messages whose row was deleted leave the selection, so failed ones stay
                    // ticked and the counter still counts them; a toast is shown for each message.
                    if (flag) {
                        ToastUtil.show(TalkActivity1.this, "删除成功!");
                        mChatAdapter.deleteMsg(msg);
                        mDeleteMsgs.remove(msg);
                        mTalkDeleteText.setText("选择了" + mDeleteMsgs.size() + "条消息");
                    } else {
                        ToastUtil.show(TalkActivity1.this, "删除失败!");
                    }
                }
            }
        });

        mTalkInput = findViewById(R.id.talk_input);
    }

    /**
     * Builds the plus-panel entries as JSON text: image and location always, then voice call,
     * video call and rating when enabled, then custom items. For example, audio on, video off,
     * rate off and no custom items gives three entries: 图片, 位置 and 语音通话.
     */
    private void initTalkPlus() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append("{ \"title\": \"图片\",\"image\": \"iv_chat_photo\"}").append(",")
                .append("{ \"title\": \"位置\",\"image\": \"iv_chat_location\"}");
        if (mAudioEnable) {
            sb.append(",").append("{ \"title\": \"语音通话\",\"image\": \"iv_chat_voice\"}");
        }
        if (mVideoEnable) {
            sb.append(",").append("{ \"title\": \"视频通话\",\"image\": \"iv_chat_video\"}");
        }
        if (mRateEnable) {
            sb.append(",").append("{ \"title\": \"评价\",\"image\": \"ic_rate\"}");
        }
        // Custom items are inserted unchanged between commas, so each one must already be a
        // complete JSON object.
        for (int i = 0; customItem != null && i < customItem.length; i++) {
            sb.append(",");
            sb.append(customItem[i]);
        }
        sb.append("]");
        String res = sb.toString();
        // The whole array is parsed at once, so a single malformed custom item throws before
        // anything is added and the panel ends up with no entries.
        try {
            JSONArray array = new JSONArray(res);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Stores each entry re-serialized, which is the form GVPlusListener parses back
                // with EzParseJson2Map.
                mList.add(object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        plusAdapter = new TalkPlusAdapter(mList, this);
    }

    /**
     * Reads the launch extras and resolves the chat; the intent must carry KEY_EZ_CHAT_INFO
     * because its chat id and temp id are dereferenced right away.
     */
    private void processIntent() {
        Intent i = getIntent();
        // Audio and video default to enabled and rating to disabled, matching the getIntent
        // factories that omit these extras.
        mAudioEnable = i.getBooleanExtra(KEY_AUDIO_ENABLE, true);
        mVideoEnable = i.getBooleanExtra(KEY_VIDEO_ENABLE, true);
        mRateEnable = i.getBooleanExtra(KEY_RATE_ENABLE, false);
        customItem = i.getStringArrayExtra(KEY_CUSTOM_ITEMS);
        mChatInfo = i.getParcelableExtra(KEY_EZ_CHAT_INFO);
        prepareUrl = i.getStringExtra("prepareUrl");
        IMDao d = IMDao.getInstance(this);
        // The database copy replaces the parcelled one; the intent object only supplies the chat
        // id and temp id for the lookup.
        mChatInfo = d.getChatInfo(mChatInfo.getChatId(), mChatInfo.getTempId());
        myName = EzAuthHelper.getNickName();
        myImageId = EzAuthHelper.getIcon();
        // The rate entry rates the other member of the chat.
        mTargetName = mChatInfo.getChatName();
        // Takes the last member id that is neither empty nor the current user: members "12,34,56"
        // with the current user 34 give mTargetCid "56". The rating entry and custom actions
        // receive it.
        for (String uid : String.valueOf(mChatInfo.getMembers()).split(",")) {
            if (!uid.isEmpty() && !uid.equals(EzAuthHelper.getUid())) mTargetCid = uid;
        }
        // Lets MessageService know which chat is on screen; onPause and onDestroy clear it and
        // onResume sets it again.
        MessageService.currentChatId = mChatInfo.getChatId();
        setAllReadWithChatId();
        updateChatInfo();
    }


    /**
     * 判断ListView是否滚动到底部的方法
     *
     * @param listView
     * @return
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        // True only when the last adapter item is the last visible row and that row's bottom lies
        // within the list height. The child index is last minus first visible, because getChildAt
        // counts only on-screen rows: first 10 and last 14 gives child 4.
        boolean result = false;
        // 判断是否到了ListView末尾
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            // 拿到最后展示给用户的最后Item（也就是未加载时的最后一个）
            View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition()
                    - listView.getFirstVisiblePosition());
            //判断最后一个Item的bottom是否大于ListView的bottom
            if (listView.getHeight() >= bottomChildView.getBottom()) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * 读入json格式数据
     *
     * @return
     */
    private String readJson() {
        // Reads the asset temp.json and joins its lines without separators; returns an empty
        // string if the asset cannot be read.
        AssetManager manager = context.getAssets();
        String content = "";
        try {
            InputStream is = manager.open("temp.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            content = sb.toString();
            Log.e("content", content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Handles the long-press popup actions, which all act on mSelectItem and mSelectIndex as set
     * by the long-click listener, plus the reply cancel, avatar and join buttons.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.collection) {
            // Annotation flips between 0 and 1 in chat_message_history, matched by msg_id only.
            if (mSelectItem.getAnnotation() == 0) {
                //插入标注数据
                ContentValues values = new ContentValues();
                values.put("annotation", 1);
                boolean flag = helper.update("chat_message_history", values, "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                if (flag) {
                    ToastUtil.show(this, "标注成功!");
                    // Updates the adapter row at mSelectIndex and switches the popup icon to show
                    // the opposite action next time.
                    mChatAdapter.updateItemAnnotation(1, mSelectIndex);
                    mAnnotation.setImageResource(R.drawable.msg_unannotation);
                } else {
                    ToastUtil.show(this, "标注失败!");
                }
            } else {
                //删除标注数据
                ContentValues values = new ContentValues();
                values.put("annotation", 0);
                boolean flag = helper.update("chat_message_history", values, "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                if (flag) {
                    ToastUtil.show(this, "取消标注成功!");
                    mChatAdapter.updateItemAnnotation(0, mSelectIndex);
                    mAnnotation.setImageResource(R.drawable.msg_annotation);
                } else {
                    ToastUtil.show(this, "取消标注失败!");
                }
            }
            // Disabling transcript mode keeps the adapter refresh from jumping the list to the
            // bottom, away from the annotated row.
            mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            window.dismiss();
        } else if (id == R.id.reply) {
            mReplyRoot.setVisibility(View.VISIBLE);
            // The lookup may hand back a user directly and also later through the callback;
            // reply() runs for each non-null result and both write the same reply bar.
            EzDrupalUser user = EzUserManager.getUserInfo(null, "/query_userinfo_by_chatid?chatid=" + mSelectItem.getChat_id() + "&uid=" + mSelectItem.getAuthor(), -1, new retrofit.Callback<EzDrupalUser>() {
                @Override
                public void success(EzDrupalUser ezDrupalUser, Response response) {
                    if (ezDrupalUser != null) reply(ezDrupalUser);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
            if (user != null) {
                reply(user);
            }
        } else if (id == R.id.forwarding) {
            // The chosen targets come back as a ForwardActivity.OnForwardItemReadyEvent through
            // EventBus, handled by onEvent below using the still-selected mSelectItem.
            Intent intent = new Intent(this, ForwardActivity.class);
            startActivity(intent);
            window.dismiss();
        } else if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies only the message's text field; the popup hides the copy row for messages with
            // pictures, so the field should hold the text.
            ClipData clip = ClipData.newPlainText("text", mSelectItem.getEzMsg().getText());
            clipboard.setPrimaryClip(clip);
            ToastUtil.show(TalkActivity1.this, "复制成功!");
            window.dismiss();
        } else if (id == R.id.delete) {
            // Enters multi-select: the adapter shows check boxes, the delete bar replaces the
            // input, and the list stays at the pressed row instead of snapping to the bottom.
            isEditing = true;
            mChatAdapter.setEditState(true);
            mChatAdapter.notifyDataSetChanged();
            mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            mLv.setSelection(mSelectIndex);
            mTextSetting.setVisibility(View.VISIBLE);
            mImgSetting.setVisibility(View.GONE);
            mRlTalkDelete.setVisibility(View.VISIBLE);
            mTalkInput.setVisibility(View.GONE);
            window.dismiss();
        } else if (id == R.id.reply_cancle) {
            mReplyRoot.setVisibility(View.GONE);
            replyId = null;
        } else if (id == R.id.ic_avatar) {
            // Opens the chat avatar as the only image in the viewer, starting at index 0.
            Intent intent = ImageScanActivity2.newIntent(this, new String[]{mChatInfo.getAvatar()}, 0);
            startActivity(intent);
        } else if (id == R.id.apply) {
            ToastUtil.show(this, "加入请求已发出,请等待");
            EzChatHelper.applyJoin(mChatInfo.getChatId(), new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {
                    ToastUtil.show(TalkActivity1.this, "加入请求发送失败，请重试");
                }
            });
            finish();
        }
    }

    /**
     * Fills the reply bar from the chosen user and mSelectItem and records replyId; the preview
     * depends on the message's mime type.
     */
    private void reply(EzDrupalUser user) {
        if (TextUtils.isEmpty(user.getNickName())) {
            mReplyName.setText("匿名");
        } else {
            mReplyName.setText(user.getNickName());
        }
        String mimyType = mSelectItem.getMimeType();
        // Set here rather than in onClick so a reply is only armed once the author's name is
        // known.
        replyId = mSelectItem.getMsg_id();
        if (TextUtils.equals("location", mimyType)) {
            Drawable textRightDrawable = getResources().getDrawable(R.drawable.msg_loca);
            textRightDrawable.setBounds(0, 0, textRightDrawable.getMinimumWidth(), textRightDrawable.getMinimumHeight());
            mReplyText.setCompoundDrawables(textRightDrawable, null, null, null);
            EzMsg.AttachmentBean bean = mSelectItem.getEzMsg().getAttachmentBean();
            if (bean != null) {
                if (bean.getData().getUrl().contains("http://") || bean.getData().getUrl().contains("https://"))
                    mReplyImg.setImageURI(Uri.parse(bean.getData().getUrl()));
                else {
                    mReplyImg.setImageURI(Uri.fromFile(new File(bean.getData().getUrl())));
                }
            }
            mReplyText.setText("位置");
        } else if (TextUtils.equals("audio", mimyType)) {
            Drawable textRightDrawable = getResources().getDrawable(R.drawable.msg);
            textRightDrawable.setBounds(0, 0, textRightDrawable.getMinimumWidth(), textRightDrawable.getMinimumHeight());
            mReplyText.setCompoundDrawables(textRightDrawable, null, null, null);
            mReplyText.setText("语音");
        } else if (TextUtils.equals("image", mimyType)) {
            Drawable textRightDrawable = getResources().getDrawable(R.drawable.msg_cam);
            textRightDrawable.setBounds(0, 0, textRightDrawable.getMinimumWidth(), textRightDrawable.getMinimumHeight());
            mReplyText.setCompoundDrawables(textRightDrawable, null, null, null);
            if (mSelectItem.getEzMsg().getImage().contains("http://") || mSelectItem.getEzMsg().getImage().contains("https://")) {
                mReplyImg.setImageURI(Uri.parse(mSelectItem.getEzMsg().getImage()));
            } else {
                mReplyImg.setImageURI(Uri.fromFile(new File(mSelectItem.getEzMsg().getImage())));
            }
            mReplyText.setText("图片");
        } else if (TextUtils.equals("text", mimyType)) {
            // Text replies render emoticon codes through EditTextUtils, clear the left icon with
            // an empty drawable and hide the preview image.
            mReplyText.setText(EditTextUtils.getEmotion(this, mSelectItem.getEzMsg().getText()));
            mReplyText.setCompoundDrawables(new BitmapDrawable(), null, null, null);
            mReplyImg.setVisibility(View.INVISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard up so the user can type the reply at once.
        imm.showSoftInput(mInputTextView, InputMethodManager.SHOW_FORCED);

        window.dismiss();
    }

    /**
     * Shows the cached tips straight away, then refreshes the chat from the server and updates the
     * tips when the answer arrives.
     */
    public void updateChatInfo() {
        // A null or empty rel means there are no tips to show.
        if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
            tips.setVisibility(View.VISIBLE);
            tips.setContentData(mChatInfo.rel);
        }
        // The callback replaces mChatInfo, so later reads see the server copy until checkTipState
        // reloads it from the database.
        mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {

            @Override
            public void onReceive(EzChatInfo ezChatInfo) {
                mChatInfo = ezChatInfo;

                if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
                    tips.setContentData(mChatInfo.rel);
                    tips.setVisibility(View.VISIBLE);
                    checkTipState();
                } else {
                    tips.setVisibility(View.GONE);
                }
                // Posting the new info reaches this activity's onEvent(EzChatInfo), which redraws
                // the title for the same chat id.
                EventBus.getDefault().post(mChatInfo);
            }
        });
    }

    /**
     * Shared video settings held on the application; startVoice writes the channel name into them
     * before launching the call screen.
     */
    protected CurrentUserSettings vSettings() {
        return EZApplication.mVideoSettings;
    }

    /**
     * 用于隐藏
     */
    protected TextView mImgSetting;
    protected View hideLayout;
    protected SimpleDraweeView mIcAvatar, icBackground;

    /**
     * Draws the header from mChatInfo and wires its buttons; onEvent calls it again when chat info
     * changes, which simply reattaches the same listeners.
     */
    protected void setTitle() {
        if (!TextUtils.isEmpty(mChatInfo.getAvatar())) {
            mIcAvatar.setImageURI(Uri.parse(mChatInfo.getAvatar()));
            mIcAvatar.setOnClickListener(this);
        }
        findViewById(R.id.ic_back).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.text_name);

        txtTitle.setText(TextUtils.isEmpty(mChatInfo.getChatName()) ? "匿名" : mChatInfo.getChatName());
        mImgSetting = (TextView) findViewById(R.id.talk_img_setting);
        // An empty chat id or one starting with "T" marks a chat the server has not created yet,
        // matching the "会话尚未创建" toast below.
        if (TextUtils.isEmpty(mChatInfo.getChatId()) || mChatInfo.getChatId().startsWith("T")) {
            mImgSetting.setVisibility(View.GONE);

        }
        if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
            mImgSetting.setVisibility(View.VISIBLE);

        } else {
            mImgSetting.setVisibility(View.VISIBLE);
        }
        mImgSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The settings screen needs a real server chat, so temporary chats are refused
                // here.
                if (TextUtils.isEmpty(mChatInfo.getChatId()) || mChatInfo.getChatId().startsWith("T")) {
                    ToastUtil.show("会话尚未创建");
                    return;
                }
                Intent intent = new Intent(TalkActivity1.this, GroupSettingActivity.class);
                intent.putExtra(KEY_EZ_CHAT_INFO, (Parcelable) mChatInfo);
                // The result arrives in onActivityResult under KEY_GROUP_SETTING, where action
                // "quit" closes this screen.
                startActivityForResult(intent, KEY_GROUP_SETTING);
            }
        });
        mTextSetting = findViewById(R.id.talk_text_setting);
        mTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves multi-select: clears check states and the selection set, resets the
                // counter to 0, and restores the input bar and settings button.
                isEditing = false;
                mChatAdapter.setEditState(false);
                mChatAdapter.notifyDataSetChanged();
                mLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                mLv.setSelection(mSelectIndex);
                mChatAdapter.reCheckState();
                mImgSetting.setVisibility(View.VISIBLE);
                mTextSetting.setVisibility(View.GONE);
                mRlTalkDelete.setVisibility(View.GONE);
                mTalkInput.setVisibility(View.VISIBLE);
                mDeleteMsgs.clear();
                mTalkDeleteText.setText("选择了" + 0 + "条消息");
            }
        });
    }

    private View mTalkInput;
    protected View mTextSetting;

    private TextView textChatDisabled;
    private View vChatDisabled;

    /**
     * Back first closes the plus grid, then the emoji pager, consuming the key each time; only
     * when neither is open does it reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gvPlus.getVisibility() == View.VISIBLE) {
                gvPlus.setVisibility(View.GONE);
                return result;
            }
            if (vp.getVisibility() == View.VISIBLE) {
                vp.setVisibility(View.GONE);
                return result;
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Zeroes this chat's unread count and then calls updateLauncher; it runs on create, on every
     * resume and on destroy.
     */
    private void setAllReadWithChatId() {
        mChatInfo.clearUnreadNumber(this);
        EzChatHelper.getInstance().updateLauncher();
    }

    private LocalBroadcastManager mLocalBMgr;

    /**
     * Releases what onCreate set up: the timer, the receiver, the EventBus registration and the
     * MessageService globals.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a running countdown whose onFinish would otherwise stop the recorder
        // and send a voice message after teardown.
        if (downTime != null) {
            downTime.cancel();
            downTime = null;
        }
        mIsDestroy = true;
        setAllReadWithChatId();
        // Broadcasts a received-message action so other receivers of it refresh after this chat
        // has been marked read.
        mLocalBMgr.sendBroadcast(new Intent("im.action.message.received"));
        mLocalBMgr.unregisterReceiver(notifyUIReceiver);
        MessageService.currentChatId = null;
        MessageService.setNotifyMethod(null);
        helper.close();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards mSelectItem to each chosen target: existing chats directly, and users through a new
     * private chat created first.
     */
    public void onEvent(ForwardActivity.OnForwardItemReadyEvent event) {
        List<ForwardActivity.IForward> fowards = event.getForwards();
        for (ForwardActivity.IForward f : fowards
                ) {
            if (f.isChat())
                sendToChat(f.getChatId());
            else
                createPrivateChat(f.getUid(), f.getPicture(), f.getName());
        }
    }

    /**
     * Chat info posted for other chats is ignored; a matching one replaces mChatInfo and redraws
     * the header.
     */
    public void onEvent(EzChatInfo info) {
        if (info.getChatId().equals(mChatInfo.getChatId())) {
            mChatInfo = info;
            setTitle();
        }
    }

    private EditText mInputTextView;
    private Emotion_ViewPager vp;// 表情布局
    private TextView tvSend;
    private ImageView imgSend, ivAddMore, ivShowRecord;
    private ImageView ivShowEotion;

    /**
     * Looks up the composer views, gives them their initial visibility (plus shown, send hidden,
     * emoji pager hidden) and routes clicks to mOnClickListener.
     */
    private void setAllClickListener() {
        vp = (Emotion_ViewPager) findViewById(R.id.emo_layout2);
        mInputTextView.setOnClickListener(mOnClickListener);
        ivShowEotion = (ImageView) findViewById(R.id.im_talk_send_iv_add_emotion);
        mBtnRec = (Button) findViewById(R.id.btn_record);
        recordIconLl = findViewById(R.id.im_recode_icon_ll);
        tvSend = (TextView) findViewById(R.id.cs_send);
        imgSend = (ImageView) findViewById(R.id.img_send);
        ivAddMore = (ImageView) findViewById(R.id.im_talk_iv_add_more);
        ivAddMore.setVisibility(View.VISIBLE);
        tvSend.setVisibility(View.GONE);
        ivShowRecord = (ImageView) findViewById(R.id.im_iv_show_record);
        ivShowRecord.setVisibility(View.VISIBLE);
        ivRecodIcon = (ImageView) findViewById(R.id.im_recode_icon);
        ivRecodIcon.setBackgroundResource(R.mipmap.im_new_start_audio_record_normal);
        gvPlus = (GridView) findViewById(R.id.plus_layout);
        gvPlus.setAdapter(plusAdapter);
        gvPlus.setOnItemClickListener(GVPlusListener);
        ivShowEotion.setOnClickListener(mOnClickListener);
        tvSend.setOnClickListener(mOnClickListener);
        imgSend.setOnClickListener(mOnClickListener);
        ivAddMore.setOnClickListener(mOnClickListener);
        ivShowRecord.setOnClickListener(mOnClickListener);
        // The record button uses a touch listener because the press, drag and release gestures
        // control recording.
        mBtnRec.setOnTouchListener(mOnTouchListener);


        vp.setVisibility(View.GONE);


    }

    private View recordIconLl;
    private ImageView ivRecodIcon;

    private List<EzChatMessage> list = new ArrayList<>();


    /**
     * 通知来了
     */
    private void notifyStay() {
        // Kept as its own entry point for the receiver and the send methods; it currently just
        // reloads the list.
        notifyNewMsg();
    }

    /**
     * 通知来新消息
     */

    private void notifyNewMsg() {
        // Reloads the full history and refills the same list instance the adapter holds, so
        // notifyDataSetChanged sees the new rows; it then scrolls to the last row.
        List<EzChatMessage> temp = getChatHistory();
        list.clear();
        list.addAll(temp);
        mChatAdapter.notifyDataSetChanged();
        mLv.setSelection(mChatAdapter.getCount() - 1);
    }

    /**
     * Routes clicks on the composer controls; each branch also closes whichever panels would
     * overlap the one being used.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.cs_send) {

                if (mInputTextView != null) {
                    // The text is trimmed and the box cleared before the check, so whitespace-only
                    // input is discarded and only a toast appears.
                    String text = mInputTextView.getText().toString().trim();
                    mInputTextView.setText("");
                    if (text.equalsIgnoreCase("")) {
                        Toast.makeText(context, "请输入要发送的内容", Toast.LENGTH_LONG).show();

                    } else {

                        sendText(text);
                    }
                }
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
            } else if (id == R.id.img_send) {

                if (mInputTextView != null) {
                    // Unlike cs_send, this path sends the text untrimmed and clears the box only
                    // when something is sent.
                    String text = mInputTextView.getText().toString();
                    if (text.equalsIgnoreCase("")) {

                        Toast.makeText(context, "内容不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        mInputTextView.setText("");
                        sendText(text);
                    }
                }
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
            } else if (id == R.id.im_talk_iv_add_more) {

                // Toggles the plus grid and closes the emoji pager, the record icon and the
                // keyboard so only one panel is open.
                if (findViewById(R.id.plus_layout).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.plus_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.plus_layout).setVisibility(View.VISIBLE);
                }
                vp.setVisibility(View.GONE);
                ivRecodIcon.setVisibility(View.GONE);
                recordIconLl.setVisibility(View.GONE);
                InputOperator.hideInput(context, mInputTextView);

            } else if (id == R.id.im_iv_show_record) {
                ImageView imageView = (ImageView) v;
                // Switches between the hold-to-record button and the text input, swapping the
                // toggle's icon to show the other mode.
                if (mBtnRec.getVisibility() == View.GONE) {
                    mBtnRec.setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_input_container).setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.selector_messageinput_board);
                    InputOperator.hideInput(context, mInputTextView);
                    tvSend.setVisibility(View.GONE);
                    ivAddMore.setVisibility(View.VISIBLE);
                } else {
                    mBtnRec.setVisibility(View.GONE);
                    findViewById(R.id.ll_input_container).setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.mipmap.im_message_input_voice);
                    InputOperator.showImput(context, mInputTextView);

                    tvSend.setVisibility(View.VISIBLE);
                    ivAddMore.setVisibility(View.GONE);
                    // The final choice depends on whether the box has text, so the two lines above
                    // are overridden: empty shows plus, non-empty shows send.
                    if (TextUtils.isEmpty(mInputTextView.getText().toString())) {
                        tvSend.setVisibility(View.GONE);
                        ivAddMore.setVisibility(View.VISIBLE);
                    } else {
                        tvSend.setVisibility(View.VISIBLE);
                        ivAddMore.setVisibility(View.GONE);
                    }
                }
                gvPlus.setVisibility(View.GONE);
                vp.setVisibility(View.GONE);

            } else if (id == R.id.im_talk_send_iv_add_emotion) {

                // Toggles the emoji pager and hides the keyboard and plus grid so they do not
                // stack.
                if (vp.getVisibility() == View.GONE) {
                    vp.setVisibility(View.VISIBLE);
                    ivRecodIcon.setVisibility(View.GONE);
                    recordIconLl.setVisibility(View.GONE);
                } else {
                    vp.setVisibility(View.GONE);
                }
                InputOperator.hideInput(context, mInputTextView);
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
            } else if (id == mInputTextView.getId()) {
                ivRecodIcon.setVisibility(View.GONE);
                recordIconLl.setVisibility(View.GONE);
                vp.setVisibility(View.GONE);
                findViewById(R.id.plus_layout).setVisibility(View.GONE);
            }
        }
    };

    String prepareUrl;


    private ChatAdapter mChatAdapter;
    private int mSelectIndex;

    private EzChatMessage mSelectItem;


    /**
     * 语音按钮
     */
    private Button mBtnRec;


    /**
     * Creates the adapter over the shared list, wires item taps, long-press popups and the
     * edit-mode check listener, then loads the history.
     */
    private void setAdapter() {
        // The adapter is told whether this is a group chat, which its rows can use in their
        // display.
        mChatAdapter = new ChatAdapter(this, list, mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP);
        mLv.setAdapter(mChatAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mSelectItem = mChatAdapter.getItem(position);
                // Tapping a message in state 0 resends its content to the same chat by mime type,
                // deletes the old row and reloads, so the new send replaces it.
                if (mSelectItem.getState() == 0) {
                    String type = mSelectItem.getMimeType();
                    switch (type) {
                        case "text":
                            EzChatHelper.sendMessageByChatId(mSelectItem.getChat_id(), mSelectItem.getEzMsg().getText(), null);
                            break;
                        case "image":
                            EzChatHelper.sendImageByChatId(mSelectItem.getChat_id(), mSelectItem.getEzMsg().getImage(), mSelectItem.getEzMsg().getText(), null);
                            break;
                        case "location":
                            EzChatHelper.sendAddrByChatId(mSelectItem.getChat_id(), mSelectItem.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", mSelectItem.getEzMsg().getAttachmentBean().getData().getAddress(), null);
                            break;
                        case "audio":
                            EzChatHelper.sendVoiceByChatId(mSelectItem.getChat_id(), mSelectItem.getEzMsg().getAttachmentBean().getData().getUrl(), mSelectItem.getEzMsg().getAttachmentBean().getData().getDur(), null);
                            break;
                    }
                    // Matched by msg_id when present, otherwise by temp_id; unlike the
                    // multi-select delete, these queries do not filter by login_uid.
                    if (!TextUtils.isEmpty(mSelectItem.getMsg_id())) {
                        helper.delete("chat_message_history", "msg_id=?", new String[]{mSelectItem.getMsg_id()});
                    } else {
                        helper.delete("chat_message_history", "temp_id=?", new String[]{mSelectItem.getTemp_id()});
                    }

                    notifyNewMsg();
                } else if ("image".equals(mSelectItem.getMimeType())) {
                    // Opens the viewer on every picture in this chat, starting at the tapped
                    // image's position in that list.
                    List<String> images = getChatIdImages(mSelectItem.getChat_id());
                    int index = images.indexOf(mSelectItem.getEzMsg().getImage());
                    String[] s = images.toArray(new String[images.size()]);
                    Intent intent = ImageScanActivity2.newIntent(TalkActivity1.this, s, index);
                    startActivity(intent);
                }
            }
        });
        getWindowManager().getDefaultDisplay().getWidth();

        mLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a fresh popup for each long press; the popup handlers then act on
                // mSelectItem and mSelectIndex set here.
                EzChatMessage message = mChatAdapter.getItem(position);
                mSelectItem = mChatAdapter.getItem(position);
                mSelectIndex = position;
                View contentView = LayoutInflater.from(context).inflate(R.layout.layout_chat_more_popupwindow, null);
                // measure(0, 0) passes UNSPECIFIED for both sides, so getMeasuredWidth gives the
                // content's natural width, used below for placement.
                contentView.measure(0, 0);
                int sW = getWindowManager().getDefaultDisplay().getWidth();
                int mW = contentView.getMeasuredWidth();
                window = new PopupWindow(TalkActivity1.this);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setFocusable(true);
                window.setOutsideTouchable(true);
                mAnnotation = (ImageView) contentView.findViewById(R.id.collection);
                // The icon shows the action a click will take: mark when annotation is 0, unmark
                // otherwise.
                if (mSelectItem.getAnnotation() == 0) {
                    mAnnotation.setImageResource(R.drawable.msg_annotation);
                } else {
                    mAnnotation.setImageResource(R.drawable.msg_unannotation);
                }
                mAnnotation.setOnClickListener(TalkActivity1.this);
                View mReply = contentView.findViewById(R.id.reply);
                mReply.setOnClickListener(TalkActivity1.this);
                // The reply row is hidden for every message in this screen.
                contentView.findViewById(R.id.root_reply).setVisibility(View.GONE);
                if (!inTalking) {
                    contentView.findViewById(R.id.root_reply).setVisibility(View.GONE);
                }
                View mForwarding = contentView.findViewById(R.id.forwarding);
                mForwarding.setOnClickListener(TalkActivity1.this);
                View mCopy = contentView.findViewById(R.id.copy);
                mCopy.setOnClickListener(TalkActivity1.this);
                // Copy stays available only when contain_pic is 0 or 2.
                if (mSelectItem.getContain_pic() != 0 && mSelectItem.getContain_pic() != 2) {
                    contentView.findViewById(R.id.root_copy).setVisibility(View.GONE);
                }
                View mDelete = contentView.findViewById(R.id.delete);
                mDelete.setOnClickListener(TalkActivity1.this);
                if (!inTalking) {
                    contentView.findViewById(R.id.root_delete).setVisibility(View.GONE);
                }

                window.setContentView(contentView);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                // Messages with mode 0 push the popup toward the right edge, the others start at x
                // 0, and every popup is lifted above the row by the row height plus 20 dp. With a
                // 1080 px screen, a 400 px popup and 3x density, the x offset is 1080 - 400 + 120
                // = 800.
                if (message.getMode() == 0) {
                    if (mSelectItem.getContain_pic() == 0 || mSelectItem.getContain_pic() == 2) {
                        window.showAsDropDown(view, sW - mW + SystemUtils.convertDpToPixel(TalkActivity1.this, 40), -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                    } else {
                        // Rows with pictures use a 90 dp shift instead of 40 dp.
                        window.showAsDropDown(view, sW - mW + SystemUtils.convertDpToPixel(TalkActivity1.this, 90), -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                    }
                } else {
                    window.showAsDropDown(view, 0, -view.getHeight() - SystemUtils.convertDpToPixel(TalkActivity1.this, 20));
                }
                // Returning true consumes the long press so the item click handler does not also
                // run.
                return true;
            }
        });

        // First load; later loads go through notifyNewMsg, which clears the list before refilling.
        List<EzChatMessage> temp = getChatHistory();
        list.addAll(temp);
        mChatAdapter.notifyDataSetChanged();
        mLv.setSelection(mChatAdapter.getCount() - 1);

        // Keeps mDeleteMsgs and the counter in step with the check boxes the adapter shows in edit
        // mode.
        mChatAdapter.setOnCheckedChangeLinstener(new ChatAdapter.OnCheckedChangeLinstener() {
            @Override
            public void onChange(EzChatMessage msgId, boolean isDelete) {
                if (isDelete) {
                    mDeleteMsgs.add(msgId);
                } else {
                    if (mDeleteMsgs.contains(msgId)) {
                        mDeleteMsgs.remove(msgId);
                    }
                }
                mTalkDeleteText.setText("选择了" + mDeleteMsgs.size() + "条消息");
            }
        });
    }

    /**
     * Returns the image paths of this chat's contain_pic == 1 messages in history order; the tap
     * handler looks up the tapped image's index in it.
     */
    private List getChatIdImages(String chat_id) {
        List<EzChatMessage> temp = IMDao.getInstance(this).getChatHistory(EzAuthHelper.getUid(), chat_id, mChatInfo.getTempId());
        List<String> images = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getContain_pic() == 1) {
                String imagePath = temp.get(i).getImageIfExist();
                images.add(imagePath);
            }
        }
        return images;
    }

    /**
     * Loads the stored history and inserts a separator row before each message whose top-time text
     * differs from the previous one.
     */
    protected List<EzChatMessage> getChatHistory() {
        IMDao dao = IMDao.getInstance(getApplicationContext());
        Set<Long> set = new HashSet<>();
        List<EzChatMessage> messages = dao.getChatHistory(EzAuthHelper.getUid(), mChatInfo.getChatId(), mChatInfo.getTempId());
        // An empty history is returned as is, with no separators.
        if (messages.size() != 0) {
            for (int i = 0; i < messages.size(); i++) {
                EzChatMessage message = messages.get(i);

                long time = message.getCreate_time();
                set.add(time);
            }
            String tempTime = "";
            List<EzChatMessage> newMessages = new ArrayList<>();
            for (EzChatMessage m : messages
                    ) {
                // Every create time is in the set, so a separator is added exactly when
                // parseTopTime's text changes. Messages whose texts are A, A, B yield separator,
                // m1, m2, separator, m3.
                if (set.contains(m.getCreate_time()) && !TextUtils.equals(tempTime, EditTextUtils.parseTopTime(m.getCreate_time()))) {
                    tempTime = EditTextUtils.parseTopTime(m.getCreate_time());
                    // The separator carries only the create time, with the value 3 in the
                    // constructor slot after the nulls.
                    EzChatMessage message1 = new EzChatMessage(null, null, null, null, m.getCreate_time(), null, null, null, 3, 0,0,0,0,0,null);
                    newMessages.add(message1);
                    newMessages.add(m);
                } else {
                    newMessages.add(m);
                }
            }
            messages = newMessages;
        }
        return messages;
    }

    /**
     * Caches this chat's member profiles in EzChatHelper.chatUserMap under the chat id; a direct
     * result is stored at once, and a callback result is stored and then redraws the adapter.
     */
    public void getUsersData() {
        List<EzDrupalUser> users = EzUserManager.getUsersInfo("query_userinfo_by_chatid?chatid=" + mChatInfo.getChatId(), -1, new retrofit.Callback<List<EzDrupalUser>>() {
            @Override
            public void success(List<EzDrupalUser> ezDrupalUsers, Response response) {
                // Empty results leave any earlier cached list in place.
                if (ezDrupalUsers == null || ezDrupalUsers.size() == 0 || mChatInfo == null)
                    return;
                EzChatHelper.chatUserMap.put(mChatInfo.getChatId(), ezDrupalUsers);
                if (mChatAdapter != null)
                    mChatAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
        if (users == null || users.size() == 0)
            return;
        EzChatHelper.chatUserMap.put(mChatInfo.getChatId(), users);
    }

    Context context;
    private MyCountDownTime downTime;


    /**
     * 获取录音的权限
     */
    private boolean checkStorageAndAudioPermission() {
        // Requests whichever of storage and audio recording are missing, in one request, and
        // returns false so the caller abandons the current action; returns true only when both are
        // granted.
        List<String> permissions = new ArrayList<>();
        boolean result = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "存储未授权");
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.e("p", "录音未授权");
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSION_MICROPHONE);
            result = false;
        }
        return result;
    }

    RecorderTools rt;
    boolean isbeginSpeak;
    long curTime;
    TipsView tips;
    String rel;
    private float oldx;
    private float oldy;
    private boolean isRcdCancel = false;

    /**
     * 录音的手势
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // Drives the record button: press starts recording, a drag of more than 200 px arms
        // cancellation, and release sends, discards a too-short take, or cancels.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without both permissions every touch only triggers the request, and the event is
            // still consumed below.
            if (checkStorageAndAudioPermission()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Log.e("TalkActivity", "ACTION_DOWN" + count);
                        // isbeginSpeak ignores a second press while a recording is already
                        // running.
                        if (!isbeginSpeak) {
                            oldx = event.getX();
                            oldy = event.getY();
                            ivRecodIcon.setBackgroundResource(R.mipmap.im_talk_start_audio_rcd_pressed);
                            mBtnRec.setBackgroundResource(R.drawable.bg_record_btn_pressed);
                            isbeginSpeak = true;
                            isRcdCancel = false;
                            rt = new RecorderTools(context);
                            rt.startRecord();
                            // The timer is set to null whenever a recording ends early, so it is
                            // created again for each new recording.
                            if (downTime == null) {
                                downTime = new MyCountDownTime(60000, 1000);
                            }
                            downTime.start();
                            curTime = System.currentTimeMillis();
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        if (isbeginSpeak) {
                            ivRecodIcon.setBackgroundResource(R.mipmap.im_new_start_audio_record_normal);
                            mBtnRec.setBackgroundResource(R.drawable.bg_record_btn_normal);

                            // A release while cancellation is armed stops the recorder and drops
                            // the file without sending.
                            if (isRcdCancel) {
                                rt.stopRecord();
                                downTime.cancel();
                                downTime = null;

                                isbeginSpeak = false;
                                return true;
                            } else {
                                long duration = System.currentTimeMillis() - curTime;
                                // Releases under one second are stopped and discarded without
                                // sending. The countdown is cancelled in that case.
                                if (duration < 1000) {
                                    rt.stopRecord();
                                    downTime.cancel();
                                    downTime = null;
                                    isbeginSpeak = false;
                                    ToastUtil.show("录音太短");
                                    return true;
                                } else {
                                    // Long enough to keep, so the 60 s countdown is stopped before
                                    // sending.
                                    downTime.cancel();
                                    downTime = null;
                                }
                                if (isbeginSpeak) {
                                    File targetFile = rt.stopRecord();

                                    isbeginSpeak = false;
                                    if (targetFile != null) {
                                        // Seconds are truncated: a 2500 ms hold gives 2, which
                                        // sendVoiceMsg then raises to "3".
                                        sendVoiceMsg(targetFile, duration / 1000);
                                    } else {
                                        Toast.makeText(context, "语音发送失败", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isbeginSpeak) {
                            // Moving more than 200 px on either axis arms cancellation and
                            // switches the recorder's notice via changeNoticeMsg(false); coming
                            // back within range disarms it.
                            if (Math.abs(event.getX() - oldx) > 200 || Math.abs(event.getY() - oldy) > 200) {
                                if (isbeginSpeak) {
                                    isRcdCancel = true;
                                    rt.changeNoticeMsg(false);
                                }
                            } else {
                                if (isRcdCancel) {
                                    rt.changeNoticeMsg(true);
                                    isRcdCancel = false;
                                }
                            }
                        }
                        break;
                    }

                }
            }
            // Always consumed, so the button never sees its own click handling.
            return true;
        }
    };
    private String myImageId;
    /**
     * Request codes for permission prompts started from the plus grid; onRequestPermissionsResult
     * uses them to resume the chosen action.
     */
    private int LOCATION_REQUEST_CODE = 17;
    private int VOICE_REQUEST_CODE = 18;
    private int VIDEO_REQUEST_CODE = 19;

    /**
     * 通用的监听器
     */
    private AdapterView.OnItemClickListener GVPlusListener = new AdapterView.OnItemClickListener() {
        // Parses the clicked entry's JSON and dispatches on its title; any title that is not built
        // in is treated as a custom action.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("position", "" + position);
            MapItem map = EzParseJson2Map.parseJsonFromObject((String) parent.getItemAtPosition(position));
            String title = (String) map.getMap().get("title");
            if (TITLE_IMAGE.equals(title)) {

                // The picker layout is inflated once and reused on later clicks; performClick
                // opens the picker as if its own view had been tapped.
                if (frame == null) {
                    frame = LayoutInflater.from(context).inflate(R.layout.layout_image_picker, parent, false);
                }
                if (mImagePickerView == null) {
                    mImagePickerView = (EzImagePicker) frame.findViewById(R.id.im_plus_icon);
                    mImagePickerView.initActivity((BasePermissionActivity) context);
                }
                mImagePickerView.performClick();

            } else if (TITLE_LOCATION.equals(title)) {
                // Location asks only for coarse location; when it is denied the dialog waits for
                // onRequestPermissionsResult.
                List<String> deniedPermissions = findDeniedPermissions(needPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    showSendPositionDialog();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), LOCATION_REQUEST_CODE);
                }
            } else if (TITLE_AUDIO_CALL.equals(title)) {
                // Voice calls check the same audio, camera and storage set as video calls.
                List<String> deniedPermissions = findDeniedPermissions(videoPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    startVoice();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), VOICE_REQUEST_CODE);
                }
            } else if (TITLE_VIDEO_CALL.equals(title)) {
                List<String> deniedPermissions = findDeniedPermissions(videoPermissions);
                if (deniedPermissions == null || deniedPermissions.size() == 0) {
                    startVideo();
                } else {
                    PermissionHelper.registerPermission(TalkActivity1.this, deniedPermissions.toArray(new String[deniedPermissions.size()]), VIDEO_REQUEST_CODE);
                }
            } else if (TITLE_RATE.equals(title)) {
                // Rating targets the other member found in processIntent, with the chat name as
                // the display name.
                Intent intent = RateActivity.getIntent(TalkActivity1.this, mTargetCid, mTargetName);
                startActivity(intent);
            } else {
                // Custom entries receive the chat id and target uid added to their own fields
                // before EzActionHelper opens the matching screen.
                Map<String, Object> params = map.getMap();
                params.put("mChatId", mChatInfo.getChatId());
                params.put("targetUid", mTargetCid);
                map.setMap(params);
                EzActionHelper.JumpActivity(TalkActivity1.this, map);
            }
        }
    };


    /**
     * 检查必须的权限
     */
    protected String[] needPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Audio, camera and storage permissions required before starting either kind of call.
     */
    protected String[] videoPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * 显示发送图片信息
     */
    EzImagePicker mImagePickerView;
    View frame;

    /**
     * Static counter that is only written into a log line on record press.
     */
    static int count = 0;

    /**
     * 检查存储和录音的权限
     */
    private void showSendPicDialog() {
        if (!checkStorageAndAudioPermission()) {
            return;
        }

    }

    /**
     * 显示发送位置的窗口
     */
    private void showSendPositionDialog() {


        // The picked location comes back in onActivityResult under KEY_LOCATION and is sent by
        // sendLocation.
        Intent intent = MapActivity.getLocationIntent(this);
        startActivityForResult(intent, KEY_LOCATION);


    }


    /**
     * 给定一组权限，返回没有授权的权限
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // Returns the subset of permissions not yet granted, in the given order; an empty list
        // means nothing is missing.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }


    private void startVoice() {
        // A null rel counts as empty. It holds a JSON array of tip entries, and an entry
        // with "top" equal to "99" marks an open call.
        String lastRel = mChatInfo.rel == null ? "" : mChatInfo.rel;
        if (!lastRel.equals("")) {
            List<MapItem> mapItem = EzParseJson2Map.paresJsonFromArray(lastRel);
            // Any entry with top "99" stops a new call, including an entry written by startVideo,
            // so only one call tip exists per chat.
            if (mapItem.size() != 0) {
                for (int i = 0; i < mapItem.size(); i++) {
                    MapItem item = mapItem.get(i);
                    if (item.getMap().get("top") != null && item.getMap().get("top").equals("99")) {
                        ToastUtil.show(this, "语音聊天已经开启，请进入");
                        return;
                    }
                }
            }
        }

        try {
            JSONArray jsonArray = null;
            // An empty rel starts a new array; otherwise the new entry is appended after the
            // existing tips.
            if (lastRel.equals("")) jsonArray = new JSONArray();
            else
                jsonArray = new JSONArray(lastRel);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rel_text", "语音聊天");
            jsonObject.put("rel_button", "进入");
            jsonObject.put("top", "99");

            JSONObject action = new JSONObject();
            action.put("target", "voice");
            action.put("chatid", mChatInfo.getChatId());
            jsonObject.put("rel_action", action);
            jsonArray.put(jsonObject);
            rel = jsonArray.toString();

            // Writes the new rel and the node identity fields onto mChatInfo so updateNodeInfo
            // saves it as the ezchat_dialog entity with the chat id.
            mChatInfo.setField("field_ezd_rel", rel);
            mChatInfo.setField("nid", mChatInfo.getChatId());
            mChatInfo.setField("id", mChatInfo.getChatId());
            mChatInfo.setField("status", 1);
            mChatInfo.setField("type", "ezchat_dialog");
            mChatInfo.setId(mChatInfo.getChatId());
            // On success the tips are refreshed and members are sent an invitation naming the
            // current user; a failure is ignored.
            EzNodeManager.updateNodeInfo("entity_ezchat_dialog", mChatInfo, null, new retrofit.Callback() {

                @Override
                public void success(Object o, Response response) {
                    updateChatInfo();
                    EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "邀请您进入语音聊天", mChatInfo.getChatId());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The call screen opens whether or not the update succeeds, using the chat id as the
        // channel name.
        vSettings().mChannelName = mChatInfo.getChatId();
        vSettings().mEncryptionKey = "";
        final Intent i = new Intent(TalkActivity1.this, ChatVoiceActivity.class);
        i.putExtra("ecHANEL", vSettings().mChannelName);
        i.putExtra("xdL_encr_key_", vSettings().mEncryptionKey);
        i.putExtra("chatinfo", (Parcelable) mChatInfo);
        // The encryption mode is the resource array entry at the index stored in the shared
        // settings.
        i.putExtra("tOK_edsx_Mode", getResources().getStringArray(R.array.encryption_mode_values)[vSettings().mEncryptionModeIndex]);
        startActivity(i);
    }

    /**
     * Same steps as startVoice with target "video", but opens AgeroGridActivity with the chat id
     * instead of the voice call screen.
     */
    private void startVideo() {
        String lastRel = mChatInfo.rel == null ? "" : mChatInfo.rel;
        if (!lastRel.equals("")) {
            List<MapItem> mapItem = EzParseJson2Map.paresJsonFromArray(lastRel);
            if (mapItem.size() != 0) {
                for (int i = 0; i < mapItem.size(); i++) {
                    MapItem item = mapItem.get(i);
                    if (item.getMap().get("top") != null && item.getMap().get("top").equals("99")) {
                        ToastUtil.show(this, "视频聊天已经开启，请进入");
                        return;
                    }
                }
            }
        }


        try {
            JSONArray jsonArray = null;
            if (lastRel.equals("")) jsonArray = new JSONArray();
            else
                jsonArray = new JSONArray(lastRel);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rel_text", "视频聊天");
            jsonObject.put("rel_button", "进入");
            jsonObject.put("top", "99");

            JSONObject action = new JSONObject();
            action.put("target", "video");
            action.put("chatid", mChatInfo.getChatId());
            jsonObject.put("rel_action", action);
            jsonArray.put(jsonObject);
            rel = jsonArray.toString();

            mChatInfo.setField("field_ezd_rel", rel);
            mChatInfo.setField("nid", mChatInfo.getChatId());
            mChatInfo.setField("id", mChatInfo.getChatId());
            mChatInfo.setField("status", 1);
            mChatInfo.setField("type", "ezchat_dialog");
            mChatInfo.setId(mChatInfo.getChatId());
            EzNodeManager.updateNodeInfo("entity_ezchat_dialog", mChatInfo, null, new retrofit.Callback() {

                @Override
                public void success(Object o, Response response) {
                    updateChatInfo();
                    EzChatHelper.sendNotify(EzAuthHelper.getNickName() + "邀请您进入视频聊天", mChatInfo.getChatId());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, AgeroGridActivity.class);
        intent.putExtra("chatid", mChatInfo.getChatId());
        startActivity(intent);
    }


    /**
     * Reloads the chat from the database and hides the tips for a group whose valid flag is empty
     * or "0", or whose state is neither OK nor NOT_CREATED.
     */
    private void checkTipState() {
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(), mChatInfo.getTempId());
        if (mChatInfo != null && mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {
            if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid()) || (mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK && mChatInfo.getState() != EzChatInfo.CHAT_STATE_NOT_CREATED)) {
                tips.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 检查群组状态
     */
    private void checkGroupState() {
        // Runs on resume and on each received message or chat-info change; it reloads from the
        // database, refreshes tips from the server, and updates the input area for groups.
        mChatInfo = IMDao.getInstance(this).getChatInfo(mChatInfo.getChatId(), mChatInfo.getTempId());

        if (mChatInfo != null) {
            mChatInfo.getChatInfoFromServer(mChatInfo.getChatId(), this, new EzChatInfo.EzChatInfoCallback() {

                @Override
                public void onReceive(EzChatInfo ezChatInfo) {
                    mChatInfo = ezChatInfo;

                    if (mChatInfo.rel != null && !mChatInfo.rel.equals("")) {
                        tips.setContentData(mChatInfo.rel);
                        tips.setVisibility(View.VISIBLE);
                        checkTipState();
                    } else {
                        tips.setVisibility(View.GONE);
                    }
                }
            });
            // Only group chats can be disabled; private chats always keep the input visible.
            if (mChatInfo.isGroup() == EzChatInfo.CHAT_AS_GROUP) {


                // The same disabling rule as checkTipState: the input gives way to a disabled
                // notice and the tips are hidden.
                if (TextUtils.isEmpty(mChatInfo.getValid()) || "0".equals(mChatInfo.getValid()) || (mChatInfo.getState() != EzChatInfo.CHAT_STATE_OK && mChatInfo.getState() != EzChatInfo.CHAT_STATE_NOT_CREATED)) {
                    hideLayout.setVisibility(View.GONE);
                    vChatDisabled.setVisibility(View.VISIBLE);
                    textChatDisabled.setText(R.string.chat_state_disabled);
                    tips.setVisibility(View.GONE);
                } else {
                    hideLayout.setVisibility(View.VISIBLE);
                    vChatDisabled.setVisibility(View.GONE);
                }
                // When not in talking mode, the input, the disabled notice and the settings button
                // are all hidden whatever the group state.
                if (!inTalking) {
                    hideLayout.setVisibility(View.GONE);
                    vChatDisabled.setVisibility(View.GONE);
                    mImgSetting.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Sends with the pending replyId, then closes the reply bar and clears the id so the next
     * message is not a reply.
     */
    private void sendText(String text) {
        EzChatHelper.sendMessageByChatId(mChatInfo.getChatId(), text, replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyNewMsg();
    }

    /**
     * Hides the keyboard first, then sends the image with its comment and the pending reply.
     */
    private void sendImage(String filePath, String comment) {
        InputOperator.hideInput(this, mInputTextView);

        EzChatHelper.sendImageByChatId(mChatInfo.getChatId(), filePath, comment, replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyStay();
    }

    private void sendLocation(String path, double lat, double lng, String addr) {
        // Coordinates are sent as decimal strings next to the map snapshot path and the address
        // text.
        EzChatHelper.sendAddrByChatId(mChatInfo.getChatId(), path, String.valueOf(lat), String.valueOf(lng), addr, replyId);
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyStay();
    }

    private void sendVoiceMsg(File targetFile, long duration) {
        // A chat without an id has no target, so the recording is dropped with a toast.
        if (TextUtils.isEmpty(mChatInfo.getChatId())) {
            ToastUtil.show("会话创建失败");
            return;
        }
        if (targetFile != null) {
            // One second is added to the truncated duration, so a 2.5 s take is labelled "3" and a
            // capped 60 s take "61".
            EzChatHelper.sendVoiceByChatId(mChatInfo.getChatId(), targetFile.getAbsolutePath(), String.valueOf(1 + duration), replyId);
        }
        mReplyRoot.setVisibility(View.GONE);
        replyId = null;
        notifyNewMsg();

    }


    /**
     * Restores the foreground state, clears this chat's notification, marks it read and refreshes
     * the background and group state each time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MessageService.isTalkActivityInBackground = false;
        MessageService.currentChatId = mChatInfo.getChatId();
        // The notification id is the chat id read as an integer, or 0 when the id is empty or not
        // numeric.
        int notificationId = 0;
        if (!TextUtils.isEmpty(mChatInfo.getChatId())) {
            try {
                notificationId = Integer.parseInt(mChatInfo.getChatId());
            } catch (Exception e) {
            }
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        IMDao.getInstance(this);
        checkGroupState();
        setAllReadWithChatId();
        vp.setVisibility(View.GONE);
        gvPlus.setVisibility(View.GONE);
        // A non-blank path loads as a local file; otherwise the background view is hidden.
        String path = mChatInfo.getBackgroundImagePath();
        if (path != null && !path.trim().equals("")) {
            icBackground.setVisibility(View.VISIBLE);
            icBackground.setImageURI(Uri.fromFile(new File(path)));

        } else {
            icBackground.setVisibility(View.GONE);
        }
        // Shows the floating call window only when the call service is running and overlay
        // permission is granted.
        if (AgeroUtil.isServiceRunning(this, "AgeroService") && FloatWindowManager.getInstance().checkPermission(this)) {
            Logger.e("showFloatWindows");
            showFloatWindows();
        }
    }


    /**
     * Marks the conversation as backgrounded, stops audio playback and clears the playing flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        MessageService.isTalkActivityInBackground = true;
        MessageService.currentChatId = null;
        EZApplication.mTools.stopPlaying();
        EZApplication.audioRunning = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Android6.0权限适配
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chosen action resumes only when every requested permission was granted; any denial
        // shows a single toast.
        if (verifyPermissions(grantResults)) {
            if (requestCode == LOCATION_REQUEST_CODE) {
                showSendPositionDialog();
            } else if (requestCode == VIDEO_REQUEST_CODE) {
                startVideo();
            } else if (requestCode == VOICE_REQUEST_CODE) {
                startVoice();
            }
        } else {
            ToastUtil.show(this, "所需权限未授权!");
        }
    }

    /**
     * 权限允许
     *
     * @param grantResults
     * @return
     */
    private boolean verifyPermissions(int[] grantResults) {
        // Returns false at the first result that is not PERMISSION_GRANTED.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles results from the pickers, the preview screen, the user list, group settings and the
     * overlay settings screen; only RESULT_OK or 136 are processed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK || resultCode == 136) {
            switch (requestCode) {
                // Request 18 is the camera capture; its path goes to the preview screen, which
                // returns under SEND_IMAGE_ACTIVITY.
                case 18:
                    EzImagePicker picker = plusAdapter.getImagePicker();
                    if (picker != null) {
                        String imgPath = picker.getCameraPath();
                        if (!TextUtils.isEmpty(imgPath)) {
                            toSendImage(imgPath);
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    }
                    break;
                // Request 34 returns several gallery paths; each non-empty one is sent as its own
                // image message with no comment.
                case 34:
                    if (data != null) {
                        List<String> singleList = data.getStringArrayListExtra("paths");
                        if (singleList != null && singleList.size() != 0) {

                            for (String imgPath : singleList) {
                                if (!TextUtils.isEmpty(imgPath))
                                    sendImage(imgPath, "");
                            }
                        } else {
                            ToastUtil.show(this, "图片获取失败");
                        }
                    } else {
                        ToastUtil.show(this, "图片获取失败");
                    }
                    break;
                // Missing coordinates default to 0.0.
                case KEY_LOCATION:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        double lat = data.getDoubleExtra("lat", 0d);
                        double lng = data.getDoubleExtra("lng", 0d);
                        String address = data.getStringExtra("addr");
                        Log.e("location", path + "---" + lat + "---" + lng);
                        sendLocation(path, lat, lng, address);
                    }
                    break;
                // Result of the image preview: path plus the comment typed there.
                case SEND_IMAGE_ACTIVITY:
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        String text = data.getStringExtra("text");
                        sendImage(path, text);
                    }
                    break;

                // Each entry must be "uid,name,image" with at least three comma-separated parts; a
                // private chat is created with each user and the selected message is forwarded
                // into it.
                case USER_LIST_ACTIVITY:
                    if (data != null) {
                        String[] result = data.getStringArrayExtra("result");
                        for (String user : result) {
                            String[] tmp = user.split(",");
                            String uid = tmp[0];
                            String name = tmp[1];
                            String image = tmp[2];
                            createPrivateChat(uid, image, name);
                        }
                    }
                    break;
                case KEY_GROUP_SETTING:
                    if (data != null) {
                        String action = data.getStringExtra("action");
                        if ("quit".equals(action)) {
                            finish();
                        }
                    }
                    break;

                // On Android M and above the overlay grant is checked again before showing the
                // floating window; older versions show it directly.
                case OVERLAY_PERMISSION_REQ_CODE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(this)) {
                            Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                        } else {
                            showFloatWindows();
                        }
                    } else {
                        showFloatWindows();
                    }
                    break;
            }

        }
    }

    /**
     * Forwards the message selected by the last long press.
     */
    private void sendToChat(String chatId) {
        forWard(chatId, mSelectItem);
    }

    /**
     * The forward runs in the creation callback, using mSelectItem as it is when that callback
     * fires.
     */
    private void createPrivateChat(String targetUid, String targetAvatar, String targetName) {
        EzChatInfo.createPrivateChat(EzAuthHelper.getUid(), targetUid, targetAvatar, targetName, new EzChatInfo.PrivateChatCallback() {
            @Override
            public void onPrivateChatCreated(EzChatInfo info) {
                forWard(info.getChatId(), mSelectItem);
            }
        }, this);
    }

    /**
     * State 0 messages go through the send methods with their stored content; any other state goes
     * through the forWard variants. Location forwards pass "0" for both coordinates.
     */
    private void forWard(String chatId, EzChatMessage ezChatMessage) {
        String type = ezChatMessage.getMimeType();
        int state = ezChatMessage.getState();
        switch (type) {
            case "text":
                EzChatHelper.sendMessageByChatId(chatId, ezChatMessage.getEzMsg().getText(), null);
                break;
            case "image":
                if (state == 0) {
                    EzChatHelper.sendImageByChatId(chatId, ezChatMessage.getEzMsg().getImage(), ezChatMessage.getEzMsg().getText(), null);

                } else {
                    EzChatHelper.forWardImageByChatId(chatId, ezChatMessage.getEzMsg().getImage(), ezChatMessage.getEzMsg().getText(), null);
                }
                break;
            case "location":
                if (state == 0) {
                    EzChatHelper.sendAddrByChatId(chatId, ezChatMessage.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", ezChatMessage.getEzMsg().getAttachmentBean().getData().getAddress(), null);
                } else {
                    EzChatHelper.forWardAddrByChatId(chatId, ezChatMessage.getEzMsg().getAttachmentBean().getData().getUrl(), "0", "0", ezChatMessage.getEzMsg().getAttachmentBean().getData().getAddress(), null);
                }
                break;
            case "audio":
                if (state == 0) {
                    EzChatHelper.sendVoiceByChatId(chatId, ezChatMessage.getEzMsg().getAttachmentBean().getData().getUrl(), ezChatMessage.getEzMsg().getAttachmentBean().getData().getDur(), null);
                } else {
                    EzChatHelper.forWardVoicByChatId(chatId, ezChatMessage.getEzMsg().getAttachmentBean().getData().getUrl(), ezChatMessage.getEzMsg().getAttachmentBean().getData().getDur(), null);
                }
                break;
        }
    }

    /**
     * Opens the preview screen for one image; an empty path does nothing.
     */
    public void toSendImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            Intent intent = new Intent(this, ChatSendImageActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, SEND_IMAGE_ACTIVITY);
        }
    }

    /**
     * 当前用户是否在会话成员中
     */
    private boolean isJoinIn() {
        // Exact match of the current uid against the comma-separated member ids.
        String[] members = mChatInfo.getMembers().split(",");
        for (int i = 0; i < members.length; i++) {
            if (members[i].equals(EzAuthHelper.getUid())) {
                return true;
            }
        }
        return false;
    }


    private View mReplyRoot;
    private View mReplyCancle;
    private TextView mReplyName;
    private TextView mReplyText;
    private SimpleDraweeView mReplyImg;


    /**
     * Limits one recording to its total time and warns during the last ten seconds.
     */
    class MyCountDownTime extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时时间
         * @param countDownInterval 计时的时间间隔
         */
        public MyCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Ticks at 10 s or less show the remaining whole seconds: 9500 ms shows "录音还剩9s".
            if (l <= 10000) {
                ToastUtil.show("录音还剩" + l / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {
            // When time runs out the recording is stopped and sent as 60 s; clearing isbeginSpeak
            // makes the later finger release do nothing.
            if (rt != null) {
                File targetFile = rt.stopRecord();

                isbeginSpeak = false;
                if (targetFile != null) {
                    sendVoiceMsg(targetFile, 60);
                } else {
                    ToastUtil.show(context, "语音发送失败");
                }
            }
        }
    }


    /**
     * On Android M and above, asks for overlay permission through the system settings screen when
     * it is missing, with the answer handled under OVERLAY_PERMISSION_REQ_CODE.
     */
    private void askForPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "需要取得权限以使用悬浮窗", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                showFloatWindows();
            }
        } else {
            showFloatWindows();
        }
    }

    /**
     * Starts the floating window through the shared FloatActionController instance.
     */
    private void showFloatWindows() {
        FloatActionController controller = FloatActionController.getInstance();
        controller.startMonkServer(this);
    }
}
